/*
 * Turns a mesh view's bitmap into the edited photo by drawing it through the export vertices on a
 * plain Canvas; none of the GL hooks draw or hold anything, so all the work happens in
 * processWithCallback.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.view.mesh.TargetMeshView;

/**
 * Texture view of the GL mesh screens: exports the picture of its mesh view warped by the export
 * vertices (picture pixels, see GLMeshView.getExportVerts) as the edited photo.
 */
public class MeshTextureView extends BaseTextureView {
    private TargetMeshView meshView;
    private float[] vertsExport;

    public MeshTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMeshView(TargetMeshView meshView) {
        this.meshView = meshView;
    }

    public void setVertsExport(float[] vertsExport) {
        this.vertsExport = vertsExport;
    }

    @Override
    public void onFrameUpdate() {
    }

    @Override
    protected void onReleaseResources() {
    }

    @Override
    public void onInitFilters() {
    }

    @Override
    public void processWithCallback(OnFinishListener listener) {
        Bitmap source = meshView.bitmap;
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        // drawBitmapMesh reads (colCount + 1) × (rowCount + 1) x,y pairs from vertsExport starting
        // at offset 0, with no colors, so the array must hold at least that many floats.
        new Canvas(result).drawBitmapMesh(source, meshView.colCount, meshView.rowCount, vertsExport, 0, null, 0,
                meshView.getFilterBitmapPaint());
        EditHistory.getInstance().updateBitmap(result, true);
        // Runs on the caller's thread, after the history already holds the result.
        listener.onFinish();
    }
}
