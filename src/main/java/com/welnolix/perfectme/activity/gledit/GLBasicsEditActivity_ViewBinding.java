/*
 * Binds the four top-bar image views (cancel, done, undo, redo) of a GLBasicsEditActivity from its
 * inflated layout, and unbind clears those fields again; a second unbind throws.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;

/**
 * Binds the top bar views shared by the GL editor screens; a layout without one leaves it null.
 */
public class GLBasicsEditActivity_ViewBinding implements Unbinder {
    private GLBasicsEditActivity target;

    @UiThread
    public GLBasicsEditActivity_ViewBinding(GLBasicsEditActivity target, View source) {
        this.target = target;

        // These are optional lookups: an id missing from the layout yields null instead of an
        // exception, so the activity has to null-check these fields.
        target.mIvCancel = Utils.findOptionalViewAsType(source, R.id.iv_cancel, "field 'mIvCancel'", ImageView.class);
        target.mIvDone = Utils.findOptionalViewAsType(source, R.id.iv_done, "field 'mIvDone'", ImageView.class);
        target.mIvUndo = Utils.findOptionalViewAsType(source, R.id.iv_undo, "field 'mIvUndo'", ImageView.class);
        target.mIvRedo = Utils.findOptionalViewAsType(source, R.id.iv_redo, "field 'mIvRedo'", ImageView.class);
    }

    @Override
    public void unbind() {
        GLBasicsEditActivity target = this.target;
        // The target reference doubles as the bound flag; it is cleared before the fields so that
        // a repeated unbind fails fast.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mIvCancel = null;
        target.mIvDone = null;
        target.mIvUndo = null;
        target.mIvRedo = null;
    }
}
