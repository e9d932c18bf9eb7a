/*
 * Receives the texture view's bitmap and inpaints it on a worker thread using the two mask copies,
 * writing the result to a new cache file. Back on the UI thread it loads the saved result into the
 * texture view and hands over an InpaintResultConsumer.
 */
package com.welnolix.perfectme.activity.gledit;

import android.graphics.Bitmap;

import app.util6.ThreadUtil;

import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.view.texture.RemoveTextureView;
import com.welnolix.video.jni.RemoveUtil;

/**
 * Single-use: all three input bitmaps are recycled after the first onResult.
 */
class InpaintCallback implements RemoveTextureView.ResultCallback {
    final GLOriRemoveActivity activity;
    final Bitmap overlay;
    final Bitmap overlayBackup;

    InpaintCallback(GLOriRemoveActivity activity, Bitmap overlay, Bitmap overlayBackup) {
        this.activity = activity;
        this.overlay = overlay;
        this.overlayBackup = overlayBackup;
    }

    @Override
    public void onResult(Bitmap bitmap) {
        ThreadUtil.runOnWorker(() -> {
            // The output matches the rendered bitmap's size and uses ARGB_8888.
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            RemoveUtil.inpaintJFA(bitmap, overlay, overlayBackup, result);
            BitmapUtil.recycleBitmap(bitmap);
            BitmapUtil.recycleBitmap(overlay);
            BitmapUtil.recycleBitmap(overlayBackup);
            String resultPath = activity.newCacheFilePath();
            boolean saveResult = BitmapUtil.saveBitmapToFile(result, resultPath);
            // If saving fails, the result is recycled and the UI step below only hides the loader
            // and enables apply again.
            if (!saveResult) {
                BitmapUtil.recycleBitmap(result);
            }
            activity.runOnUiThread(() -> {
                // The screen may have closed while the worker ran; if so, nothing on the UI side
                // is touched.
                if (activity.isDestroyedOrFinishing()) {
                    return;
                }
                if (!saveResult) {
                    activity.hideLoadingDialog();
                    activity.applyEnabled = true;
                    return;
                }
                activity.textureView.loadMaskBitmap(result, new InpaintResultConsumer(InpaintCallback.this, resultPath), true);
            });
        });
    }
}
