/*
 * Binds the four views the touch-up editor needs from the inflated layout, and clears them in
 * unbind after checking that the bindings have not already been released.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLFaceTouchView;
import com.welnolix.perfectme.view.texture.TouchUpTextureView;
import com.applovin.sdk.R;

public class GLTouchUpActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
    private GLTouchUpActivity target;

    @UiThread
    public GLTouchUpActivity_ViewBinding(GLTouchUpActivity target, View source) {
        super(target, source);
        this.target = target;
        // Each lookup fails fast if its id is missing from the layout.
        target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", TouchUpTextureView.class);
        target.touchView = Utils.findRequiredViewAsType(source, R.id.touch_view, "field 'touchView'", GLFaceTouchView.class);
        target.mSbWeight = Utils.findRequiredViewAsType(source, R.id.sb_weight, "field 'mSbWeight'", BidirectionalSeekBar.class);
        target.mRvEdit = Utils.findRequiredViewAsType(source, R.id.rv_edit, "field 'mRvEdit'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        GLTouchUpActivity target = this.target;
        // Calling unbind twice throws, because the target reference is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.textureView = null;
        target.touchView = null;
        target.mSbWeight = null;
        target.mRvEdit = null;

        super.unbind();
    }
}
