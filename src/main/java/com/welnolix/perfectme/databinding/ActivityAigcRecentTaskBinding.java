package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Holds the views of the recent AIGC task screen; every field is non-null because bind() rejects a
 * layout that lacks any of them.
 */
public final class ActivityAigcRecentTaskBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final ImageView switchButton;

  @NonNull
  public final Group quickListSwitch;

  @NonNull
  public final RecyclerView gridList;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ViewPager2 quickList;

  /**
   * Only bind() calls this, after each view has passed its null check.
   */
  private ActivityAigcRecentTaskBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backButton, @NonNull TextView emptyText, @NonNull TextView hintText,
      @NonNull ImageView switchButton, @NonNull Group quickListSwitch,
      @NonNull RecyclerView gridList, @NonNull TextView titleText,
      @NonNull ViewPager2 quickList) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.emptyText = emptyText;
    this.hintText = hintText;
    this.switchButton = switchButton;
    this.quickListSwitch = quickListSwitch;
    this.gridList = gridList;
    this.titleText = titleText;
    this.quickList = quickList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAigcRecentTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAigcRecentTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout params, but the view is added only below when
    // attachToParent is true.
    View root = inflater.inflate(2131558443, parent, false);
    // Needs a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails fast with the name of the first missing view instead of returning a binding that has
   * null fields.
   */
  @NonNull
  public static ActivityAigcRecentTaskBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one leaves the block and is reported below.
    int id;
    // Breaking out keeps the failed id in id for the error message after the block.
    missingId: {
      id = 2131362011;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = 2131362207;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = 2131362366;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = 2131362368;
      ImageView switchButton = ViewBindings.findChildViewById(rootView, id);
      if (switchButton == null) {
        break missingId;
      }

      id = 2131362419;
      Group quickListSwitch = ViewBindings.findChildViewById(rootView, id);
      if (quickListSwitch == null) {
        break missingId;
      }

      id = 2131363467;
      RecyclerView gridList = ViewBindings.findChildViewById(rootView, id);
      if (gridList == null) {
        break missingId;
      }

      id = 2131363753;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131364125;
      ViewPager2 quickList = ViewBindings.findChildViewById(rootView, id);
      if (quickList == null) {
        break missingId;
      }

      // The cast expects a ConstraintLayout root.
      return new ActivityAigcRecentTaskBinding((ConstraintLayout) rootView, backButton, emptyText,
          hintText, switchButton, quickListSwitch, gridList, titleText, quickList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
