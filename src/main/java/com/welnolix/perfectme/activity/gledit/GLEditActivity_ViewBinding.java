/*
 * Binds GLEditActivity's texture view, touch view, both bidirectional seek bars and the edit
 * RecyclerView from the layout after the base binding runs, and nulls them again in unbind.
 * findRequiredViewAsType throws an IllegalStateException if a view is missing or has a different
 * type, using the quoted field name in its message.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLBaseTouchView;
import com.welnolix.perfectme.view.texture.EditTextureView;
import com.applovin.sdk.R;

public class GLEditActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
    private GLEditActivity target;

    @UiThread
    public GLEditActivity_ViewBinding(GLEditActivity target, View source) {
        super(target, source);

        this.target = target;

        target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", EditTextureView.class);
        target.touchView = Utils.findRequiredViewAsType(source, R.id.touch_view, "field 'touchView'", GLBaseTouchView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, 2131363159, "field 'seekBar'", BidirectionalSeekBar.class);
        target.mySeekBar = Utils.findRequiredViewAsType(source, R.id.my_seek_bar, "field 'mySeekBar'", BidirectionalSeekBar.class);
        target.mRvEdit = Utils.findRequiredViewAsType(source, R.id.rv_edit, "field 'mRvEdit'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        GLEditActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Target is cleared first, so calling unbind a second time throws instead of repeating the
        // cleanup.
        this.target = null;

        target.textureView = null;
        target.touchView = null;
        target.seekBar = null;
        target.mySeekBar = null;
        target.mRvEdit = null;

        // The base binding releases its own fields last, after this class's five are nulled.
        super.unbind();
    }
}
