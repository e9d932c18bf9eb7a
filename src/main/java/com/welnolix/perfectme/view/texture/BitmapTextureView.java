/*
 * Abstract texture view that adds a public auto-apply flag and a body-info array to the base view,
 * and leaves bitmap processing (bitmap, pixel array, face-update flag) to subclasses.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

public abstract class BitmapTextureView extends BaseTextureView {
    public boolean autoApply = true;
    public float[] bodyInfo;

    public BitmapTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void processBitmap(Bitmap bitmap, int[] pixels, boolean isFaceUpdate);
}
