package com.welnolix.perfectme.editplate.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.FuncStateTagView;

/**
 * Fills FuncHolder's view fields from the inflated item view.
 */
public class FuncL3Adapter$FuncHolder_ViewBinding implements Unbinder {
    private FuncL3Adapter.FuncHolder target;

    @UiThread
    public FuncL3Adapter$FuncHolder_ViewBinding(FuncL3Adapter.FuncHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or has another type, so every cell layout must
        // contain all six views.
        target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
        target.func = Utils.findRequiredViewAsType(source, R.id.func, "field 'func'", TextView.class);
        target.stateTag = Utils.findRequiredViewAsType(source, R.id.stateTag, "field 'stateTag'", FuncStateTagView.class);
        target.used = Utils.findRequiredViewAsType(source, R.id.used, "field 'used'", ImageView.class);
        target.freeNow = Utils.findRequiredView(source, R.id.freeNow, "field 'freeNow'");
        target.newGroup = Utils.findRequiredView(source, R.id.newGroup, "field 'newGroup'");
    }

    @Override
    public void unbind() {
        FuncL3Adapter.FuncHolder target = this.target;
        // A second unbind throws. The holder's fields are nulled afterwards.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.img = null;
        target.func = null;
        target.stateTag = null;
        target.used = null;
        target.freeNow = null;
        target.newGroup = null;
    }
}
