/*
 * Copies eight views of the retouch-screen layout into fields of a GLRetouchActivity after the
 * base binding has run, and sets no click listeners. unbind clears those same fields and then
 * calls the base unbind; a second call throws because target is already null.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLFaceTouchView;
import com.welnolix.perfectme.view.texture.RetouchTextureView;
import com.welnolix.photo.view.SpeedRecyclerView;
import com.welnolix.video.view.HalfFaceModeView;
import com.applovin.sdk.R;

public class GLRetouchActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
    private GLRetouchActivity target;

    /**
     * Each lookup throws IllegalStateException naming the field when the id is absent from source
     * or, for the typed lookups, when the view has another class. rlHalfFace is taken as a plain
     * View with no type check.
     */
    @UiThread
    public GLRetouchActivity_ViewBinding(GLRetouchActivity target, View source) {
        super(target, source);

        this.target = target;

        target.touchView = Utils.findRequiredViewAsType(source, R.id.touch_view, "field 'touchView'", GLFaceTouchView.class);
        target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", RetouchTextureView.class);
        target.mySeekBar = Utils.findRequiredViewAsType(source, R.id.my_seek_bar, "field 'mySeekBar'", BidirectionalSeekBar.class);
        target.mRvMenu = Utils.findRequiredViewAsType(source, R.id.rv_menu, "field 'mRvMenu'", RecyclerView.class);
        target.mRvItemMenu = Utils.findRequiredViewAsType(source, R.id.rv_item_menu, "field 'mRvItemMenu'", SpeedRecyclerView.class);
        target.ivHalfFace = Utils.findRequiredViewAsType(source, R.id.iv_half_face, "field 'ivHalfFace'", ImageView.class);
        target.halfFaceModeView = Utils.findRequiredViewAsType(source, R.id.halfFaceModeView, "field 'halfFaceModeView'", HalfFaceModeView.class);
        target.rlHalfFace = Utils.findRequiredView(source, R.id.rl_half_face, "field 'rlHalfFace'");
    }

    @Override
    public void unbind() {
        // The field is read into a local and nulled first, so a repeated unbind hits the null
        // check and throws instead of clearing twice.
        GLRetouchActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.touchView = null;
        target.textureView = null;
        target.mySeekBar = null;
        target.mRvMenu = null;
        target.mRvItemMenu = null;
        target.ivHalfFace = null;
        target.halfFaceModeView = null;
        target.rlHalfFace = null;

        // Runs after this class's fields are cleared, letting the base binding release its own
        // views.
        super.unbind();
    }
}
