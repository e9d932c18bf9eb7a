/*
 * Assigns CoreRetouchPlate's rec, titleBody, titleFace and underline from the source view by id.
 * The first three are cast to their field types and underline is taken as a plain View. unbind
 * nulls all four.
 */
package com.welnolix.perfectme.editplate.plate;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.TabRecyclerView;

public class CoreRetouchPlate_ViewBinding implements Unbinder {
  private CoreRetouchPlate target;

  @UiThread
  public CoreRetouchPlate_ViewBinding(CoreRetouchPlate target, View source) {
    this.target = target;

    target.rec = Utils.findRequiredViewAsType(source, R.id.rec, "field 'rec'", TabRecyclerView.class);
    target.titleBody = Utils.findRequiredViewAsType(source, R.id.title_body, "field 'titleBody'", TextView.class);
    target.titleFace = Utils.findRequiredViewAsType(source, R.id.title_face, "field 'titleFace'", TextView.class);
    target.underline = Utils.findRequiredView(source, R.id.underline, "field 'underline'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CoreRetouchPlate target = this.target;
    // The first unbind cleared target, so a second call throws instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rec = null;
    target.titleBody = null;
    target.titleFace = null;
    target.underline = null;
  }
}
