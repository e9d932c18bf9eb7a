/*
 * Holds typed references to the eight child views of a ConstraintLayout screen that includes a
 * ViewPager2, a RecyclerView and a constraint Group. inflate creates the tree from a fixed layout
 * resource and passes it to bind, which looks up each ID in ascending order and throws on the
 * first one missing. Only a complete set of lookups reaches the private constructor, so every
 * field of a returned instance is non-null.
 */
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
  public final ImageView deleteModeIcon;

  /**
   * A constraint Group; one visibility change applies to all the views it references.
   */
  @NonNull
  public final Group editGroup;

  @NonNull
  public final RecyclerView rvTab;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ViewPager2 viewPager;

  private ActivityAigcRecentTaskBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backButton, @NonNull TextView emptyText, @NonNull TextView hintText,
      @NonNull ImageView deleteModeIcon, @NonNull Group editGroup,
      @NonNull RecyclerView rvTab, @NonNull TextView titleText,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.emptyText = emptyText;
    this.hintText = hintText;
    this.deleteModeIcon = deleteModeIcon;
    this.editGroup = editGroup;
    this.rvTab = rvTab;
    this.titleText = titleText;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent: the root is neither attached nor given layout parameters from a parent.
   */
  @NonNull
  public static ActivityAigcRecentTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, since addView is called on it after inflation.
   */
  @NonNull
  public static ActivityAigcRecentTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558443, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Any ConstraintLayout-rooted tree with all eight IDs binds; a missing ID throws
   * NullPointerException naming it, and a root of another type throws ClassCastException at the
   * cast.
   */
  @NonNull
  public static ActivityAigcRecentTaskBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one leaves the block and is reported below.
    int id;
    // id lives outside the block so that after a break it still holds the ID that was not found;
    // for example, if only viewPager is missing, all seven earlier lookups succeed and the message
    // names viewPager's resource.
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
      ImageView deleteModeIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteModeIcon == null) {
        break missingId;
      }

      id = 2131362419;
      Group editGroup = ViewBindings.findChildViewById(rootView, id);
      if (editGroup == null) {
        break missingId;
      }

      id = 2131363467;
      RecyclerView rvTab = ViewBindings.findChildViewById(rootView, id);
      if (rvTab == null) {
        break missingId;
      }

      id = 2131363753;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131364125;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when no lookup returned null.
      return new ActivityAigcRecentTaskBinding((ConstraintLayout) rootView, backButton, emptyText,
          hintText, deleteModeIcon, editGroup, rvTab, titleText, viewPager);
    }
    // getResourceName converts the numeric ID to package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
