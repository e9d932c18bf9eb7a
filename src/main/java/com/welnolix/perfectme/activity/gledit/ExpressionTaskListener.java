/*
 * Forwards EmojiTaskManager callbacks to GLExpressionActivity. Counts from commit and card updates
 * are stored through setFreeCount, and a finished server response goes to handleServerBean. A
 * state change is always handled as a failure on the main thread: it is logged, marked in the view
 * model, and the retry view is shown.
 */
package com.welnolix.perfectme.activity.gledit;

import analytics.events.EventLogger;

import app.enhance.EmojiTaskManager;

import app.util6.ThreadUtil;

import com.prilaren.serviceapi.bean.response.ServerBean;

class ExpressionTaskListener implements EmojiTaskManager.EmojiTaskListener {
    final GLExpressionActivity activity;

    ExpressionTaskListener(GLExpressionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(int tasks, int result) {
        ThreadUtil.runOnMain(() -> {
            // A negative result carries no count, so the stored free count is left unchanged, for
            // example at -1 before any count has loaded.
            if (result >= 0) {
                activity.setFreeCount(result);
            }
            EventLogger.logEventPair("save_page", "表情_" + activity.currentTask.label + "_处理失败");
            activity.viewModel.markFailed(activity.currentTask.styleId);
            activity.showRetryView();
        });
    }

    @Override
    public void onCommitted(int result) {
        activity.setFreeCount(result);
    }

    @Override
    public void onCardsUpdated(int result) {
        activity.setFreeCount(result);
    }

    @Override
    public void onFinished(ServerBean result) {
        activity.handleServerBean(result);
    }
}
