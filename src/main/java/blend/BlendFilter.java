package blend;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;
import app.gl4.Texture;

/**
 * Two-input blend used by the face-track mask: draws the first texture combined with the second
 * (inputImageTexture2) into the bound target, through the vertex matrix set beforehand.
 */
public class BlendFilter extends BaseGlFilter {
    public BlendFilter() {
        super("vertex.glsl", "face_track_blend_fs.glsl");
    }

    public void blend(Texture first, Texture second) {
        // The program must be in use before its samplers are bound.
        GLES20.glUseProgram(programId);
        bindTexture("inputImageTexture", first.getId(), 0);
        // Units 0 and 1 keep the two textures apart. On a shared unit, only the second texture
        // would stay bound.
        bindTexture("inputImageTexture2", second.getId(), 1);
        draw();
    }
}
