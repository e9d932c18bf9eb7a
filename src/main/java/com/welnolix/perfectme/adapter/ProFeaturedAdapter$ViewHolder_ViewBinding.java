/*
 * Looks up the title text view and the horizontal featured list inside a
 * ProFeaturedAdapter.ViewHolder's item view and writes them into the holder's fields, then unbind
 * clears them again. Each lookup throws if the layout lacks a view with that id or the view has
 * another type.
 */
package com.welnolix.perfectme.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;

public class ProFeaturedAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProFeaturedAdapter.ViewHolder target;

  @UiThread
  public ProFeaturedAdapter$ViewHolder_ViewBinding(ProFeaturedAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rvFeatured = Utils.findRequiredViewAsType(source, R.id.rv_featured, "field 'rvFeatured'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProFeaturedAdapter.ViewHolder target = this.target;
    // unbind works once: a second call finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.rvFeatured = null;
  }
}
