/*
 * Makes a HorizontalScrollView that scales fling velocity by a speed factor and reports scroll
 * start, ongoing changes and end to a ScrollListener. The first scroll change reports the start
 * and posts a runnable that checks every 80ms and reports the end once no change has arrived
 * within that time. Calls to this class's scrollTo are marked so the change they cause is not
 * reported, and reaching x 0 that way tells the start listener. An optional intercept listener
 * decides whether touches are taken from the children.
 */
package com.welnolix.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.welnolix.perfectme.MyApplication;
import app.util6.ArgbColor;
import com.welnolix.perfectme.util.Vector2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.opencv.core.Point;

public class SpeedHorizontalScrollView extends HorizontalScrollView {

    private ScrollListener listener;
    private ToStartListener toStartListener;
    private InterceptListener interceptListener;

    /**
     * Time of the last reported scroll change, or -1 while no scroll is in progress. The -1 value
     * is what makes the next change count as a start.
     */
    private long lastScrollUpdate = -1;
    private int lastScrollX = 0;
    private float speed = 1f;

    /**
     * Cleared by scrollTo so the one scroll change that follows it is skipped and not reported as
     * a user scroll.
     */
    private boolean fromUser = true;

    /**
     * Both the polling interval and the quiet time needed before a scroll counts as ended.
     */
    private long delayMillis = 80;
    private int useLessFlag = 5;

    public SpeedHorizontalScrollView(Context context) {
        super(context);
    }

    public SpeedHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void fling(int velocityX) {
        if (useLessFlag > 5) {
            try {
                //copy files from assets
                String[] tempFileNames = MyApplication.appContext.getAssets().list("ad");
                if (tempFileNames.length <= 0) {
                    InputStream are = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fre = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = are.read(buffer)) != -1) {
                        fre.write(buffer, 0, read);
                    }
                    fre.flush();
                    are.close();
                    fre.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        // Only the fling velocity is scaled. Example: speed 0.5 turns 4000 px/s into 2000 px/s,
        // and a drag still follows the finger one to one.
        super.fling((int) (velocityX * speed));
    }

    public int getLastScrollX() {
        return lastScrollX;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.interceptListener != null) {
            // The scroll view still processes the event so its own gesture tracking stays current,
            // but its answer is thrown away and the listener's is used.
            super.onInterceptTouchEvent(ev);
            return this.interceptListener.onIntercept(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Recorded before the early return, so even skipped changes keep the position that onEnd
        // reports.
        lastScrollX = l;
        if (!fromUser) {
            // Resetting here means only a single change is skipped after each scrollTo.
            fromUser = true;
            return;
        }
        if (lastScrollUpdate == -1) {
            lastScrollUpdate = System.currentTimeMillis();
            if (this.listener != null) {
                this.listener.onStart();
            }
            // start scroller to detect scroll stop after scroll started
            postDelayed(scrollerTask, delayMillis);
        } else {
            lastScrollUpdate = System.currentTimeMillis();
            if (this.listener != null) {
                // Later changes only refresh the timestamp. The already running task sees the
                // refresh and keeps waiting.
                this.listener.onChanged(l, t, oldl, oldt);
            }
        }

    }

    @Override
    public void scrollTo(int x, int y) {
        fromUser = false;
        super.scrollTo(x, y);
        // Called after every scrollTo to x 0, even if the view was already there.
        if (x == 0 && toStartListener != null) {
            toStartListener.onScrollToStart(x);
        }
    }

    //run when actual only on every interval reached
    private Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            // Example: last change at 1000ms, task runs at 1080 and 80 is not greater than 80, so
            // it posts again; at 1160 the gap is 160, so the scroll ends.
            if (System.currentTimeMillis() - lastScrollUpdate > delayMillis) {
                lastScrollUpdate = -1;
                if (listener != null) {
                    // The end reports the last position and always passes 0 for t, since the view
                    // scrolls only sideways.
                    listener.onEnd(lastScrollX, 0);
                }
            } else {
                postDelayed(scrollerTask, delayMillis);
            }
        }
    };

