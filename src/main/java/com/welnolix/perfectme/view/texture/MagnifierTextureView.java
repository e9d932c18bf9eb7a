/*
 * Abstract base for texture views that turn a bitmap and an int array of texture coordinates into
 * a magnified view via drawMagnified, and hold a MagnifierCallback that receives a bitmap through
 * onMagnified.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public abstract class MagnifierTextureView extends BaseTextureView {

    public MagnifierCallback magnifierCallback;
    public float[] cachedLandmarks;
    /**
     * Starts true; no shown method reads it.
     */
    public boolean magnifierEnabled = true;

    public MagnifierTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    abstract public void drawMagnified(Bitmap bitmap, int[] textureCord);

    public void setMagnifierCallback(MagnifierCallback magnifierCallback) {
        this.magnifierCallback = magnifierCallback;
    }

    public interface MagnifierCallback {

        void onMagnified(Bitmap bitmap);

    }
}
