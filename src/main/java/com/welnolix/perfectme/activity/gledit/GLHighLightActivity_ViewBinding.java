/*
 * Connects a highlight screen's layout to its activity fields and to the paint and eraser click
 * handlers, and detaches them on unbind. Each view is found by id in the given root. The eraser
 * and paint rows get debounced click listeners and are kept here so unbind can remove those
 * listeners. unbind clears every field it set, then the base binding, and throws if called again.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLHighLightTouchView;
import com.welnolix.perfectme.view.texture.HighLightTextureView;
import com.applovin.sdk.R;

public class GLHighLightActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
    private GLHighLightActivity target;
    private View eraserView;
    private View paintView;

    @UiThread
    public GLHighLightActivity_ViewBinding(final GLHighLightActivity activity, View view) {
        super(activity, view);
        this.target = activity;
        // A missing id or wrongly typed view throws IllegalStateException naming the quoted field,
        // so the layout must contain every one of these views.
        activity.textureView = Utils.findRequiredViewAsType(view, R.id.texture_view, "field 'textureView'", HighLightTextureView.class);
        activity.touchView = Utils.findRequiredViewAsType(view, R.id.gedit_touch_view, "field 'touchView'", GLHighLightTouchView.class);
        activity.seekBar = Utils.findRequiredViewAsType(view, 2131362940, "field 'seekBar'", BidirectionalSeekBar.class);
        activity.weightBar = Utils.findRequiredViewAsType(view, R.id.weight_bar_highlight, "field 'weightBar'", BidirectionalSeekBar.class);
        activity.mIvLeft = Utils.findRequiredViewAsType(view, R.id.iv_seekbar_icon, "field 'mIvLeft'", ImageView.class);
        // The eraser row is both the mLlEraser field and the clickEraser target, so one lookup
        // serves both.
        View eraser = Utils.findRequiredView(view, 2131362690, "field 'mLlEraser' and method 'clickEraser'");
        activity.mLlEraser = eraser;
        this.eraserView = eraser;
        eraser.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.clickEraser();
            }
        });
        activity.mRlStrength = Utils.findRequiredView(view, R.id.rl_strength, "field 'mRlStrength'");
        View paint = Utils.findRequiredView(view, 2131362712, "method 'clickPaint'");
        this.paintView = paint;
        paint.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.clickPaint();
            }
        });
        // The order paint then eraser gives menuList indices 0 and 1, matching the indices
        // clickPaint and clickEraser pass to selectMenu.
        activity.menuList = Utils.listFilteringNull(Utils.findRequiredView(view, 2131362712, "field 'menuList'"), Utils.findRequiredView(view, 2131362690, "field 'menuList'"));
    }

    @Override
    public void unbind() {
        GLHighLightActivity activity = this.target;
        // A null target marks an earlier unbind and leads to the exception below.
        if (activity != null) {
            this.target = null;
            activity.textureView = null;
            activity.touchView = null;
            activity.seekBar = null;
            activity.weightBar = null;
            activity.mIvLeft = null;
            activity.mLlEraser = null;
            activity.mRlStrength = null;
            activity.menuList = null;
            // Each listener is removed before its reference is dropped, since the listeners
            // capture the activity.
            this.eraserView.setOnClickListener(null);
            this.eraserView = null;
            this.paintView.setOnClickListener(null);
            this.paintView = null;
            super.unbind();
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
