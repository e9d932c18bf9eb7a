/*
 * Runs when BitmapCleaner finishes. It recycles the source bitmap, saves the cleaned bitmap to a
 * new cache file and records that path in the activity's cleanser data. It then passes the result
 * to the texture view and posts the dialog, seek bar and history updates to the main thread.
 */
package com.welnolix.perfectme.activity.gledit;

import android.graphics.Bitmap;

import com.welnolix.perfectme.util.BitmapUtil;

import app.util6.BitmapCleaner;
import app.util6.ThreadUtil;

class SaveCallback implements BitmapCleaner.OnFinishListener {
    final GLCleanserActivity activity;
    final Bitmap sourceBitmap;

    SaveCallback(GLCleanserActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.sourceBitmap = bitmap;
    }

    @Override
    public void onFinish(Bitmap bitmap) {
        BitmapUtil.recycle(this.sourceBitmap);
        String path = activity.createCachePath();
        // The path is set before pushHistory runs below, so the new snapshot includes this image.
        activity.cleanserData.setImagePath(path);
        BitmapUtil.saveBitmapToFile(bitmap, path);
        this.activity.binding.textureView.setCleanResult(path, bitmap);
        // Closes the dialog opened in cleanseAt, then records the edit as one history step.
        ThreadUtil.runOnMain(() -> {
            this.activity.hideLoadingDialog();
            this.activity.updateSeekBarProgress();
            this.activity.pushHistory();
        }
        );
    }
}
