/*
 * Wires CameraVideoModule to its layout when ButterKnife.bind runs. video_duration_tv fills
 * videoDurationTv. The shutter, back and save views each get a debouncing click listener that
 * calls clickShoot, clickVideoBack or clickSaveVideo. The three clickable views are kept so unbind
 * can remove their listeners.
 */
package com.welnolix.perfectme.camera.module;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;

/**
 * Binding for {@link CameraVideoModule}.
 */
public class CameraVideoModule_ViewBinding implements Unbinder {
  private CameraVideoModule target;

  private View viewShoot;

  private View viewVideoBack;

  private View viewSaveVideo;

  @UiThread
  public CameraVideoModule_ViewBinding(final CameraVideoModule target, View source) {
    this.target = target;

    View view;
    target.videoDurationTv = Utils.findRequiredViewAsType(source, R.id.video_duration_tv, "field 'videoDurationTv'", TextView.class);
    // Each lookup fails if its view id is missing from the bound layout.
    view = Utils.findRequiredView(source, R.id.video_shutter, "method 'clickShoot'");
    viewShoot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickShoot();
      }
    });
    view = Utils.findRequiredView(source, R.id.video_back, "method 'clickVideoBack'");
    viewVideoBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickVideoBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.video_save, "method 'clickSaveVideo'");
    viewSaveVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSaveVideo();
      }
    });
  }

  @Override
  public void unbind() {
    CameraVideoModule target = this.target;
    // target is cleared first, so a second unbind throws instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoDurationTv = null;

    viewShoot.setOnClickListener(null);
    viewShoot = null;
    viewVideoBack.setOnClickListener(null);
    viewVideoBack = null;
    viewSaveVideo.setOnClickListener(null);
    viewSaveVideo = null;
  }
}
