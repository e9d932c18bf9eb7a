/*
 * Forwards the circle reshape tool's callbacks to GLSlimActivity. Apply reads the texture view's
 * vertex data and passes it to saveSlimJson for saving and history. Preview draws the reshape at
 * 1.35 times the tool's scale. Visibility changes switch the magnifier.
 */
package com.welnolix.perfectme.activity.gledit;

import app.brush.CircleTool;

import android.graphics.PointF;

class SlimOperateListener
        implements CircleTool.Callback {
    final GLSlimActivity activity;

    SlimOperateListener(GLSlimActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onApply() {
        activity.showLoadingDialog();
        activity.binding.textureView.readVerticesData(bytes ->
                activity.saveSlimJson(bytes));
    }

    @Override
    public void onPreview(PointF start, PointF end, float scale, int[] params) {
        activity.binding.textureView.drawReshape(start, end, scale * 1.35f, params);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        activity.binding.textureView.setDrawMagnifier(visible);
    }
}
