package com.welnolix.perfectme.helper;

import android.graphics.Bitmap;

import app.gl8.TextureUtil;
import app.video.module.PortraitDetectModule;

import com.welnolix.perfectme.activity.GLMeldeVexActivity;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ResourceCache.DetectType;

/**
 * Runs face and body detection for the panels of GLMeldeVexActivity on the drawer's render
 * thread. Results are stored by PortraitDetectModule in FaceDataCache under the panel's detect id.
 */
public class BodyHelper extends Helper {
    private PortraitDetectModule detectModule;

    public BodyHelper(GLMeldeVexActivity activity) {
        super(activity);
    }

    /**
     * Prepares the detector once the drawer is attached.
     */
    public void start() {
        if (detectModule == null) {
            detectModule = new PortraitDetectModule(activity);
            detectModule.prepare();
        }
    }

    /**
     * Detects the given type on the photo and runs callback afterwards, on the render thread.
     */
    public void detect(DetectType type, int detectId, Runnable callback) {
        // Without an attached drawer the callback is never run.
        if (engine == null) {
            return;
        }
        engine.runOnRenderThread(() -> {
            if (detectModule != null) {
                Bitmap bitmap = PageCache.getInstance().getBackupBitmap();
                // A texture is uploaded from the backup bitmap for each request and deleted right
                // after, so only the stored landmarks outlive the call.
                int texture = TextureUtil.loadTexture(bitmap, false);
                detectModule.detectAndStore(detectId, texture, type, null);
                TextureUtil.deleteTexture(texture);
            }
            // The callback still runs when start was never called and nothing was detected.
            if (callback != null) {
                callback.run();
            }
        });
    }

    @Override
    public void reset() {
        // The detector is released here, and start prepares a new one on the next attach.
        if (detectModule != null) {
            detectModule.release();
            detectModule = null;
        }
        super.reset();
    }
}
