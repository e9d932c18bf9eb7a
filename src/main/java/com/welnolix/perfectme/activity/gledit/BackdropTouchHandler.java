package com.welnolix.perfectme.activity.gledit;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.welnolix.perfectme.backdrop.BackdropTouchView;

/**
 * Adapts the activity to the backdrop touch view's host callbacks; every call reads or writes live
 * activity state, so it must not outlive the activity.
 */
class BackdropTouchHandler implements BackdropTouchView.BackdropHost {

    final GLBackdropActivity activity;

    BackdropTouchHandler(GLBackdropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void updateVertexes(float[] vertexes) {
        activity.binding.textureView.setVertexes(vertexes);
    }

    @Override
    public void onEditStart() {
        activity.vibrate(0);
    }

    @Override
    public void onEditEnd() {
        activity.vibrate(1);
    }

    /**
     * The host's scale value is taken from the blur radius, not from any view scale.
     */
    @Override
    public float getScale2() {
        return activity.getBlurRadius();
    }

    @Override
    public Matrix getDisplayMatrix() {
        return activity.binding.textureView.getDisplayMatrix();
    }

    @Override
    public float getOffset() {
        return activity.binding.textureView.offset;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        activity.binding.textureView.updateBitmap(bitmap, false);
    }

    /**
     * The host's ratio is taken from the blur strength.
     */
    @Override
    public float getRatio() {
        return activity.getBlurStrength();
    }
}
