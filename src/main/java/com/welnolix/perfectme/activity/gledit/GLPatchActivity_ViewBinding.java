/*
 * Binds GLPatchActivity's touch view, texture view and three sliders from the layout, and routes
 * clicks on the apply control to clickApply through a debounced listener. unbind nulls those
 * fields and detaches the listener, then calls the parent binding's unbind. Calling unbind a
 * second time throws IllegalStateException.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLPatchTouchView;
import com.welnolix.perfectme.view.texture.PatchTextureView;
import com.applovin.sdk.R;

public class GLPatchActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
    private GLPatchActivity target;
    /**
     * Held only so unbind can remove its click listener. The activity keeps no field for this
     * view.
     */
    private View applyView;

    @UiThread
    public GLPatchActivity_ViewBinding(final GLPatchActivity activity, View view) {
        // The parent binding runs first, so the base-class fields are set before the
        // patch-specific ones.
        super(activity, view);
        this.target = activity;
        activity.touchView = Utils.findRequiredViewAsType(view, 2131363373, "field 'touchView'", GLPatchTouchView.class);
        activity.textureView = Utils.findRequiredViewAsType(view, R.id.texture_view, "field 'textureView'", PatchTextureView.class);
        activity.mSbCircle = Utils.findRequiredViewAsType(view, 2131363119, "field 'mSbCircle'", BidirectionalSeekBar.class);
        activity.mSbGradient = Utils.findRequiredViewAsType(view, 2131363123, "field 'mSbGradient'", BidirectionalSeekBar.class);
        activity.mSbOpacity = Utils.findRequiredViewAsType(view, 2131363126, "field 'mSbOpacity'", BidirectionalSeekBar.class);
        // The apply control is looked up only to attach the click handler. The lookup fails if the
        // id is missing from the layout.
        View findRequiredView = Utils.findRequiredView(view, 2131363411, "method 'clickApply'");
        this.applyView = findRequiredView;
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                activity.clickApply();
            }
        });
    }

    @Override
    public void unbind() {
        GLPatchActivity target = this.target;
        if (target == null) {
            // A repeated unbind throws here instead of touching the already-cleared applyView.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.touchView = null;
        target.textureView = null;
        target.mSbCircle = null;
        target.mSbGradient = null;
        target.mSbOpacity = null;
        // The listener captures the activity, so it is detached before the view reference is
        // dropped.
        this.applyView.setOnClickListener(null);
        this.applyView = null;
        super.unbind();
    }
}
