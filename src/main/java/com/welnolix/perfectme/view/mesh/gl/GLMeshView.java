package com.welnolix.perfectme.view.mesh.gl;

import android.content.Context;
import android.util.AttributeSet;

import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.welnolix.perfectme.view.texture.MeshTextureView;

/**
 * Mesh view of the GL mesh screens: the warped picture of TargetMeshView, whose result the texture
 * view given to setDraw exports.
 */
public class GLMeshView extends TargetMeshView {

    public GLMeshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hands the texture view this mesh's picture; null leaves the last one bound. */
    public void setDraw(MeshTextureView textureView) {
        if (textureView != null) {
            textureView.setMeshView(this);
        }
    }

    public void setTranslation(float x, float y) {
        translate(x, y);
    }

    /**
     * The vertices in picture pixels with the first vertex at the origin (the mesh scaled back by
     * its width against the picture's), as getMeshBitmap draws them.
     */
    public float[] getExportVerts() {
        // This is mesh width per picture pixel. Mesh x from 100 to 1100 over a 500 px bitmap gives
        // 2. A zero mesh width makes it 0 and the results infinite or NaN.
        float w = (verts[verts.length - 2] - verts[0]) / bitmap.getWidth();
        float[] export = verts.clone();
        for (int i = 0; i < export.length; i += 2) {
            // With w = 2 and the first vertex at (100, 50), a vertex at (300, 250) becomes (100,
            // 100).
            export[i] = (verts[i] - verts[0]) / w;
            export[i + 1] = (verts[i + 1] - verts[1]) / w;
        }
        return export;
    }
}
