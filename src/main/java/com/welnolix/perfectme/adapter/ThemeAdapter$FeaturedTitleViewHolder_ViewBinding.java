/*
 * Attaches the title and number text views to ThemeAdapter.FeaturedTitleViewHolder, and unbind
 * detaches them. ButterKnife.bind in the holder's constructor locates this class by the holder's
 * binary name plus _ViewBinding and runs the constructor.
 */
package com.welnolix.perfectme.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;

public class ThemeAdapter$FeaturedTitleViewHolder_ViewBinding implements Unbinder {
  private ThemeAdapter.FeaturedTitleViewHolder target;

  @UiThread
  public ThemeAdapter$FeaturedTitleViewHolder_ViewBinding(
      ThemeAdapter.FeaturedTitleViewHolder target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming its field when source lacks the id or the
    // view is not a TextView.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThemeAdapter.FeaturedTitleViewHolder target = this.target;
    // Clearing target on the first call makes any later unbind throw rather than repeat the
    // cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvNum = null;
  }
}
