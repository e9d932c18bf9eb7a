/*
 * Binds the title and content text views of a RestorePurchaseAdapter.ViewHolder from its item
 * view, and clears them again on unbind. The constructor looks up each view by id, and the lookup
 * fails if the view is missing or is not a TextView. unbind() nulls both fields.
 */
package com.welnolix.perfectme.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;

public class RestorePurchaseAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RestorePurchaseAdapter.ViewHolder target;

  @UiThread
  public RestorePurchaseAdapter$ViewHolder_ViewBinding(RestorePurchaseAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RestorePurchaseAdapter.ViewHolder target = this.target;
    // A second unbind() throws, because the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvContent = null;
  }
}
