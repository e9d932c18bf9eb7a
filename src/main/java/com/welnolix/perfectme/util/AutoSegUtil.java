package com.welnolix.perfectme.util;

import android.graphics.Bitmap;

import app.gl4.RenderContext;

import com.prilaren.jni.segment.SegmentProcessor;

/**
 * Body segmentation for the body texture views: the human model runs at width 320 with the
 * image's aspect ratio (as GLBackdropActivity does), and the mask comes back at the image's size.
 * Called on the GL thread of the view whose RenderContext is passed.
 */
public abstract class AutoSegUtil {

    public static Bitmap segment(Bitmap bitmap, RenderContext renderContext) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The height keeps the aspect ratio: 1080x1920 gives 320x568. Math.max(1, ...) stops a
        // very wide image from giving a zero height.
        Bitmap scaled = Bitmap.createBitmap(320, Math.max(1, (int) (320 / ((float) width / height))), Bitmap.Config.ARGB_8888);
        SegmentProcessor.processHuman(bitmap, scaled);
        Bitmap mask = Bitmap.createScaledBitmap(scaled, width, height, true);
        // createScaledBitmap may return the same bitmap when the sizes already match, so only a
        // distinct one is recycled.
        if (mask != scaled) {
            scaled.recycle();
        }
        return mask;
    }
}
