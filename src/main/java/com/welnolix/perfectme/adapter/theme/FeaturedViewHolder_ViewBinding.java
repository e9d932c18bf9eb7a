/*
 * Attaches the thumbnail, replay image and video frame to the theme FeaturedViewHolder and nulls
 * them in unbind. ButterKnife.bind in the holder's constructor finds this class by the holder's
 * name plus _ViewBinding.
 */
package com.welnolix.perfectme.adapter.theme;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.NetImageView;

public class FeaturedViewHolder_ViewBinding implements Unbinder {
  private FeaturedViewHolder target;

  @UiThread
  public FeaturedViewHolder_ViewBinding(FeaturedViewHolder target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming its field when source lacks the id or the
    // view has another type; the thumbnail must be a NetImageView.
    target.ivThumb = Utils.findRequiredViewAsType(source, R.id.iv_thumb, "field 'ivThumb'", NetImageView.class);
    target.ivReplay = Utils.findRequiredViewAsType(source, R.id.iv_replay, "field 'ivReplay'", ImageView.class);
    target.videoHolder = Utils.findRequiredViewAsType(source, R.id.video_holder, "field 'videoHolder'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeaturedViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Because the first unbind nulls target, a repeated unbind throws.
    this.target = null;

    target.ivThumb = null;
    target.ivReplay = null;
    target.videoHolder = null;
  }
}
