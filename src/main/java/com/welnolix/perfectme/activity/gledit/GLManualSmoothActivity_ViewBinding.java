/*
 * Connects a GLManualSmoothActivity to its inflated layout. The constructor finds each required
 * view by id and stores it in the activity's fields. It attaches debounced click listeners that
 * call clickEraser and clickPaint, and builds menuList from the paint and eraser views. unbind
 * undoes all of this by nulling every field and listener. Each binding can be unbound only once.
 * The parent binding handles its own views, running first when binding and last when unbinding.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLManualSmoothTouchView;
import com.welnolix.perfectme.view.texture.ManualSmoothTextureView;
import com.applovin.sdk.R;

public class GLManualSmoothActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
    /**
     * Cleared by unbind, so a null value here marks the binding as already spent.
     */
    private GLManualSmoothActivity target;
    private View eraserView;
    private View paintView;

    @UiThread
    public GLManualSmoothActivity_ViewBinding(final GLManualSmoothActivity activity, View view) {
        // The parent binding runs first, so the base-class fields are set before this subclass's
        // fields.
        super(activity, view);
        this.target = activity;
        activity.textureView = Utils.findRequiredViewAsType(view, R.id.texture_view, "field 'textureView'", ManualSmoothTextureView.class);
        activity.touchView = Utils.findRequiredViewAsType(view, 2131363373, "field 'touchView'", GLManualSmoothTouchView.class);
        activity.seekBar = Utils.findRequiredViewAsType(view, 2131362940, "field 'seekBar'", BidirectionalSeekBar.class);
        activity.weightBar = Utils.findRequiredViewAsType(view, 2131363243, "field 'weightBar'", BidirectionalSeekBar.class);
        activity.mIvLeft = Utils.findRequiredViewAsType(view, 2131362440, "field 'mIvLeft'", ImageView.class);
        activity.mRlStrength = Utils.findRequiredView(view, 2131363034, "field 'mRlStrength'");
        // One lookup serves both the mLlEraser field and the eraser click target. The description
        // string names both uses for the error raised if the id is missing.
        View findRequiredView = Utils.findRequiredView(view, 2131362690, "field 'mLlEraser' and method 'clickEraser'");
        // castView checks that the eraser view really is a RelativeLayout before storing it in the
        // field.
        activity.mLlEraser = Utils.castView(findRequiredView, 2131362690, "field 'mLlEraser'", RelativeLayout.class);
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
        // The paint view comes first and the eraser view second, so list index 0 is paint and
        // index 1 is eraser.
        activity.menuList = Utils.listFilteringNull(Utils.findRequiredView(view, 2131362712, "field 'menuList'"), Utils.findRequiredView(view, 2131362690, "field 'menuList'"));
    }

    @Override
    public void unbind() {
        GLManualSmoothActivity target = this.target;
        // A second unbind call throws here instead of dereferencing listener views that were
        // already cleared.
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
        // The anonymous listeners capture the activity, so they are detached before the view
        // references are dropped.
        this.eraserView.setOnClickListener(null);
        this.eraserView = null;
        this.paintView.setOnClickListener(null);
        this.paintView = null;
        // The parent's unbind runs last, after this subclass has cleared its own fields.
        super.unbind();
    }
}
