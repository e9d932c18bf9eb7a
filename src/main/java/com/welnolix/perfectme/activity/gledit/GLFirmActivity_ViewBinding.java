/*
 * Binds the firm-editing activity's fields and click handlers to views inside a given root view,
 * on top of the base edit binding. The constructor looks up each view, failing if a required one
 * is absent, and routes clicks on the eraser and paint views to clickEraser and clickPaint. unbind
 * reverses this: it nulls the activity's fields, detaches both listeners and then unbinds the
 * base.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLFirmTouchView;
import com.welnolix.perfectme.view.texture.FirmTextureView;
import com.applovin.sdk.R;

public class GLFirmActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
    /**
     * Cleared by unbind; a null target marks the binding as already released.
     */
    private GLFirmActivity target;
    /**
     * Kept so unbind can detach the click listener; it is the same view as target.mLlEraser.
     */
    private View eraserView;
    private View paintView;
    @UiThread
    public GLFirmActivity_ViewBinding(final GLFirmActivity target, View source) {
        super(target, source);
        this.target = target;
        View view;
        target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", FirmTextureView.class);
        target.touchView = Utils.findRequiredViewAsType(source, R.id.touch_view, "field 'touchView'", GLFirmTouchView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", BidirectionalSeekBar.class);
        target.weightBar = Utils.findRequiredViewAsType(source, R.id.weight_bar, "field 'weightBar'", BidirectionalSeekBar.class);
        target.mIvLeft = Utils.findRequiredViewAsType(source, R.id.iv_strength_left, "field 'mIvLeft'", ImageView.class);
        // One lookup serves both the mLlEraser field and the eraser click handler.
        view = Utils.findRequiredView(source, R.id.iv_eraser, "field 'mLlEraser' and method 'clickEraser'");
        target.mLlEraser = view;
        eraserView = view;
        // The debouncing listener drops clicks that arrive too soon after the previous one.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickEraser();
            }
        });
        target.mRlStrength = Utils.findRequiredView(source, R.id.rl_strength, "field 'mRlStrength'");
        view = Utils.findRequiredView(source, R.id.iv_paint, "method 'clickPaint'");
        paintView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickPaint();
            }
        });
        // Paint and eraser views are looked up again here, and this argument order is what
        // selectMenu's indices rely on.
        target.menuList = Utils.listFilteringNull(Utils.findRequiredView(source, R.id.iv_paint, "field 'menuList'"), Utils.findRequiredView(source, R.id.iv_eraser, "field 'menuList'"));
    }

    @Override
    public void unbind() {
        GLFirmActivity target = this.target;
        // A second unbind throws instead of nulling the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.textureView = null;
        target.touchView = null;
        target.seekBar = null;
        target.weightBar = null;
        target.mIvLeft = null;
        target.mLlEraser = null;
        target.mRlStrength = null;
        target.menuList = null;
        eraserView.setOnClickListener(null);
        this.eraserView = null;
        paintView.setOnClickListener(null);
        this.paintView = null;
        super.unbind();
    }
}
