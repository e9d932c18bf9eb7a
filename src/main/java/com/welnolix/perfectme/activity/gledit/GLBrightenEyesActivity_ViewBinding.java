/*
 * Binds the activity's texture view, touch view and seek bar from the layout for ButterKnife,
 * after the base binding has bound its own fields, and clears them again in unbind.
 * findRequiredViewAsType throws an IllegalStateException when a view is missing or of another
 * type, naming the field from its description string.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.welnolix.perfectme.view.gltouch.GLBaseFaceTouchView;
import com.welnolix.perfectme.view.texture.BrightenEyesTextureView;
import com.applovin.sdk.R;

public class GLBrightenEyesActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
    private GLBrightenEyesActivity target;

    @UiThread
    public GLBrightenEyesActivity_ViewBinding(GLBrightenEyesActivity target, View source) {
        super(target, source);

        this.target = target;

        target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", BrightenEyesTextureView.class);
        target.touchView = Utils.findRequiredViewAsType(source, R.id.touch_view, "field 'touchView'", GLBaseFaceTouchView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, 2131363680, "field 'seekBar'", SeekBar.class);
    }

    @Override
    public void unbind() {
        GLBrightenEyesActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a second unbind call throw rather than clear the fields
        // twice.
        this.target = null;

        target.textureView = null;
        target.touchView = null;
        target.seekBar = null;

        // Base fields are released after this class's own.
        super.unbind();
    }
}
