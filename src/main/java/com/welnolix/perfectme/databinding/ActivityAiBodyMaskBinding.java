/*
 * Holds typed references to a mask-editing layout: a root ConstraintLayout and nine required
 * children, including an AiBodyMaskEditView and an opacity BidirectionalSeekBar. inflate creates
 * the tree and passes its root to bind. bind finds each child by ID and either builds the
 * immutable binding or throws a NullPointerException that names the first missing view.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.ai.AiBodyMaskEditView;

/**
 * Every child field is non-null once an instance exists, because the only constructor is private
 * and called from bind.
 */
public final class ActivityAiBodyMaskBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AiBodyMaskEditView maskEditView;

  @NonNull
  public final ImageView maskIcon;

  @NonNull
  public final AppCompatImageView backImage;

  @NonNull
  public final TextView btnEditor;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final TextView maskLabel;

  /**
   * Both divider fields are typed as plain View, so any view class placed under these IDs
   * satisfies the binding.
   */
  @NonNull
  public final View dividerVerticalView;

  @NonNull
  public final View dividerView;

  @NonNull
  public final BidirectionalSeekBar opacitySeekBar;

  /**
   * Reached only from bind, after all nine lookups have succeeded.
   */
  private ActivityAiBodyMaskBinding(@NonNull ConstraintLayout rootView,
      @NonNull AiBodyMaskEditView maskEditView, @NonNull ImageView maskIcon,
      @NonNull AppCompatImageView backImage, @NonNull TextView btnEditor,
      @NonNull ImageView closeImage, @NonNull TextView maskLabel,
      @NonNull View dividerVerticalView, @NonNull View dividerView,
      @NonNull BidirectionalSeekBar opacitySeekBar) {
    this.rootView = rootView;
    this.maskEditView = maskEditView;
    this.maskIcon = maskIcon;
    this.backImage = backImage;
    this.btnEditor = btnEditor;
    this.closeImage = closeImage;
    this.maskLabel = maskLabel;
    this.dividerVerticalView = dividerVerticalView;
    this.dividerView = dividerView;
    this.opacitySeekBar = opacitySeekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiBodyMaskBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the layout parameters of the root stay unresolved until the caller adds
    // the root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiBodyMaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that inflate returns the new root rather than the parent; attaching
    // happens below only on request.
    View root = inflater.inflate(2131558429, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiBodyMaskBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Lookups go in ascending ID order and stop at the first null, which sends control to the
    // error path below with id set to that view's ID.
    missingId: {
      id = 2131362105;
      ImageView maskIcon = ViewBindings.findChildViewById(rootView, id);
      if (maskIcon == null) {
        break missingId;
      }

      id = 2131362133;
      AppCompatImageView backImage = ViewBindings.findChildViewById(rootView, id);
      if (backImage == null) {
        break missingId;
      }

      id = 2131362137;
      TextView btnEditor = ViewBindings.findChildViewById(rootView, id);
      if (btnEditor == null) {
        break missingId;
      }

      id = 2131362448;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      id = 2131362596;
      View dividerVerticalView = ViewBindings.findChildViewById(rootView, id);
      if (dividerVerticalView == null) {
        break missingId;
      }

      id = 2131363122;
      AiBodyMaskEditView maskEditView = ViewBindings.findChildViewById(rootView, id);
      if (maskEditView == null) {
        break missingId;
      }

      id = 2131363547;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = 2131364040;
      TextView maskLabel = ViewBindings.findChildViewById(rootView, id);
      if (maskLabel == null) {
        break missingId;
      }

      id = 2131364187;
      BidirectionalSeekBar opacitySeekBar = ViewBindings.findChildViewById(rootView, id);
      if (opacitySeekBar == null) {
        break missingId;
      }

      return new ActivityAiBodyMaskBinding((ConstraintLayout) rootView, maskEditView, maskIcon,
          backImage, btnEditor, closeImage, maskLabel, dividerVerticalView, dividerView,
          opacitySeekBar);
    }
    // Turns the numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
