/*
 * Holds the current portrait result in one process-wide instance: landmarks, a transform, a mask
 * bitmap and a portrait record with an optional segment file. setMask marks the mask ready at once
 * and then rechecks it on a worker thread. clear recycles the mask, deletes the segment file and
 * drops the other data.
 */
package app.portrait;

import com.welnolix.perfectme.util.BitmapUtils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.welnolix.video.bean.PortraitBean;

import java.io.File;

import app.util6.ThreadUtil;
import app.util6.FileUtils;

public class PortraitMatting {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile PortraitMatting instance;

    private float[] landmarks;
    private float[] transform;

    private Bitmap mask;

    private boolean maskReady;

    private PortraitBean portrait;

    /**
     * Reads every pixel, so a 100 by 100 bitmap copies 10,000 ints. It returns true only when more
     * than 64 pixels have a red channel of at least 20, and false for an invalid bitmap.
     */
    private boolean hasSkinPixels(Bitmap bitmap) {
        if (!BitmapUtils.isValid(bitmap)) {
            return false;
        }

        int count = bitmap.getWidth() * bitmap.getHeight();
        int[] colors = new int[count];
        bitmap.getPixels(colors, 0, bitmap.getWidth(),
                0, 0,
                bitmap.getWidth(), bitmap.getHeight());
        int sum = 0;
        for (int i = 0; i < count; ++i) {
            if (Color.red(colors[i]) >= 20) {
                ++sum;
            }
        }
        return sum > 64;
    }

    public static PortraitMatting getInstance() {
        if (instance == null) {
            synchronized (PortraitMatting.class) {
                if (instance == null) {
                    instance = new PortraitMatting();
                }
            }
        }
        return instance;
    }

    public float[] getLandmarks() {
        return landmarks;
    }

    public float[] getTransform() {
        return transform;
    }

    public Bitmap getMask() {
        return mask;
    }

    public boolean isMaskReady() {
        return maskReady;
    }

    public PortraitBean getPortrait() {
        return portrait;
    }

    public synchronized void clear() {
        if (BitmapUtils.isValid(mask)) {
            BitmapUtils.recycleSafely(mask);
        }
        mask = null;

        if (portrait != null && !TextUtils.isEmpty(portrait.segmentPath) && new File(portrait.segmentPath).exists()) {
            FileUtils.deletePath(portrait.segmentPath);
        }
        portrait = null;

        landmarks = null;

        transform = null;
    }

    public void setLandmarks(float[] landmarks) {
        this.landmarks = landmarks;
    }

    public void setTransform(float[] transform) {
        this.transform = transform;
    }

    public synchronized void setMask(Bitmap mask) {
        this.mask = mask;
        // The mask counts as ready until the worker finishes the pixel check.
        maskReady = true;

        ThreadUtil.runOnWorker(() -> {
            synchronized (PortraitMatting.this) {
                // Skips the result when a later setMask has replaced the bitmap, so an old check
                // never overwrites the newer flag.
                if (PortraitMatting.this.mask == mask) {
                    maskReady = hasSkinPixels(mask);
                }
            }
        });
    }

    public void setPortrait(PortraitBean portrait) {
        this.portrait = portrait;
    }
}
