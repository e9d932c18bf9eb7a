package com.welnolix.perfectme.helper;

import android.graphics.Bitmap;

import app.calvalin.WarpFilter;

import com.welnolix.perfectme.activity.GLMeldeVexActivity;

/**
 * Exports the edited photo of GLMeldeVexActivity: the drawer's render target renders one frame
 * offscreen and hands back the bitmap.
 */
public class SettingsHelper extends Helper {

    public interface SaveCallback {
        void onResult(Bitmap bitmap, int width, int height);

        void onCancel();
    }

    public SettingsHelper(GLMeldeVexActivity activity) {
        super(activity);
    }

    public void exportBitmap(SaveCallback callback) {
        // With no drawer, onCancel is called at once and onResult never is.
        if (engine == null) {
            callback.onCancel();
            return;
        }
        // Rendered at the photo's size, not the surface's (as the video editor's ExportModule does), then back.
        engine.applySize(engine.getBitmapSize().getWidth(), engine.getBitmapSize().getHeight());
        engine.getRenderTarget().drawTrianglesAndRender(new WarpFilter.ResultCallback() {
            @Override
            protected void onBitmap(Bitmap result) {
                // The surface size comes back before the callback, so the result is handled with
                // the view at its normal size.
                engine.refreshSize();
                if (result == null) {
                    // A failed render is reported as a null bitmap of 0 by 0, not as onCancel.
                    callback.onResult(null, 0, 0);
                } else {
                    callback.onResult(result, result.getWidth(), result.getHeight());
                }
            }
        });
    }
}
