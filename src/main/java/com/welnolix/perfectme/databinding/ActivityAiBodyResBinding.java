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
 * View binding for the AI body result screen; all fifteen children are required and bound by ID.
 */
public final class ActivityAiBodyResBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clContent;

  @NonNull
  public final ConstraintLayout clCurrentToolbar;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivCompareEffect;

  @NonNull
  public final ImageView ivCompareEffectBg1;

  @NonNull
  public final ImageView ivCompareEffectBg2;

  @NonNull
  public final ImageView ivCompareEffectBg3;

  @NonNull
  public final ImageView ivCompareOrigin;

  @NonNull
  public final RelativeLayout rlCompareResult;

  @NonNull
  public final View topBottomBarContent;

  @NonNull
  public final TextView tvButton;

  @NonNull
  public final TextView tvResult;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvToast;

  /**
   * Private; bind is the only caller, after each child has been found.
   */
  private ActivityAiBodyResBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clContent, @NonNull ConstraintLayout clCurrentToolbar,
      @NonNull ImageView ivClose, @NonNull ImageView ivCompareEffect,
      @NonNull ImageView ivCompareEffectBg1, @NonNull ImageView ivCompareEffectBg2,
      @NonNull ImageView ivCompareEffectBg3, @NonNull ImageView ivCompareOrigin,
      @NonNull RelativeLayout rlCompareResult, @NonNull View topBottomBarContent,
      @NonNull TextView tvButton, @NonNull TextView tvResult, @NonNull TextView tvTip,
      @NonNull TextView tvTitle, @NonNull TextView tvToast) {
    this.rootView = rootView;
    this.clContent = clContent;
    this.clCurrentToolbar = clCurrentToolbar;
    this.ivClose = ivClose;
    this.ivCompareEffect = ivCompareEffect;
    this.ivCompareEffectBg1 = ivCompareEffectBg1;
    this.ivCompareEffectBg2 = ivCompareEffectBg2;
    this.ivCompareEffectBg3 = ivCompareEffectBg3;
    this.ivCompareOrigin = ivCompareOrigin;
    this.rlCompareResult = rlCompareResult;
    this.topBottomBarContent = topBottomBarContent;
    this.tvButton = tvButton;
    this.tvResult = tvResult;
    this.tvTip = tvTip;
    this.tvTitle = tvTitle;
    this.tvToast = tvToast;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiBodyResBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so layout params come from parent, then adds the view manually if
   * requested; attachToParent true needs a non-null parent.
   */
  @NonNull
  public static ActivityAiBodyResBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558430, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root view must be a ConstraintLayout; the cast in the return throws otherwise.
   */
  @NonNull
  public static ActivityAiBodyResBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Lookups run in a fixed order and stop at the first missing view, so only that one is
    // reported even when several are absent.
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
      ConstraintLayout clContent = ViewBindings.findChildViewById(rootView, id);
      if (clContent == null) {
        break missingId;
      }

      id = 2131362667;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = 2131362673;
      ImageView ivCompareEffect = ViewBindings.findChildViewById(rootView, id);
      if (ivCompareEffect == null) {
        break missingId;
      }

      id = 2131362678;
      ImageView ivCompareEffectBg1 = ViewBindings.findChildViewById(rootView, id);
      if (ivCompareEffectBg1 == null) {
        break missingId;
      }

      id = 2131362689;
      ImageView ivCompareEffectBg2 = ViewBindings.findChildViewById(rootView, id);
      if (ivCompareEffectBg2 == null) {
        break missingId;
      }

      id = 2131362691;
      ImageView ivCompareEffectBg3 = ViewBindings.findChildViewById(rootView, id);
      if (ivCompareEffectBg3 == null) {
        break missingId;
      }

      id = 2131363304;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      id = 2131363313;
      ImageView ivCompareOrigin = ViewBindings.findChildViewById(rootView, id);
      if (ivCompareOrigin == null) {
        break missingId;
      }

      id = 2131363327;
      RelativeLayout rlCompareResult = ViewBindings.findChildViewById(rootView, id);
      if (rlCompareResult == null) {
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
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = 2131364091;
      TextView tvToast = ViewBindings.findChildViewById(rootView, id);
      if (tvToast == null) {
        break missingId;
      }

      // All fifteen lookups succeeded here, so none of the fields can be null.
      return new ActivityAiBodyResBinding((ConstraintLayout) rootView, clContent, clCurrentToolbar,
          ivClose, ivCompareEffect, ivCompareEffectBg1, ivCompareEffectBg2, ivCompareEffectBg3,
          ivCompareOrigin, rlCompareResult, topBottomBarContent, tvButton, tvResult, tvTip,
          tvTitle, tvToast);
    }
    // Resolves the failing ID, which the break left in id, into a resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
