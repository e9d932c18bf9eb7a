/*
 * Binds the first-use dialog's six required children beneath a ConstraintLayout root. inflate
 * leads to bind, which looks the views up in alphabetical order of their ids. bind calls the
 * private constructor only once all six are found, and then casts the root, so a root of another
 * class fails after the lookups.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.loading.LoadingOverlayView;
import com.welnolix.video.view.video.VideoTextureView;

/**
 * Binds R.layout.dialog_first_use: the tutorial video, its title and the two buttons, with the
 * loading and identifying overlays above the video. Every child is required.
 */
public final class DialogFirstUseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView confirmText;

  /**
   * identifyingOverlay and loadingOverlay are distinct views of the same class. Swapping their ids
   * in the layout would swap them here, with no error.
   */
  @NonNull
  public final LoadingOverlayView identifyingOverlay;

  @NonNull
  public final LoadingOverlayView loadingOverlay;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final VideoTextureView videoView;

  private DialogFirstUseBinding(@NonNull ConstraintLayout rootView, @NonNull TextView cancelText,
      @NonNull TextView confirmText, @NonNull LoadingOverlayView identifyingOverlay,
      @NonNull LoadingOverlayView loadingOverlay, @NonNull TextView titleText,
      @NonNull VideoTextureView videoView) {
    this.rootView = rootView;
    this.cancelText = cancelText;
    this.confirmText = confirmText;
    this.identifyingOverlay = identifyingOverlay;
    this.loadingOverlay = loadingOverlay;
    this.titleText = titleText;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFirstUseBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout attributes have no container to resolve against, and
    // the view is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFirstUseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the next line so that bind receives the inflated ConstraintLayout, not
    // the parent. If attachToParent is true and parent is null, addView throws.
    View root = inflater.inflate(R.layout.dialog_first_use, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFirstUseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups follow id order, so the first absent view in that order is the one reported. For
      // example, a layout missing both title_text and video_view reports title_text.
      id = R.id.cancel_text;
      TextView cancelText = ViewBindings.findChildViewById(rootView, id);
      if (cancelText == null) {
        break missingId;
      }

      id = R.id.confirm_text;
      TextView confirmText = ViewBindings.findChildViewById(rootView, id);
      if (confirmText == null) {
        break missingId;
      }

      id = R.id.identifying_overlay;
      LoadingOverlayView identifyingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (identifyingOverlay == null) {
        break missingId;
      }

      id = R.id.loading_overlay;
      LoadingOverlayView loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.video_view;
      VideoTextureView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // The cast comes after all six lookups: a root of any class other than ConstraintLayout
      // throws a ClassCastException here.
      return new DialogFirstUseBinding((ConstraintLayout) rootView, cancelText, confirmText,
          identifyingOverlay, loadingOverlay, titleText, videoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
