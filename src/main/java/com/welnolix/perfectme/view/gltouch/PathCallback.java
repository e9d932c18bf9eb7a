/*
 * Forwards renderer events to a GLHipTouchView: each new rendered bitmap replaces the view's mask
 * contents, and each added stroke is pushed onto the view's history on the main thread.
 */
package com.welnolix.perfectme.view.gltouch;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welnolix.perfectme.util.BitmapUtil;

import app.util6.ThreadUtil;

import app.drawing2.Stroke;
import app.drawing2.StrokeCanvas;

class PathCallback implements StrokeCanvas.StrokeListener {

    final GLHipTouchView hipView;

    PathCallback(final GLHipTouchView view) {
        hipView = view;
    }

    @Override
    public void onBitmapUpdate(final Bitmap bitmap) {
        if (BitmapUtil.isValid(bitmap) && BitmapUtil.isValid(hipView.maskBitmap)) {
            // Clearing first keeps erased areas from lingering; if either bitmap is invalid the
            // copy is skipped, but the view still redraws.
            hipView.maskBitmap.eraseColor(Color.TRANSPARENT);
            hipView.maskCanvas.drawBitmap(bitmap, 0f, 0f, hipView.maskPaint);
        }
        hipView.invalidate();
    }

    @Override
    public void onPathAdded(final Stroke stroke, final boolean isAdded) {
        // History and its callback are updated on the main thread.
        ThreadUtil.runOnMain(() -> {
            if (isAdded) {
                hipView.addPathAction(stroke);
            }
        });
    }
}
