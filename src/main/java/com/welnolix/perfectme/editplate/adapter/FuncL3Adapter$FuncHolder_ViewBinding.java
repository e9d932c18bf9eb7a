/*
 * Generated ButterKnife binder that fills the view fields of one FuncL3Adapter.FuncHolder from its
 * cell view, and clears them again on unbind. Constructing the binder does the whole binding, and
 * unbind can only be called once.
 */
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
 * Binds the six FuncHolder fields of a function cell; each lookup is required, so a cell layout
 * without one of the ids throws while binding.
 */
public class FuncL3Adapter$FuncHolder_ViewBinding implements Unbinder {
  private FuncL3Adapter.FuncHolder target;

  @UiThread
  public FuncL3Adapter$FuncHolder_ViewBinding(FuncL3Adapter.FuncHolder target, View source) {
    this.target = target;

    // Each lookup uses the quoted field name in the exception message when the id is missing or
    // the view has the wrong type.
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.func = Utils.findRequiredViewAsType(source, R.id.func, "field 'func'", TextView.class);
    target.used = Utils.findRequiredViewAsType(source, R.id.used, "field 'used'", ImageView.class);
    target.freeNow = Utils.findRequiredView(source, R.id.freeNow, "field 'freeNow'");
    target.newGroup = Utils.findRequiredView(source, R.id.newGroup, "field 'newGroup'");
    target.stateTag = Utils.findRequiredViewAsType(source, R.id.stateTag, "field 'stateTag'", FuncStateTagView.class);
  }

  @Override
  public void unbind() {
    FuncL3Adapter.FuncHolder target = this.target;
    // A second unbind throws, because the first one nulls the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img = null;
    target.func = null;
    target.used = null;
    target.freeNow = null;
    target.newGroup = null;
    target.stateTag = null;
  }
}
