/*
 * Bidirectional seek bar whose track is drawn with a RoundGradientDrawable. Construction resets
 * progress to zero and installs the drawable. setHSLColorParam later recolors the gradient.
 */
package com.welnolix.perfectme.tone;

import android.content.Context;
import android.util.AttributeSet;

import com.welnolix.perfectme.view.BidirectionalSeekBar;

import app.ui.slider.RoundGradientDrawable;

public class HSLSeekbar extends BidirectionalSeekBar {

    private RoundGradientDrawable hslDrawable;

    public HSLSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HSLSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, true);
    }

    private void initDrawable() {
        setProgress(0);
        hslDrawable = new RoundGradientDrawable();
        setDrawable(hslDrawable);
        setUseDrawable(true);
    }

    public void setHSLColorParam(int[] colorParam) {
        hslDrawable.setColors(colorParam);
        // Redraws the track so the new gradient colors show right away. hslDrawable exists only
        // after the constructor has run initDrawable.
        trackView.invalidate();
    }

    public HSLSeekbar(Context context, AttributeSet attrs, int defStyleAttr, boolean isSlideBezier) {
        super(context, attrs, defStyleAttr, isSlideBezier);
        initDrawable();
    }
}