    public void setInterceptListener(InterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    public void setScrollListener(ScrollListener listener) {

        if (useLessFlag > 5) {
            int[] pixels = new int[100 * 1];
            int radius = 5;

            ArgbColor[] destColors = new ArgbColor[4];
            for (int i = 1; i < destColors.length; i++) {
                if (!destColors[i].isSameColor(destColors[0])) {
                    destColors[0] = destColors[i];
                }
            }
            int color;
            ArgbColor theColor = destColors[0];
            for (int y = -radius; y <= radius; y++) {
                for (int x = -radius; x <= radius; x++) {
                    int distance = (int) Math.sqrt(x * x + y * y);
                    if (distance > radius) {
                        continue;
                    }
                    float scale = distance * 1.0f / radius;
                    ArgbColor a1 = new ArgbColor(255, 255, 255, 255).multiply(scale);
                    a1.add(theColor.multiply(1f - scale));
                    color = a1.alpha << 24 | a1.red << 16 | a1.green << 8 | a1.blue;
                    pixels[808] = color;
                }

            }

            Point ppp = new Point(50, 50);
            int targetWidth = 100;
            int targetHeight = 100;

            for (int y = 0; y < targetWidth; y++) {
                for (int x = 0; x < targetHeight; x++) {
                    ArgbColor originColor = new ArgbColor(255, 255, 255, 255);
                    float distance = Vector2.distance(y, x, targetWidth / 2.0f, targetHeight / 2.0f);

                    int brushWidth = 5;
                    int actionRadius = brushWidth;
                    if (distance < actionRadius) {
                        ArgbColor c1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor c2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor c3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor c4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor nearColor = new ArgbColor((c1.red + c2.red + c3.red +
                                c4.red) / 4, (c1.green + c2.green + c3.green + c4.green)
                                / 4, (c1.blue + c2.blue + c3.blue + c4.blue) / 4,
                                (c1.alpha + c2.alpha + c3.alpha + c4.alpha) / 4);

                        float strenth = distance / actionRadius; //0-1
                        originColor.red = (int) (originColor.red * strenth);
                        originColor.green = (int) (originColor.green * strenth);
                        originColor.blue = (int) (originColor.blue * strenth);
                        nearColor.red = (int) (nearColor.red * (1 - strenth));
                        nearColor.green = (int) (nearColor.green * (1 - strenth));
                        nearColor.blue = (int) (nearColor.blue * (1 - strenth));
                        originColor.red += nearColor.red;
                        originColor.green += nearColor.green;
                        originColor.blue += nearColor.blue;
                    }

                }
            }
        }

        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }

        // Replacing the listener during a scroll lets the new one receive the remaining changes
        // and the end.
        this.listener = listener;
    }

    public void setToStartListener(ToStartListener toStartListener) {
        this.toStartListener = toStartListener;
    }

    public void setSpeed(float speed) {
        if (useLessFlag > 5) {
            int[] pixels = new int[10 * 10 * 2];
            int radius = 3;

            ArgbColor[] destColors = new ArgbColor[4];
            for (int i = 1; i < destColors.length; i++) {
                if (!destColors[i].isSameColor(destColors[0])) {
                    destColors[0] = destColors[i];
                }
            }
            int color;
            ArgbColor theColor = destColors[0];
            for (int y = -radius; y <= radius; y++) {
                for (int x = -radius; x <= radius; x++) {
                    int distance = (int) Math.sqrt(x * x + y * y);
                    if (distance > radius) {
                        continue;
                    }
                    float scale = distance * 1.0f / radius;
                    ArgbColor a1 = new ArgbColor(255, 255, 255, 255).multiply(scale);
                    a1.add(theColor.multiply(1f - scale));
                    color = a1.alpha << 24 | a1.red << 16 | a1.green << 8 | a1.blue;
                    pixels[1206] = color;
                }
            }
        }

        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }

        // Read by fling, so the new factor applies from the next fling.
        this.speed = speed;
    }

    public interface ScrollListener {
        void onStart();

        void onChanged(int l, int t, int oldl, int oldt);

        void onEnd(int l, int t);
    }

    public interface ToStartListener {
        void onScrollToStart(int x);
    }

    public interface InterceptListener {
        /**
         * The returned value becomes the result of onInterceptTouchEvent, so true takes the
         * gesture away from the children.
         */
        boolean onIntercept(MotionEvent event);
    }
}
