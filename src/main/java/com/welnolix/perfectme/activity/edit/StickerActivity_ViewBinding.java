/*
 * Binds a StickerActivity to views found under a given root view. The constructor looks up each
 * required view by id, casts it to the field's type and stores it on the activity. It also
 * attaches debounced click listeners that forward to the activity's reset, help and back handlers.
 * The three clickable views are kept in fields so that unbind can detach their listeners later.
 * unbind nulls the activity's view fields and those listeners and can run only once: a second call
 * finds target already null and throws.
 */
package com.welnolix.perfectme.activity.edit;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;

public class StickerActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared first thing in unbind, so a null value marks these
     * bindings as already released.
     */
    private StickerActivity target;

    /**
     * Kept only so that unbind can remove the click listener it set; the help and back views
     * likewise have no field on the activity.
     */
    private View viewReset;

    private View viewHelp;

    private View viewFuncBack;

    @UiThread
    public StickerActivity_ViewBinding(final StickerActivity stickerActivity, View view) {
        this.target = stickerActivity;
        // A missing id or a view of another type makes this lookup fail at once, and the quoted
        // text names the field in that error.
        stickerActivity.mIvOrigin = Utils.findRequiredViewAsType(view, R.id.iv_origin, "field 'mIvOrigin'", ImageView.class);
        stickerActivity.mRvMenu = Utils.findRequiredViewAsType(view, R.id.rv_menu, "field 'mRvMenu'", RecyclerView.class);
        stickerActivity.mSbGradient = Utils.findRequiredViewAsType(view, R.id.sb_gradient, "field 'mSbGradient'", BidirectionalSeekBar.class);
        stickerActivity.mIvIconLeft = Utils.findRequiredViewAsType(view, R.id.iv_icon_left, "field 'mIvIconLeft'", ImageView.class);
        // iv_reset is both a field and a click target, so it is looked up once as a plain View,
        // cast for the field, and kept uncast for unbind.
        View resetView = Utils.findRequiredView(view, R.id.iv_reset, "field 'ivReset' and method 'onClickReset'");
        stickerActivity.ivReset = Utils.castView(resetView, R.id.iv_reset, "field 'ivReset'", ImageView.class);
        this.viewReset = resetView;
        // The debouncing listener turns a burst of rapid taps into a single onClickReset call
        // instead of several.
        resetView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                stickerActivity.onClickReset();
            }
        });
        // reset and eraserLine are stored as plain View, so no cast or type check is done for
        // them.
        stickerActivity.reset = Utils.findRequiredView(view, R.id.reset, "field 'reset'");
        stickerActivity.guideline1 = Utils.findRequiredViewAsType(view, R.id.guideline1, "field 'guideline1'", Guideline.class);
        stickerActivity.guideline2 = Utils.findRequiredViewAsType(view, R.id.guideline2, "field 'guideline2'", Guideline.class);
        stickerActivity.guideline3 = Utils.findRequiredViewAsType(view, R.id.guideline3, "field 'guideline3'", Guideline.class);
        stickerActivity.guideline4 = Utils.findRequiredViewAsType(view, R.id.guideline4, "field 'guideline4'", Guideline.class);
        stickerActivity.eraserLine = Utils.findRequiredView(view, R.id.eraser_line, "field 'eraserLine'");
        // btn_help is bound only for its click; the activity gets no field for it.
        View helpView = Utils.findRequiredView(view, R.id.btn_help, "method 'clickHelp'");
        this.viewHelp = helpView;
        helpView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                stickerActivity.clickHelp();
            }
        });
        View funcBackView = Utils.findRequiredView(view, R.id.btn_back, "method 'onClickFuncBack'");
        this.viewFuncBack = funcBackView;
        funcBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                stickerActivity.onClickFuncBack();
            }
        });
    }

    @Override 
    @CallSuper
    public void unbind() {
        StickerActivity stickerActivity = this.target;
        if (stickerActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Target is cleared before anything else, so any later call to unbind hits the guard
        // above.
        this.target = null;
        stickerActivity.mIvOrigin = null;
        stickerActivity.mRvMenu = null;
        stickerActivity.mSbGradient = null;
        stickerActivity.mIvIconLeft = null;
        stickerActivity.ivReset = null;
        stickerActivity.reset = null;
        stickerActivity.guideline1 = null;
        stickerActivity.guideline2 = null;
        stickerActivity.guideline3 = null;
        stickerActivity.guideline4 = null;
        stickerActivity.eraserLine = null;
        // The listeners are removed because each anonymous listener holds the activity and would
        // otherwise outlive the binding.
        this.viewReset.setOnClickListener(null);
        this.viewReset = null;
        this.viewHelp.setOnClickListener(null);
        this.viewHelp = null;
        this.viewFuncBack.setOnClickListener(null);
        this.viewFuncBack = null;
    }
}
