/*
 * Receives a rendered bitmap on a worker callback, scales it so its shorter side is 500 px, writes
 * it to the given path and then reports the outcome on the UI thread. The loading dialog is hidden
 * on every outcome: null input, a successful save or an IOException.
 */
package com.welnolix.perfectme.activity.gledit;

import android.graphics.Bitmap;

import androidx.core.util.Consumer;

import com.welnolix.perfectme.util.BitmapUtils;
import app.util6.ToastUtil;
import app.util6.FileUtils;

import java.io.File;
import java.io.IOException;

class ExportBitmapConsumer implements Consumer<Bitmap> {
    final GLMakeupActivity activity;
    final String path;

    ExportBitmapConsumer(GLMakeupActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void accept(Bitmap bitmap) {
        try {
            // A null bitmap counts as a failed export and shows the same failure toast as the
            // IOException branch.
            if (bitmap == null) {
                activity.runOnUiThread(() -> {
                    activity.loadingDialog.hide();
                    ToastUtil.showToast("导出失败  " + path);
                });
            } else {
                // Scale so that the shorter side becomes 500 px
                float scaleFactor = 500.0F / Math.min(bitmap.getWidth(), bitmap.getHeight());
                // Example: 1000x2000 gives factor 0.5 and 500x1000; a 250x400 image is enlarged by
                // factor 2 to 500x800.
                int scaledWidth = (int) (bitmap.getWidth() * scaleFactor);
                int scaledHeight = (int) (bitmap.getHeight() * scaleFactor);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
                // The source is recycled as soon as the scaled copy exists, so it must not be used
                // after this point.
                BitmapUtils.recycleBitmap(bitmap);

                // Creates the target file before writing so that saving has a file to write into.
                FileUtils.createFile(new File(path));
                BitmapUtils.saveBitmapToFile(scaledBitmap, path);
                BitmapUtils.recycleBitmap(scaledBitmap);

                activity.runOnUiThread(() -> {
                    activity.loadingDialog.hide();
                    ToastUtil.showToast("成功导出  " + path);
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
            activity.runOnUiThread(() -> {
                activity.loadingDialog.hide();
                ToastUtil.showToast("导出失败  " + path);
            });
        }
    }
}
