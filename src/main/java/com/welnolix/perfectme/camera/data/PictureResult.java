/*
 * Captured bitmap with orientation; isValid requires a present, unrecycled bitmap.
 */
package com.welnolix.perfectme.camera.data;

import android.graphics.Bitmap;

public class PictureResult {
    public Bitmap bitmap;
    public int orientation;

    public boolean isValid() {
        return bitmap != null && !bitmap.isRecycled();
    }
}
