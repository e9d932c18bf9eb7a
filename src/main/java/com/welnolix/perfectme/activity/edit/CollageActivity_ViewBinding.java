/*
 * Wires the collage screen's pager, its two screen cover images and its back click using
 * ButterKnife. Every lookup is required and typed, so a missing or differently typed view fails
 * when the binding is built. unbind works only once, clearing the fields and the listener.
 */
package com.welnolix.perfectme.activity.edit;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.ScrollableViewPager;

/**
 * Binds the collage screen's pager and screen covers, and its back button's click.
 */
public class CollageActivity_ViewBinding implements Unbinder {
  private CollageActivity target;
  private View backView;

  @UiThread
  public CollageActivity_ViewBinding(final CollageActivity target, View source) {
    this.target = target;

    target.modeVp = Utils.findRequiredViewAsType(source, R.id.pager, "field 'modeVp'", ScrollableViewPager.class);
    target.mIvScreenTop = Utils.findRequiredViewAsType(source, R.id.iv_screen_top, "field 'mIvScreenTop'", ImageView.class);
    target.mIvScreenBottom = Utils.findRequiredViewAsType(source, R.id.iv_screen_bottom, "field 'mIvScreenBottom'", ImageView.class);
    backView = Utils.findRequiredView(source, R.id.iv_top_back_collage, "method 'clickCollageBack'");
    // The debounce keeps a rapid second tap from calling clickCollageBack again.
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCollageBack();
      }
    });
  }

  @Override
  public void unbind() {
    CollageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.modeVp = null;
    target.mIvScreenTop = null;
    target.mIvScreenBottom = null;
    // Removing the listener drops its reference to the target.
    backView.setOnClickListener(null);
    backView = null;
  }
}
