/*
 * Attaches the banner's back image to ThemeAdapter.BannerViewHolder and detaches it again.
 * ButterKnife.bind in that holder's constructor finds this class by the holder's binary name plus
 * _ViewBinding and calls the constructor.
 */
package com.welnolix.perfectme.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;

public class ThemeAdapter$BannerViewHolder_ViewBinding implements Unbinder {
  private ThemeAdapter.BannerViewHolder target;

  @UiThread
  public ThemeAdapter$BannerViewHolder_ViewBinding(ThemeAdapter.BannerViewHolder target,
      View source) {
    this.target = target;

    // Throws IllegalStateException with this field description if source has no iv_back view or it
    // is not an ImageView, so a wrong layout fails when the holder is created.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThemeAdapter.BannerViewHolder target = this.target;
    // The first unbind clears target, so a second call throws instead of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
  }
}
