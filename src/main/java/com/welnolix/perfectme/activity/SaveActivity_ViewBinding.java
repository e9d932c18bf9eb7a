/*
 * Binds SaveActivity's three ButterKnife fields to views found in a source view, and clears them
 * again on unbind. The constructor fails through Utils if the root, list or ad view is missing. A
 * second unbind throws IllegalStateException.
 */
package com.welnolix.perfectme.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;

public class SaveActivity_ViewBinding implements Unbinder {
    private SaveActivity target;

    @UiThread
    public SaveActivity_ViewBinding(SaveActivity target, View source) {
        this.target = target;

        target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", ViewGroup.class);
        target.rvSave = Utils.findRequiredViewAsType(source, R.id.rv_save, "field 'rvSave'", RecyclerView.class);
        target.rlAd = Utils.findRequiredViewAsType(source, R.id.rl_ad, "field 'rlAd'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SaveActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target before clearing the fields makes any repeated unbind fail at the check
        // above.
        this.target = null;

        target.rootView = null;
        target.rvSave = null;
        target.rlAd = null;
    }
}
