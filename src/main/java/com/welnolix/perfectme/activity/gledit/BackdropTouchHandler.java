/*
 * Adapts the backdrop touch view's mask callbacks to GLBackdropActivity. Corner vertexes and
 * erased mask bitmaps go to the activity's texture view, and that view's matrix and scale are read
 * back for the touch view. The brush radius and feather come from the activity's blur radius and
 * blur strength. History changes and mask updates both resync the activity from its history.
 */
package com.welnolix.perfectme.activity.gledit;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.welnolix.perfectme.backdrop.BackdropTouchView;

class BackdropTouchHandler implements BackdropTouchView.MaskCallback {

    final GLBackdropActivity activity;

    BackdropTouchHandler(GLBackdropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setCorners(float[] vertexes) {
        activity.binding.textureView.setVertexes(vertexes);
    }

    @Override
    public void onHistoryChanged() {
        activity.syncStateFromHistory();
    }

    @Override
    public void onMaskUpdated() {
        activity.syncStateFromHistory();
    }

    @Override
    public float getRadius() {
        return activity.getBlurRadius();
    }

    @Override
    public Matrix getMatrix() {
        return activity.binding.textureView.matrix;
    }

    @Override
    public float getZoom() {
        return activity.binding.textureView.scale;
    }

    @Override
    public void onErase(Bitmap bitmap) {
        activity.binding.textureView.setMaskBitmap(bitmap, false);
    }

    @Override
    public float getFeather() {
        return activity.getBlurStrength();
    }
}
