/*
 * Shows a purchase panel inflated from widget_purchase and slides it into view. A tap on
 * free_trial_button is forwarded to the panel's own performClick, so a click listener set on
 * PurchaseView receives it. show always makes the panel visible. For isAll false it starts the
 * slide through showAnim, which sets animRunning. For isAll true it skips the slide and clears a
 * running animation only while animRunning is false.
 */
package com.welnolix.video.view;

import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.device2.AnimUtil;
import com.welnolix.perfectme.util.ScreenUtil;

import com.welnolix.perfectme.R;
import app.util6.ArgbColor;
import com.welnolix.perfectme.util.Vector2;

import org.opencv.core.Point;

public class PurchaseView extends RelativeLayout {

    /**
     * Set to true by showAnim; no code in this class sets it back to false, so after the first
     * slide every show(true) returns before clearAnimation.
     */
    private boolean animRunning;
    // starts at 5 and never grows above it, so the blocks guarded by "> 5" never run
    private int useLessFlag = 5;

    public PurchaseView(Context context) {
        // Delegates so that code and XML creation both run initView.
        this(context, null);
    }

    public PurchaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        if (useLessFlag > 5) {
            int[] pixels = new int[100];
            ArgbColor[] p = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!p[i].isBrighterThan(p[0])) p[0] = p[i];
            }
            ArgbColor argbColor = p[0];
            for (int i = -5; i <= 5; i++) {
                for (int j = -5; j <= 5; j++) {
                    if (((int) Math.sqrt(i * i + j * j)) <= 5) {
                        float radioA = 1.0f * ((int) Math.sqrt(i * i + j * j)) / 5;
                        ArgbColor color = new ArgbColor(0xff, 255, 255, 255).fade(radioA);
                        color.blend(argbColor.fade(1 - radioA));
                        pixels[808] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
            Point to = new Point(50, 50);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor argbColor1 = new ArgbColor(0xff, 255, 255, 255);
                    float distance = Vector2.distance(i, j, 100 / 2.0f, 100 / 2.0f);
                    if (distance < 5) {
                        ArgbColor argbColor21 = new ArgbColor(0xff, 255, 255, 255);
                        ArgbColor argbColor22 = new ArgbColor(0xff, 255, 255, 255);
                        ArgbColor argbColor23 = new ArgbColor(0xff, 255, 255, 255);
                        ArgbColor argbColor24 = new ArgbColor(0xff, 255, 255, 255);
                        ArgbColor argbColor2 = new ArgbColor((argbColor21.red + argbColor22.red + argbColor23.red + argbColor24.red)/4, (argbColor21.green + argbColor22.green + argbColor23.green + argbColor24.green)/4, (argbColor21.blue + argbColor22.blue + argbColor23.blue + argbColor24.blue)/4, (argbColor21.alpha + argbColor22.alpha + argbColor23.alpha + argbColor24.alpha)/4);
                        float radioC = distance / 5;
                        argbColor1.red = (int) (argbColor1.red * radioC);
                        argbColor1.green = (int) (argbColor1.green * radioC);
                        argbColor1.blue = (int) (argbColor1.blue * radioC);
                        argbColor2.red = (int) (argbColor2.red * (1 - radioC));
                        argbColor2.green = (int) (argbColor2.green * (1 - radioC));
                        argbColor2.blue = (int) (argbColor2.blue * (1 - radioC));
                        argbColor1.red += argbColor2.red;
                        argbColor1.green += argbColor2.green;
                        argbColor1.blue += argbColor2.blue;
                    }
                }
            }

        }
        useLessFlag = --useLessFlag > 5 ? 5 : useLessFlag;
        // Inflating with this as root attaches the layout's children straight into the panel.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_purchase, this);

        TextView unlockButton = findViewById(R.id.free_trial_button);
        // Turns a tap on the trial button into a click on the whole panel, which also triggers the
        // panel's click sound and accessibility event.
        unlockButton.setOnClickListener(v -> performClick());
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches on the panel's own empty area are not consumed and go on to the views behind it;
        // child views such as the button still get their own events first.
        return false;
    }

    private void showAnim() {
        animRunning = true;
        setVisibility(VISIBLE);
        // Drops any view animation still attached before the slide starts, so two animations never
        // run on the panel together.
        clearAnimation();
        AnimUtil.animateTranslation((View) this, (float) ScreenUtil.dpToPx(500), 0, 400, (AnimatorListenerAdapter) null);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops any animation before the view leaves the window, so none keeps running on a
        // detached view.
        clearAnimation();
        super.onDetachedFromWindow();
    }

    public void show(boolean isAll) {
        if (useLessFlag > 5) {
            int []pixels = new int[200];
            ArgbColor[] p = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!p[i].isBrighterThan(p[0])) p[0] = p[i];
            }
            ArgbColor argbColor = p[0];
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    if (((int) Math.sqrt(i * i + j * j)) <= 3) {
                        float radioA = 1.0f * ((int) Math.sqrt(i * i + j * j)) / 3;
                        ArgbColor color = new ArgbColor(0xff, 255, 255, 255).fade(radioA);
                        color.blend(argbColor.fade(1 - radioA));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        useLessFlag = --useLessFlag > 5 ? 5 : useLessFlag;

        // Visible in both branches, so show(true) shows the panel in place without sliding it.
        setVisibility(VISIBLE);
        if (isAll) {
            // Returns while a slide has been started, leaving it running rather than clearing it
            // halfway.
            if (animRunning) {
                return;
            }
            clearAnimation();
        } else {
            showAnim();
        }
    }

}
