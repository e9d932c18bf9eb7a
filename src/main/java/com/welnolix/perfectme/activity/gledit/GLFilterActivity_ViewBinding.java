/*
 * Fills GLFilterActivity's seven view fields from its layout after the base binding sets its own,
 * and each lookup requires a view of the given type under its id. unbind nulls the same fields and
 * then lets the base class clear its own.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLFilterTouchView;
import com.welnolix.perfectme.view.texture.FilterTextureView;

public class GLFilterActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
    private GLFilterActivity target;

    @UiThread
    public GLFilterActivity_ViewBinding(GLFilterActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mRvMenu = Utils.findRequiredViewAsType(source, R.id.mRvMenu, "field 'mRvMenu'", RecyclerView.class);
        target.mRvFilter = Utils.findRequiredViewAsType(source, R.id.mRvFilter, "field 'mRvFilter'", RecyclerView.class);
        target.touchView = Utils.findRequiredViewAsType(source, R.id.touchView, "field 'touchView'", GLFilterTouchView.class);
        target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", FilterTextureView.class);
        target.tvDebugExport = Utils.findRequiredViewAsType(source, R.id.tv_debug_export, "field 'tvDebugExport'", TextView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekBar'", BidirectionalSeekBar.class);
        target.iconLeft = Utils.findRequiredViewAsType(source, R.id.icon_left, "field 'iconLeft'", ImageView.class);
    }

    @Override
    public void unbind() {
        GLFilterActivity target = this.target;

        // A second unbind fails at once, since target was nulled by the first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRvMenu = null;
        target.mRvFilter = null;
        target.touchView = null;
        target.textureView = null;
        target.tvDebugExport = null;
        target.seekBar = null;
        target.iconLeft = null;

        super.unbind();
    }
}
