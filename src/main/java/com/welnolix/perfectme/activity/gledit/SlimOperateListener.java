package com.welnolix.perfectme.activity.gledit;

import app.brush.CircleTool;

import android.graphics.PointF;

class SlimOperateListener
        implements CircleTool.Listener {
    final GLSlimActivity activity;

    SlimOperateListener(GLSlimActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCaptureRequested() {
        // saveSlimJson hides the loading indicator on every path, including when bytes is null.
        activity.showLoading();
        activity.binding.U.readVerticesData(bytes ->
                activity.saveSlimJson(bytes));
    }

    @Override
    public void onDrawMagnifier(PointF start, PointF end, float scale, int[] params) {
        activity.binding.U.drawReshape(start, end, scale * 1.35f, params);
    }

    @Override
    public void onMagnifierVisible(boolean visible) {
        activity.binding.U.setDrawMagnifier(visible);
    }
}
