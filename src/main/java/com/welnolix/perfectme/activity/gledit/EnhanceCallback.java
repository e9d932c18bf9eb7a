/*
 * Relays upload task events to GLHDPhotoActivity: completion goes to onTaskResult, cancellation
 * logs a failure and shows the failed state, and a result path times the task, hands the image to
 * the texture view on its render thread and switches the screen to server mode.
 */
package com.welnolix.perfectme.activity.gledit;

import analytics.events.EventLogger;

import app.enhance.SelreRenTask;

class EnhanceCallback implements SelreRenTask.PicTaskListener {
    final GLHDPhotoActivity activity;

    EnhanceCallback(GLHDPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDone(boolean isSuccess) {
        activity.onTaskResult(isSuccess);
    }

    @Override
    public void onCancel() {
        EventLogger.logEventPair("save_page", "服务器增强_处理失败");
        activity.onTaskFailed();
    }

    @Override
    public void onResult(String resultPath) {
        // startTime must be stamped before logServerDuration runs, because that method measures
        // the duration as startTime minus lastUpdateTime.
        activity.enhanceTask.startTime = System.currentTimeMillis();
        activity.logServerDuration();
        EventLogger.logEventPair("save_page", "服务器增强_返回成功");
        if (activity.enhanceTask.needsRestart) {
            EventLogger.logEventPair("save_page", "服务器增强_处理失败_重试_成功");
        }
        activity.binding.enhanceTextureView.postToRenderThread(() -> {
            activity.binding.enhanceTextureView.setServerEnhance(resultPath);
        });
        activity.mode = GLHDPhotoActivity.MODE_SERVER;
        activity.hideProgress();
        activity.updateModeUI();
    }
}
