/*
 * Finds the name text view, the thumbnail image view and the video container inside a
 * ProFeaturedItemAdapter.ViewHolder's item view and stores them in the holder's fields, throwing
 * when a required view is missing or has another type. unbind drops all three references and the
 * holder, and may be called only once, since a second call throws.
 */
package com.welnolix.perfectme.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.view.NetImageView;
import com.weltetec.moledetect.R;

public class ProFeaturedItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProFeaturedItemAdapter.ViewHolder target;

  @UiThread
  public ProFeaturedItemAdapter$ViewHolder_ViewBinding(ProFeaturedItemAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.netImageView = Utils.findRequiredViewAsType(source, R.id.net_image_view, "field 'netImageView'", NetImageView.class);
    target.videoHolder = Utils.findRequiredViewAsType(source, R.id.video_holder, "field 'videoHolder'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProFeaturedItemAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.netImageView = null;
    target.videoHolder = null;
  }
}
