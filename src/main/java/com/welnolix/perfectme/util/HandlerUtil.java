/*
 * Runs a callback once an Activity's window is attached, by polling on one shared Handler.
 */
package com.welnolix.perfectme.util;

import android.app.Activity;
import android.os.Handler;

public class HandlerUtil {

    private HandlerUtil() {

    }

    private static HandlerUtil instance;

    public static HandlerUtil getInstance() {
        if (instance == null) {
            instance = new HandlerUtil();
        }
        return instance;

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance,
     * normally the main thread.
     */
    private Handler mHandler = new Handler();

    /**
     * 尝试等待Activity界面创建完成
     */
    public void tryWaitActivityCreated(final Activity activity, final ActivityCreatedListener listener) {
        try {
            Runnable showRunnable = new Runnable() {
                @Override
                public void run() {
                    // A non-null window token means the decor view is attached; until then the
                    // check reposts itself every 300 ms for as long as the window stays detached.
                    if (activity.getWindow().getDecorView().getWindowToken() != null) {
                        listener.onActivityCreated();
                        mHandler.removeCallbacks(this);
                    } else {
                        mHandler.postDelayed(this, 300);
                    }
                }
            };
            mHandler.post(showRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    public interface ActivityCreatedListener {
        void onActivityCreated();
    }

}
