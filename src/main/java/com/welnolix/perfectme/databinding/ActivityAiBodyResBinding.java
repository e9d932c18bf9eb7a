/*
 * Holds typed references to a result-screen layout: a root ConstraintLayout and 15 required
 * children, including the save, edit and share icons, a result RelativeLayout and several text
 * views. inflate creates the tree and hands its root to bind. bind resolves every child by ID and
 * either calls the private constructor with all of them or throws a NullPointerException that
 * names the first one it could not find.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Once constructed, none of the fields can be null or be reassigned, so callers may use them
 * without checks.
 */
public final class ActivityAiBodyResBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ConstraintLayout clCurrentToolbar;

  @NonNull
  public final ImageView firstImage;

  /**
   * resultImg must be an ImageView, while resultLayout, declared further down, is a
   * RelativeLayout; each ID must carry the type its field declares.
   */
  @NonNull
  public final ImageView resultImg;

  @NonNull
  public final ImageView iconSave;

  @NonNull
  public final ImageView iconEdit;

  @NonNull
  public final ImageView iconShare;

  @NonNull
  public final ImageView thirdImage;

  @NonNull
  public final RelativeLayout resultLayout;

  /**
   * Typed as plain View, so any view class under this ID is accepted.
   */
  @NonNull
  public final View topBottomBarContent;

  @NonNull
  public final TextView tvButton;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView tvTip;

  /**
   * Bound as a TextView in this layout; the lookup result is assigned without a check, so a
   * different view class under this ID would throw ClassCastException here.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView tvToast;

  /**
   * Private; bind calls it only after all 15 children were found.
   */
  private ActivityAiBodyResBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull ConstraintLayout clCurrentToolbar,
      @NonNull ImageView firstImage, @NonNull ImageView resultImg,
      @NonNull ImageView iconSave, @NonNull ImageView iconEdit,
      @NonNull ImageView iconShare, @NonNull ImageView thirdImage,
      @NonNull RelativeLayout resultLayout, @NonNull View topBottomBarContent,
      @NonNull TextView tvButton, @NonNull TextView subtitleText, @NonNull TextView tvTip,
      @NonNull TextView titleText, @NonNull TextView tvToast) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.clCurrentToolbar = clCurrentToolbar;
    this.firstImage = firstImage;
    this.resultImg = resultImg;
    this.iconSave = iconSave;
    this.iconEdit = iconEdit;
    this.iconShare = iconShare;
    this.thirdImage = thirdImage;
    this.resultLayout = resultLayout;
    this.topBottomBarContent = topBottomBarContent;
    this.tvButton = tvButton;
    this.subtitleText = subtitleText;
    this.tvTip = tvTip;
    this.titleText = titleText;
    this.tvToast = tvToast;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiBodyResBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, leaving the caller to place the returned
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiBodyResBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, LayoutInflater returns the inflated root itself; with true it would
    // return the parent, which bind could not use.
    View root = inflater.inflate(2131558430, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiBodyResBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Each null result breaks out of this block with id holding the failed ID. Because the IDs are
    // checked in ascending order, the lowest missing ID is the one reported.
    missingId: {
      id = 2131362017;
      View topBottomBarContent = ViewBindings.findChildViewById(rootView, id);
      if (topBottomBarContent == null) {
        break missingId;
      }

      id = 2131362033;
      TextView tvButton = ViewBindings.findChildViewById(rootView, id);
      if (tvButton == null) {
        break missingId;
      }

      id = 2131362320;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131362667;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = 2131362673;
      ImageView resultImg = ViewBindings.findChildViewById(rootView, id);
      if (resultImg == null) {
        break missingId;
      }

      id = 2131362678;
      ImageView iconSave = ViewBindings.findChildViewById(rootView, id);
      if (iconSave == null) {
        break missingId;
      }

      id = 2131362689;
      ImageView iconEdit = ViewBindings.findChildViewById(rootView, id);
      if (iconEdit == null) {
        break missingId;
      }

      id = 2131362691;
      ImageView iconShare = ViewBindings.findChildViewById(rootView, id);
      if (iconShare == null) {
        break missingId;
      }

      id = 2131363304;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131363313;
      ImageView thirdImage = ViewBindings.findChildViewById(rootView, id);
      if (thirdImage == null) {
        break missingId;
      }

      id = 2131363327;
      RelativeLayout resultLayout = ViewBindings.findChildViewById(rootView, id);
      if (resultLayout == null) {
        break missingId;
      }

      id = 2131363704;
      ConstraintLayout clCurrentToolbar = ViewBindings.findChildViewById(rootView, id);
      if (clCurrentToolbar == null) {
        break missingId;
      }

      id = 2131364076;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = 2131364088;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131364091;
      TextView tvToast = ViewBindings.findChildViewById(rootView, id);
      if (tvToast == null) {
        break missingId;
      }

      // The arguments follow the constructor's parameter order, not the lookup order above, so any
      // reordering must keep the two in line.
      return new ActivityAiBodyResBinding((ConstraintLayout) rootView, contentLayout, clCurrentToolbar,
          firstImage, resultImg, iconSave, iconEdit, iconShare,
          thirdImage, resultLayout, topBottomBarContent, tvButton, subtitleText, tvTip,
          titleText, tvToast);
    }
    // Looks up the resource name for the failing ID so the message names the view rather than a
    // bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
