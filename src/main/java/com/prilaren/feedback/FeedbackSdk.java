/*
 * A singleton entry point: init stores the channel in a static field and passes the app key to
 * MessageRepository. setExtraInfo hands a count callback to that repository, and startFeedback
 * launches FeedbackActivity from the caller's activity.
 */
package com.prilaren.feedback;

import android.app.Activity;
import android.content.Intent;

import com.prilaren.feedback.message.MessageRepository;
import com.prilaren.feedback.message.callback.CountCallback;

public class FeedbackSdk {

    /**
     * Public and static, so it can be read before init. It stays VERSION_GP until init replaces
     * it.
     */
    public static FeedbackChannel version = FeedbackChannel.VERSION_GP;

    /**
     * The holder defers creating the instance until getInstance first runs, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final FeedbackSdk INSTANCE = new FeedbackSdk();
    }

    public static FeedbackSdk getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private FeedbackSdk() {
    }

    public void init(String appKey, FeedbackChannel channel) {
        version = channel;
        MessageRepository.getInstance().init(appKey);
    }

    public void setExtraInfo(CountCallback callback) {
        MessageRepository.getInstance().setCountCallback(callback);
    }

    public void startFeedback(Activity activity) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }
}
