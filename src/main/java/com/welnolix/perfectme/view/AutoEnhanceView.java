/*
 * Horizontal button built in code from an 18 dp icon and a bold 14 sp label, whose text and
 * colours follow the selected state. setState picks one of three label strings and routes the
 * selection through setSelected, which also recolours the label and selects the icon. playPulse
 * scales the whole view through two short pulses run back to back, cancelling any pulse still
 * running.
 */
package com.welnolix.perfectme.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welnolix.perfectme.R;
import app.util7.DensityUtil;

public class AutoEnhanceView extends LinearLayout {

    private ImageView icon;
    private TextView label;

    public AutoEnhanceView(Context context) {
        this(context, null);
    }

    /**
     * Builds one 300 ms pulse; the animated fraction runs from 0 to 1, and easeScale maps it to a
     * scale applied to both axes of this view.
     */
    private ValueAnimator createScaleAnimator() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1.0f).setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = easeScale((Float) animation.getAnimatedValue());
                setScaleX(v);
                setScaleY(v);
            }

            // A piecewise linear curve. It goes from 1 down to 0.9 over the first tenth, from 0.9
            // up to 1.1 over the middle (0.5 gives 0.9 + 0.4 × 0.25 = 1.0), then from 1.1 back to
            // 1.0 over the last tenth, so the view ends at its normal size.
            private float easeScale(float scaleTime) {
                if (scaleTime < 0.1f) {
                    return 1 - scaleTime * 1.0f;
                } else if (scaleTime > 0.9f) {
                    return 1.1f - (scaleTime - 1 + 0.1f) * 1.0f;
                }

                return 0.9f + (scaleTime - 0.1f) * 0.2f / 0.8f;
            }
        });

        return valueAnimator;
    }

    /**
     * Called once from the two-argument constructor; it assigns the icon and label fields that
     * setSelected checks for null, placing the icon first and the label after a 5 dp gap.
     */
    private void initViews() {
        setBackgroundResource(R.drawable.bg_auto_enhance);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        icon = new ImageView(getContext());
        icon.setImageResource(R.drawable.selector_btn_engance);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(icon, new LayoutParams(DensityUtil.dp2px(18), DensityUtil.dp2px(18)));
        label = new TextView(getContext());
        label.setText(R.string.auto_enhance);
        label.setTextColor(0xffffffff);
        label.setTextSize(14);
        label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DensityUtil.dp2px(5);
        addView(label, layoutParams);
    }


    /**
     * Selected with the effect flag shows enhance_selected, selected alone shows enhanced, and
     * unselected shows auto_enhance.
     */
    public void setState(boolean selected, boolean showEnhanceWithEffect) {
        setSelected(selected);
        if (selected && showEnhanceWithEffect)  {
            this.label.setText(R.string.enhance_selected);
        } else if (selected) {
            this.label.setText(R.string.enhanced);
        } else {
            this.label.setText(R.string.auto_enhance);
        }
    }

    /**
     * Keeps both children's selected state in step with this view, so their selectors switch
     * together.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The null checks cover calls that arrive before initViews has created the children.
        if (icon != null) {
            icon.setSelected(selected);
        }

        if (label != null) {
            label.setSelected(selected);
            // Dark text when selected and white otherwise; this replaces the white set in
            // initViews.
            label.setTextColor(selected ? 0xFF443F42 : 0xFFFFFFFF);
        }
    }

    private AnimatorSet animatorSet;

    public AutoEnhanceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Cancels a running set first so two sets never drive the scale at once. It then plays two
     * pulses in sequence, the second delayed by 150 ms, about 750 ms in all.
     */
    public void playPulse() {
        if (null != animatorSet) {
            animatorSet.cancel();
            animatorSet = null;
        }
        ValueAnimator fast = createScaleAnimator();
        ValueAnimator fast2 = createScaleAnimator();
        fast2.setStartDelay(150);
        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(fast, fast2);
        animatorSet.start();
    }
}
