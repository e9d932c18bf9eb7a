/*
 * Drives one ad request with retries: load creates the task through createAd and, only when it is
 * non-null, runs prepareAd and then requestAd. Subclasses report results through onAdFailed or
 * onAdReady. A failure below maxRetries schedules requestAd again on the main thread after
 * retryDelayMs. Otherwise the payload is cleared, release runs and the listener hears the failure.
 */
package app.ad;

import android.content.Context;

import app.task.BaseTask;

import app.util6.ThreadUtil;

public abstract class AdLoader {
    protected Context context;

    // 最多重试 5 次
    protected final int maxRetries = 5;

    // 每次重试间隔 2 秒
    protected final long retryDelayMs = 2000L;

    protected AdListener listener;
    protected BaseTask ad;

    public AdLoader(Context c) {
        context = c;
    }

    protected void prepareAd() {
    }

    /**
     * The listener is assigned before any request starts, so callbacks raised by requestAd can
     * already reach it.
     */
    public final void load(String key, AdListener l) {
        ad = createAd(key);
        this.listener = l;
        if (ad != null) {
            prepareAd();
            requestAd();
        }
    }

    /**
     * The count lives on the task, so if it starts at zero the fifth failure ends the retries:
     * four delayed re-requests with 8 seconds of waiting in total.
     */
    protected void onAdFailed(BaseTask ad) {
        ad.incrementCount();
        if (ad.getCount() >= maxRetries) {
            ad.setPayload(null);
            release();
            if (listener != null) {
                listener.onAdFailed(ad);
            }
        } else {
            ThreadUtil.postOnMainDelayed(() -> requestAd(), retryDelayMs);
        }
    }

    protected void onAdReady(BaseTask ad) {
        ad.touch();
        release();
        if (listener != null) {
            listener.onAdReady(ad);
        }
    }

    protected void release() {
    }

    protected abstract BaseTask createAd(String key);

    protected abstract void requestAd();

    public interface AdListener {
        void onAdReady(BaseTask ad);
        void onAdFailed(BaseTask ad);
    }
}
