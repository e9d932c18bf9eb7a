/*
 * Adds a bidirectional seek bar to redact plates. setupViews finds it by the subclass's
 * getSeekBarId after the parent's setup, and hiding the panel makes it INVISIBLE rather than GONE.
 */
package com.welnolix.video.plate;

import android.view.View;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.video.activity.RedactActivity;

public abstract class SeekBarPlate extends BaseRedactPlate {
    BidirectionalSeekBar seekBar;

    public SeekBarPlate(RedactActivity activity) {
        super(activity);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        seekBar = (BidirectionalSeekBar) findView(getSeekBarId());
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        seekBar.setVisibility(View.INVISIBLE);
    }

    protected abstract int getSeekBarId();
}
