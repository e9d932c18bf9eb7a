/*
 * Extends the shared GL edit binding for GLAutoBeautyActivity. The superclass constructor binds
 * the base views first. This constructor then fills the texture, touch, seek bar, list and
 * enhance-view fields and hooks the help button to clickHelp through a debounced listener. unbind
 * undoes this in reverse: it clears its own fields and listener, then calls the superclass so the
 * base bindings are released too. Calling unbind twice throws.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.AutoEnhanceView;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLFaceTouchView;
import com.welnolix.perfectme.view.texture.AutoBeautyTextureView;

public class GLAutoBeautyActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
    private GLAutoBeautyActivity target;

    private View viewHelp;

    @UiThread
    public GLAutoBeautyActivity_ViewBinding(final GLAutoBeautyActivity target, View view) {
        // The base bindings must exist before this subclass adds its own on top of them.
        super(target, view);
        this.target = target;
        target.textureView = Utils.findRequiredViewAsType(view, R.id.texture_view, "field 'textureView'", AutoBeautyTextureView.class);
        target.touchView = Utils.findRequiredViewAsType(view, R.id.touch_view, "field 'touchView'", GLFaceTouchView.class);
        target.mSbWeight = Utils.findRequiredViewAsType(view, R.id.sb_weight, "field 'mSbWeight'", BidirectionalSeekBar.class);
        target.mRvAutoBeauty = Utils.findRequiredViewAsType(view, R.id.rv_auto_beauty, "field 'mRvAutoBeauty'", RecyclerView.class);
        target.autoEnhanceView = Utils.findRequiredViewAsType(view, R.id.enhanceView, "field 'autoEnhanceView'", AutoEnhanceView.class);
        // The help view is stored only so that unbind can detach its listener.
        View helpView = Utils.findRequiredView(view, R.id.btn_help, "method 'clickHelp'");
        this.viewHelp = helpView;
        helpView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.clickHelp();
            }
        });
    }

    @Override
    public void unbind() {
        GLAutoBeautyActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Nulling target first makes a repeated unbind hit the guard above.
            this.target = null;
            target.textureView = null;
            target.touchView = null;
            target.mSbWeight = null;
            target.mRvAutoBeauty = null;
            target.autoEnhanceView = null;
            this.viewHelp.setOnClickListener(null);
            this.viewHelp = null;
            // The superclass is unbound last, after this level's fields; it has its own target and
            // its own guard.
            super.unbind();
        }
    }
}
