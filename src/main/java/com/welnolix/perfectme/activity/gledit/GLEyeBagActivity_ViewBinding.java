/*
 * Binds the eye-bag screen's texture, touch and slider views into the activity's fields after the
 * base bindings. unbind nulls these fields before the base class clears its own.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.welnolix.perfectme.view.gltouch.GLBaseFaceTouchView;
import com.welnolix.perfectme.view.texture.EyeBagTextureView;
import com.applovin.sdk.R;

public class GLEyeBagActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
    private GLEyeBagActivity activity;

    @UiThread
    public GLEyeBagActivity_ViewBinding(GLEyeBagActivity activity, View view) {
        super(activity, view);
        this.activity = activity;
        // Each lookup throws if the id is missing from the layout or the view has a different
        // class.
        activity.textureView = Utils.findRequiredViewAsType(view, R.id.texture_view, "field 'textureView'", EyeBagTextureView.class);
        activity.touchView = Utils.findRequiredViewAsType(view, R.id.touch_view, "field 'touchView'", GLBaseFaceTouchView.class);
        activity.seekBar = Utils.findRequiredViewAsType(view, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    }

    @Override
    public void unbind() {
        GLEyeBagActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so a second unbind throws instead of running again.
        this.activity = null;
        activity.textureView = null;
        activity.touchView = null;
        activity.seekBar = null;
        super.unbind();
    }
}
