/*
 * Relays stroke canvas events to the view: each new bitmap becomes the view's maskImage and is
 * passed to onErase, and each added stroke posts onMaskChanged to the main thread.
 */
package com.welnolix.perfectme.view.gltouch;

import android.graphics.Bitmap;

import app.util6.ThreadUtil;

import app.drawing2.StrokeCanvas;
import app.drawing2.Stroke;

class MaskEditorCallback implements StrokeCanvas.StrokeListener {
    final GLSkinTexTouchView view;

    MaskEditorCallback(GLSkinTexTouchView view) {
        this.view = view;
    }

    @Override
    public void onBitmapUpdate(Bitmap bitmap) {
        view.maskImage = bitmap;
        view.callback.onErase(bitmap);
    }

    @Override
    public void onPathAdded(Stroke stroke, boolean merged) {
        ThreadUtil.runOnMain(() -> view.callback.onMaskChanged());
    }
}
