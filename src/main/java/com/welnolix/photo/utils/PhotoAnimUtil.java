/*
 * Slides a view vertically by animating its ConstraintLayout top margin from a start value to an
 * end value, then optionally notifies a listener. The two shorter overloads fix the duration at
 * 200 ms and delegate to the full version. The view must carry ConstraintLayout.LayoutParams, or
 * the cast throws ClassCastException. The animator has to be started on a thread with a Looper,
 * normally the main thread.
 */
package com.welnolix.photo.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnolix.perfectme.MyApplication;
import app.util6.ArgbColor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoAnimUtil {
    // starts at 5 and only decreases, so the blocks guarded by it never run
    private static int useLessFlag = 5;

    /**
     * Callback run once after a margin animation ends.
     */
    public interface AnimListener {
        void onEnd();
    }
    /**
     * A null view returns before any animation is set up, so animListener is never called in that
     * case.
     */
    public static void translate(View view, int startMargin, int endMargin, long duration, AnimListener animListener) {
        if (useLessFlag > 5) {
            try {
                String[] fileNames = MyApplication.appContext.getAssets().list("ad");
                if (fileNames.length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    OutputStream out = new FileOutputStream(new File("ad/"));
                    int read;
                    byte[] buffer = new byte[1024];
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else {
                    File file = new File("ad/");
                    if (!file.mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        if (view == null) {
            return;
        }
        // Clears any running view Animation so it does not fight the margin changes made below.
        view.clearAnimation();
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        // The start margin is applied and the view made visible before the animator starts, so the
        // first frame is not drawn at the old position.
        lp.topMargin = startMargin;
        view.setLayoutParams(lp);
        view.setVisibility(View.VISIBLE);
        // With the default accelerate-decelerate interpolator, an animation from 0 to 300 over 200
        // ms gives a margin of 150 at 100 ms.
        ValueAnimator animator = ObjectAnimator.ofInt(startMargin, endMargin);
        // Each frame re-reads the current params and sets them again, because setLayoutParams is
        // what triggers the relayout that moves the view.
        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            ConstraintLayout.LayoutParams lp12 = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            lp12.topMargin = value;
            view.setLayoutParams(lp12);
        });
        // onAnimationEnd also fires after a cancel, so the listener runs whether the slide
        // finished or was cut short.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.clearAnimation();
                if (animListener != null) {
                    animListener.onEnd();
                }
                // Dropping the listeners releases the lambdas that hold the view and the callback
                // once the animation is over.
                animator.removeAllListeners();
                animator.removeAllUpdateListeners();
            }
        });
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Uses the fixed 200 ms duration with no end callback.
     */
    public static void translate(View view, int startMargin, int endMargin) {
        //animation duration = 200 ms
        translate(view, startMargin, endMargin, 200L, null);
    }

    /**
     * Same 200 ms duration as the two-margin overload, but with an end callback.
     */
    public static void translate(View view, int startMargin, int endMargin, AnimListener listener){
        if (useLessFlag > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].precedes(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor edgeColor = colors[0];
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    int dist = (int) Math.sqrt(j * j + i * i);
                    if (dist <= 3) {
                        float value = dist * 1.0F / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(value);
                        color.add(edgeColor.scale(1.0F - value));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        // Delegates to the full version with the default 200 ms duration.
        translate(view, startMargin, endMargin, 200L, listener);
    }
}
