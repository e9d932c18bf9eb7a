/*
 * Shows a hand animation guide at most once per preference key, for function types 12 and 13 only.
 * The layout is inflated hidden. showGuideOnce shows it, starts the animation and records the key
 * at once. While it is visible, touches are consumed for 2000 ms after it appears; after that, the
 * next down hides it.
 */
package com.welnolix.perfectme.view;

import app.util6.GeometryUtils;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.util.PerfectMePrefs;
import com.welnolix.perfectme.util.ScreenUtil;

public class StickerGuideView extends FrameLayout {
    public StickerGuideView(@NonNull Context context) {
        super(context);
        inflateLayout();
    }

    public StickerGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public StickerGuideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }


    /**
     * -1 means never shown; the elapsed time then always exceeds 2000 ms.
     */
    private long lastShownTime = -1;

    private void inflateLayout() {
        LayoutInflater
                .from(getContext())
                .inflate(R.layout.layout_sticker_guide, this, true);
        this.setVisibility(INVISIBLE);
    }

    private void animateHand() {
        View imageView = findViewById(R.id.iv_hand);
        float offset = ScreenUtil.dp2px(70);
        // Five evenly spaced keyframes split the 2000 ms into four 500 ms steps: rise by 70 dp,
        // hold for two steps, then fall back.
        ObjectAnimator moveAnim = ObjectAnimator.ofFloat(
                imageView,
                "translationY",
                0f,
                -offset,
                -offset,
                -offset,
                0f);
        // The evaluator runs for each step between neighbouring keyframes, so each step is eased
        // through GeometryUtils.easeInOut on its own.
        moveAnim.setEvaluator((TypeEvaluator<Float>) (fraction, startValue, endValue) -> {
            float easedFraction = GeometryUtils.easeInOut(fraction);
            return GeometryUtils.lerp(startValue, endValue, easedFraction);
        });
        moveAnim.setDuration(2000);
        moveAnim.start();
    }

    public void showGuideFor(int functionType) {
        // Any other type shows nothing.
        if (functionType == 12) {
            showGuideOnce("showed_sticker_scroll_guide");
        } else if (functionType == 13) {
            showGuideOnce("showed_dress_up_scroll_guide");
        }
    }

    private void showGuideOnce(String key) {
        boolean showed =
                PerfectMePrefs.preferences.getBoolean(key, false);
        if (!showed) {
            lastShownTime = System.currentTimeMillis();
            setVisibility(View.VISIBLE);
            animateHand();
            // The flag is written when the guide appears, not when it is dismissed, so a guide
            // closed early is still never shown again.
            PerfectMePrefs.preferences
                    .edit()
                    .putBoolean(key, true)
                    .apply();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For example a down 1500 ms after showing is consumed and the guide stays; one at 2500 ms
        // hides it and returns false, so views beneath can take the touch.
        if (System.currentTimeMillis() - lastShownTime > 2000 &&
                event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.setVisibility(INVISIBLE);
            return false;
        }
        return true;
    }
}
