/*
 * Keeps the touch view's mask and history in step with the stroke canvas. Each rendered bitmap
 * from the canvas replaces the whole mask image. Each newly added stroke is turned into an
 * undoable command on the main thread.
 */
package com.welnolix.perfectme.view.gltouch;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welnolix.perfectme.util.BitmapUtil;

import app.util6.ThreadUtil;

import app.drawing2.Stroke;
import app.drawing2.StrokeCanvas;

class BitmapPathListener implements StrokeCanvas.StrokeListener {
    final GLBoobTouchView boobView;

    BitmapPathListener(GLBoobTouchView boobView) {
        this.boobView = boobView;
    }

    @Override
    public void onBitmapUpdate(Bitmap bitmap) {
        if (BitmapUtil.isBitmapValid(bitmap) && BitmapUtil.isBitmapValid(boobView.maskImage)) {
            // The mask is cleared first because drawing a bitmap blends over what is already
            // there, so transparent areas of the new render would otherwise keep old mask pixels.
            boobView.maskImage.eraseColor(Color.TRANSPARENT);
            boobView.maskCanvas.drawBitmap(bitmap, 0, 0, boobView.bitmapPaint);
        }
        boobView.invalidate();
    }

    @Override
    public void onPathAdded(final Stroke stroke, final boolean newItem) {
        ThreadUtil.runOnMain(() -> {
            if (newItem) {
                boobView.pushStrokeCommand(stroke);
            }
        });
    }
}
