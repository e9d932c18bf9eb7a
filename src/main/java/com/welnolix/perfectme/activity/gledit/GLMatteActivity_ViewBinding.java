package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLMatteTouchView;
import com.welnolix.perfectme.view.texture.MatteTextureView;
import com.applovin.sdk.R;

/**
 * Binds the matte screen's views and click handlers onto the activity, and clears them again in
 * unbind.
 */
public class GLMatteActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
    private GLMatteActivity target;
    private View eraserView;
    private View paintView;

    @UiThread
    public GLMatteActivity_ViewBinding(final GLMatteActivity activity, View view) {
        super(activity, view);
        this.target = activity;
        activity.textureView = Utils.findRequiredViewAsType(view, R.id.texture_view, "field 'textureView'", MatteTextureView.class);
        activity.touchView = Utils.findRequiredViewAsType(view, 2131363373, "field 'touchView'", GLMatteTouchView.class);
        activity.seekBar = Utils.findRequiredViewAsType(view, 2131362940, "field 'seekBar'", BidirectionalSeekBar.class);
        activity.weightBar = Utils.findRequiredViewAsType(view, 2131363243, "field 'weightBar'", BidirectionalSeekBar.class);
        activity.mIvLeft = Utils.findRequiredViewAsType(view, 2131362440, "field 'mIvLeft'", ImageView.class);
        activity.mRlStrength = Utils.findRequiredView(view, 2131363034, "field 'mRlStrength'");
        // One view serves both the mLlEraser field and the clickEraser handler, so it is looked up
        // once and kept for unbind.
        View findRequiredView = Utils.findRequiredView(view, 2131362690, "field 'mLlEraser' and method 'clickEraser'");
        // Unlike the smooth screen, no cast is needed, because the field is a plain View.
        activity.mLlEraser = findRequiredView;
        this.eraserView = findRequiredView;
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                activity.clickEraser();
            }
        });
        View findRequiredView2 = Utils.findRequiredView(view, 2131362712, "method 'clickPaint'");
        this.paintView = findRequiredView2;
        findRequiredView2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                activity.clickPaint();
            }
        });
        // The list order is paint then eraser, so selectMenuItem(0) means paint and
        // selectMenuItem(1) means eraser.
        activity.menuList = Utils.listFilteringNull(Utils.findRequiredView(view, 2131362712, "field 'menuList'"), Utils.findRequiredView(view, 2131362690, "field 'menuList'"));
    }

    @Override
    public void unbind() {
        GLMatteActivity target = this.target;
        // A second unbind is an error, not a no-op.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.textureView = null;
        target.touchView = null;
        target.seekBar = null;
        target.weightBar = null;
        target.mIvLeft = null;
        target.mRlStrength = null;
        target.mLlEraser = null;
        target.menuList = null;
        // Click listeners are removed so the handlers stop referencing the activity.
        this.eraserView.setOnClickListener(null);
        this.eraserView = null;
        this.paintView.setOnClickListener(null);
        this.paintView = null;
        super.unbind();
    }
}
