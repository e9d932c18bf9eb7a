/*
 * Binds the teeth editor's views and click handlers from the inflated layout, and releases them
 * again in unbind. The eraser row is bound both as a field and as a click target. The paint row is
 * only a click target plus a menuList entry.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLBaseEraseTouchView;
import com.welnolix.perfectme.view.texture.TeethTextureView;
import com.applovin.sdk.R;

public class GLTeethActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
    private GLTeethActivity target;
    private View eraserView;
    private View paintView;

    @UiThread
    public GLTeethActivity_ViewBinding(GLTeethActivity target, View source) {
        super(target, source);

        this.target = target;

        target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", TeethTextureView.class);
        target.touchView = Utils.findRequiredViewAsType(source, R.id.touch_view, "field 'touchView'", GLBaseEraseTouchView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", BidirectionalSeekBar.class);
        View temp = Utils.findRequiredView(source, R.id.ll_eraser, "field 'mLlEraser' and method 'clickEraser'");
        target.mLlEraser = temp;
        // The eraser view is kept so that unbind can detach its click listener.
        eraserView = temp;
        // ButterKnife's debouncing listener drops rapid repeat clicks before calling clickEraser.
        temp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.clickEraser();
            }
        });

        target.ivWeightIcon = Utils.findRequiredViewAsType(source, R.id.iv_weight_icon, "field 'ivWeightIcon'", ImageView.class);
        target.strengthBar = Utils.findRequiredViewAsType(source, R.id.strength_bar, "field 'strengthBar'", BidirectionalSeekBar.class);
        target.rlStrength = Utils.findRequiredView(source, R.id.rl_strength, "field 'rlStrength'");

        temp = Utils.findRequiredView(source, R.id.ll_paint, "method 'clickPaint'");
        paintView = temp;
        temp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.clickPaint();
            }
        });

        // List order is paint, then eraser, which is the index convention setSelectedMenu relies
        // on.
        target.menuList = Utils.listFilteringNull(Utils.findRequiredView(source, R.id.ll_paint, "field 'menuList'"),
                Utils.findRequiredView(source, R.id.ll_eraser, "field 'menuList'"));
    }

    @Override
    public void unbind() {
        GLTeethActivity target = this.target;
        // A second unbind throws, since the target reference is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.textureView = null;
        target.touchView = null;
        target.seekBar = null;
        target.mLlEraser = null;
        target.ivWeightIcon = null;
        target.strengthBar = null;
        target.rlStrength = null;
        target.menuList = null;

        // Listeners are removed before the view references are dropped so that the views no longer
        // call into the activity.
        this.eraserView.setOnClickListener(null);
        this.eraserView = null;

        this.paintView.setOnClickListener(null);
        this.paintView = null;

        // The parent binding is released last, after this class's own fields.
        super.unbind();
    }
}
