/*
 * A single shared instance holds a countdown timer that callers can replace, next to a static
 * click-interval guard that every caller shares. checkInterval and exitOnDoubleBack both compare
 * against the same static lastClickTime and may update it, so a call to one changes what the next
 * call to the other returns. startTimer cancels any stored timer before it starts a new TickTimer,
 * which passes each tick and the finish on to a TickListener. cancelTimer stops whichever timer is
 * stored.
 */
package app.util6;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Toast;

public class BackPressHelper {
    /**
     * 短时间内返回键是否重复点击判断，当点击时间大于mSpace，则认为是非重复点击事件
     */
    private static long lastClickTime;

    private CountDownTimer timer;

    private static final BackPressHelper instance = new BackPressHelper();

    private BackPressHelper() {
    }

    public static BackPressHelper getInstance() {
        return instance;
    }

    /**
     * 判断点击时间间隔是否小于规定时间
     */
    public static synchronized boolean checkInterval(long mSpace) {
        long currentTime = System.currentTimeMillis();
        // A repeat returns true without moving lastClickTime, so fast clicks are measured from the
        // last accepted one; e.g. with mSpace 500 and an accepted click at 1000, clicks at 1300
        // and 1450 are repeats and 1550 is accepted.
        if ((currentTime - lastClickTime) < mSpace) {
            return true;
        }

        lastClickTime = currentTime;
        return false;
    }

    /**
     * 按两次返回键退出应用判断，判断时间间隔为2秒
     */
    public static synchronized void exitOnDoubleBack(Activity activity) {
        long currentTime = System.currentTimeMillis();
        // A second press within 2000 ms of the last recorded press finishes the activity;
        // otherwise a string resource is shown as a short toast.
        if ((currentTime - lastClickTime) < 2000) {
            activity.finish();
        } else {
            Toast.makeText(activity, activity.getResources().getString(2131887351), Toast.LENGTH_SHORT).show();
        }

        // Recorded in both branches, so after a slow second press a third press must come within
        // 2000 ms of that second press.
        lastClickTime = currentTime;
    }

    /**
     * 关闭定时器
     */
    public void cancelTimer() {
        if (getTimer() != null) {
            getTimer().cancel();
        }
    }

    public CountDownTimer getTimer() {
        return this.timer;
    }

    public void setTimer(CountDownTimer timer) {
        this.timer = timer;
    }

    /**
     * 启动Timer
     *
     * @param millisInFuture    等待的时间
     * @param countDownInterval 时间间隔
     */
    public void startTimer(int millisInFuture, int countDownInterval, TickListener listener) {
        // Cancelling first means only the newest countdown keeps calling back.
        if (getTimer() != null) {
            getTimer().cancel();
        }
        CountDownTimer timer = new TickTimer(millisInFuture, countDownInterval, listener);
        timer.start();
        setTimer(timer);
    }

    /**
     * Timer监听接口
     */

    public interface TickListener {
        void onTick2(long millisUntilFinished);

        void onFinish2();
    }

    /**
     * 倒计时Timer，回调TickListener
     */
    public class TickTimer extends CountDownTimer {
        /**
         * May be null; both callbacks do nothing when it is.
         */
        TickListener listener;

        public TickTimer(long millisInFuture, long countDownInterval, TickListener listener) {
            super(millisInFuture, countDownInterval);
            this.listener = listener;
        }

        @Override
        public void onFinish() {
            if (listener != null) {
                listener.onFinish2();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (listener != null) {
                listener.onTick2(millisUntilFinished);
            }
        }

    }
}
