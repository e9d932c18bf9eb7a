/*
 * Fills the four bound view fields of FuncL3Plate from the inflated view tree and clears them
 * again on unbind.
 */
package com.welnolix.perfectme.editplate.plate;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.CoreRecyclerView;

public class FuncL3Plate_ViewBinding implements Unbinder {
  private FuncL3Plate target;

  @UiThread
  public FuncL3Plate_ViewBinding(FuncL3Plate target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent, and the typed lookups also throw if the view has
    // another class, so the layout must keep all four ids.
    target.bgView = Utils.findRequiredViewAsType(source, R.id.bg_view, "field 'bgView'", ImageView.class);
    target.rec = Utils.findRequiredViewAsType(source, R.id.rec, "field 'rec'", CoreRecyclerView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.padView = Utils.findRequiredView(source, R.id.pad_view, "field 'padView'");
  }

  @Override
  public void unbind() {
    FuncL3Plate target = this.target;
    // A second unbind throws, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bgView = null;
    target.rec = null;
    target.title = null;
    target.padView = null;
  }
}
