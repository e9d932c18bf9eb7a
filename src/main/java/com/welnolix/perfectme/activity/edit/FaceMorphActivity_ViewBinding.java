/*
 * Binds the template list and the add control of FaceMorphActivity to their views by id;
 * ButterKnife.bind in that activity finds this class by its name. unbind nulls both fields and
 * throws IllegalStateException if called a second time.
 */
package com.welnolix.perfectme.activity.edit;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;

public class FaceMorphActivity_ViewBinding implements Unbinder {

    private FaceMorphActivity target;


    @UiThread
    public FaceMorphActivity_ViewBinding(FaceMorphActivity target, View source) {
        this.target = target;
        target.mRvMorph = Utils.findRequiredViewAsType(source, R.id.rv_morph, "field 'mRvMorph'", RecyclerView.class);
        target.mIvAddMorph = Utils.findRequiredViewAsType(source, R.id.iv_add_morph, "field 'mIvAddMorph'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FaceMorphActivity target = this.target;
        // A null target means unbind already ran for this binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRvMorph = null;
        target.mIvAddMorph = null;

    }
}
