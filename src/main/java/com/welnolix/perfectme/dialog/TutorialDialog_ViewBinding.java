/*
 * Connects a TutorialDialog to its layout. The caption, video, spinner and placeholder views are
 * stored into the dialog's fields. The ok and main views get debounced click listeners that call
 * clickOk and clickMain, and the card view gets a plain touch listener that calls onTouchCard.
 * unbind clears the four fields and all three listeners and may run only once.
 */
package com.welnolix.perfectme.dialog;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.view.NetImageView;
import com.welnolix.perfectme.view.loading.CircleLoadingView;
import com.welnolix.video.view.video.VideoTextureView;
import com.weltetec.moledetect.R;

public class TutorialDialog_ViewBinding implements Unbinder {

    /**
     * SuppressLint silences the ClickableViewAccessibility lint warning that the touch listener
     * below raises.
     */
    @UiThread
    @SuppressLint("ClickableViewAccessibility")
    public TutorialDialog_ViewBinding(final TutorialDialog target, View source) {
        this.target = target;

        // Each lookup is required, and a missing id or wrong view type throws here. The dialog's
        // onCreate reads these fields right after bind, so they must be set first.
        target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
        target.mVvGuide = Utils.findRequiredViewAsType(source, R.id.vv_guide, "field 'mVvGuide'", VideoTextureView.class);
        target.circleLoading = Utils.findRequiredViewAsType(source, R.id.circle_loading, "field 'circleLoading'", CircleLoadingView.class);
        target.viewPlaceHolder = Utils.findRequiredViewAsType(source, R.id.view_place_holder, "field 'viewPlaceHolder'", NetImageView.class);
        okView = Utils.findRequiredView(source, R.id.tv_ok, "method 'clickOk'");
        okView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickOk();
            }
        });
        mainView = Utils.findRequiredView(source, R.id.layout_main, "method 'clickMain'");
        mainView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickMain();
            }
        });
        // The touch listener isn't debounced, and its return value comes straight from
        // onTouchCard, which decides whether the touch is consumed.
        cardView = Utils.findRequiredView(source, R.id.layout_card, "method 'onTouchCard'");
        cardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouchCard();
            }
        });
    }

    /**
     * Nulling target first makes a second call throw. The four dialog fields are then cleared, and
     * all three listeners are removed so the views no longer reference the dialog.
     */
    @CallSuper
    @Override
    public void unbind() {
        TutorialDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvContent = null;
        target.mVvGuide = null;
        target.circleLoading = null;
        target.viewPlaceHolder = null;

        okView.setOnClickListener(null);
        okView = null;
        mainView.setOnClickListener(null);
        mainView = null;
        cardView.setOnTouchListener(null);
        cardView = null;
    }

    /**
     * Nulled by unbind; a null value marks the binding as already cleared.
     */
    private TutorialDialog target;

    private View okView;

    private View mainView;

    private View cardView;
}
