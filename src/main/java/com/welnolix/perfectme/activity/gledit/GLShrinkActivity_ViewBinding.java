/*
 * Copies eight views of the shrink-screen layout into a GLShrinkActivity's fields after the base
 * binding has run, and sets no click listeners. unbind nulls the same eight fields and then calls
 * the base unbind.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLShrinkTouchView;
import com.welnolix.perfectme.view.texture.ShrinkTextureView;
import com.applovin.sdk.R;

public class GLShrinkActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
    private GLShrinkActivity target;

    /**
     * Runs on the UI thread with the inflated root as source. Every lookup is typed and required,
     * so a missing id or a view of another class throws IllegalStateException naming the field.
     */
    @UiThread
    public GLShrinkActivity_ViewBinding(GLShrinkActivity target, View source) {
        super(target, source);

        this.target = target;

        target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", ShrinkTextureView.class);
        target.touchView = Utils.findRequiredViewAsType(source, R.id.touch_view, "field 'touchView'", GLShrinkTouchView.class);
        target.ivShrink = Utils.findRequiredViewAsType(source, R.id.iv_shrink, "field 'ivShrink'", ImageView.class);
        target.tvShrink = Utils.findRequiredViewAsType(source, R.id.tv_shrink, "field 'tvShrink'", TextView.class);
        target.ivNeck = Utils.findRequiredViewAsType(source, R.id.iv_neck, "field 'ivNeck'", ImageView.class);
        target.tvNeck = Utils.findRequiredViewAsType(source, R.id.tv_neck, "field 'tvNeck'", TextView.class);
        target.mSbScale = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSbScale'", BidirectionalSeekBar.class);
        // The height bar is looked up by a numeric id, the same one its @BindView annotation in
        // the activity uses.
        target.mSbHeight = Utils.findRequiredViewAsType(source, 2131363680, "field 'mSbHeight'", BidirectionalSeekBar.class);
    }

    @Override
    public void unbind() {
        // Reading and nulling target first makes a second unbind throw before any field is
        // touched.
        GLShrinkActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textureView = null;
        target.touchView = null;
        target.ivShrink = null;
        target.tvShrink = null;
        target.ivNeck = null;
        target.tvNeck = null;
        target.mSbScale = null;
        target.mSbHeight = null;

        super.unbind();
    }
}
