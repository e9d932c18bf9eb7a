/*
 * Binds the child views of a VideoScrollbar layout into its fields when constructed and clears
 * them again on unbind, using the ButterKnife Unbinder pattern. The constructor looks up each view
 * by id under the source view. unbind nulls the same seven fields so the scrollbar no longer holds
 * them.
 */
package com.welnolix.video.view.scrollbar;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.litepal.R;

public class VideoScrollbar_ViewBinding implements Unbinder {
  private VideoScrollbar target;

  @UiThread
  public VideoScrollbar_ViewBinding(VideoScrollbar target) {
    // Uses the scrollbar itself as the source, so the ids are searched in its own view tree.
    this(target, target);
  }

  @UiThread
  public VideoScrollbar_ViewBinding(VideoScrollbar target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a wrong view type makes construction throw an
    // exception that names the field.
    target.mRlContainer = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'mRlContainer'", RelativeLayout.class);
    target.videoMarkView = Utils.findRequiredViewAsType(source, R.id.video_mark_view, "field 'videoMarkView'", VideoMarkView.class);
    target.thumbnailView = Utils.findRequiredViewAsType(source, R.id.thumbnail_view, "field 'thumbnailView'", ThumbnailView.class);
    target.discoverProgressView = Utils.findRequiredViewAsType(source, R.id.discover_progress_view, "field 'discoverProgressView'", DiscoverProgressView.class);
    target.mVShadow = Utils.findRequiredView(source, R.id.v_shadow, "field 'mVShadow'");
    target.mRlScroll = Utils.findRequiredViewAsType(source, R.id.rlScroll, "field 'mRlScroll'", RelativeLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", SegmentScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoScrollbar target = this.target;
    // A second call fails here because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRlContainer = null;
    target.videoMarkView = null;
    target.thumbnailView = null;
    target.discoverProgressView = null;
    target.mVShadow = null;
    target.mRlScroll = null;
    target.scrollView = null;
  }
}
