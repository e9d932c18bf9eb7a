/*
 * Provides click throttling, a double-press quit and one countdown timer held by the singleton.
 * Two static timestamps gate isFastClick and isQuit. startCountDownTimer cancels any stored timer
 * before starting and storing a new one, whose ticks and finish are passed on to a CallBack.
 */
package com.welnolix.perfectme.util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.welnolix.perfectme.R;

public class TimeUtils {

    /**
     * Last accepted click time used by isFastClick.
     */
    private static long lastClickTime;

    /**
     * Last call time used by isQuit.
     */
    private static long lastQuitTime;

    private static final TimeUtils ourInstance = new TimeUtils();

    public static TimeUtils getInstance() {
        return ourInstance;
    }

    private TimeUtils() {
    }


    /**
     * 防快速点击，1秒内的再次点击视为快速点击
     */
    public static synchronized boolean isFastClick() {
        // The first call compares against 0 and returns false; a fast click leaves lastClickTime
        // unchanged, so the 1-second window runs from the last accepted click.
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000L) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }


    private CountDownTimer myCountDownTimer;

    public CountDownTimer getMyCountDownTimer() {
        return myCountDownTimer;
    }

    public void setMyCountDownTimer(CountDownTimer myCountDownTimer) {
        this.myCountDownTimer = myCountDownTimer;
    }

    //启动一个倒计时
    public void startCountDownTimer(int total, int interval, CallBack callBack) {
        if (getMyCountDownTimer() != null) {
            getMyCountDownTimer().cancel();
        }
        // total and interval are milliseconds, as CountDownTimer takes them.
        MyCountDownTimer timer = new MyCountDownTimer(total, interval, callBack);
        timer.start();
        setMyCountDownTimer(timer);
    }

    //关闭一个定时器
    public void cancelTimer() {
        // The cancelled timer stays stored, and a later start or cancel calls cancel on it again.
        if (getMyCountDownTimer() != null) {
            getMyCountDownTimer().cancel();
        }
    }


    public class MyCountDownTimer extends CountDownTimer {
        CallBack callBack;

        public MyCountDownTimer(long millisInFuture, long countDownInterval, CallBack callBack) {
            super(millisInFuture, countDownInterval);
            this.callBack=callBack;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (callBack != null) {
                // Reports whole seconds left minus one: 4500 ms left gives 4 - 1 = 3, and under
                // 1000 ms gives -1.
                callBack.onTick((int) (millisUntilFinished / 1000) - 1);
            }
        }

        @Override
        public void onFinish() {
            if (callBack != null) {
                callBack.timeOver();
            }
        }
    }


    public interface CallBack {
        void timeOver();

        void onTick(int seconds);
    }

    //2s内再次调用则退出APP
    public static synchronized void isQuit(Activity activity) {
        long time = System.currentTimeMillis();
        if (time - lastQuitTime < 2000L) {
            System.exit(0);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.quit_app),
                    Toast.LENGTH_SHORT).show();
        }
        // The time is stored on every call, so any two calls within 2 seconds exit the process,
        // and a single call only shows the toast.
        lastQuitTime = time;
    }


}
