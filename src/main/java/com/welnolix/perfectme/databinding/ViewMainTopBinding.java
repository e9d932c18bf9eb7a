/*
 * Binds a ConstraintLayout-rooted layout to typed references for its thirteen child views: six
 * ImageViews, two RecyclerViews, a ViewPager2, a title TextView, a LinearLayout, a Group and a
 * plain divider View. inflate creates the layout and passes the root to bind. bind looks up each
 * child by ID and builds the immutable binding through the private constructor only when every
 * child is found. A missing child makes bind throw a NullPointerException naming that ID, so a
 * caller gets either a fully populated binding or none.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

public final class ViewMainTopBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final ImageView fourthImage;

  @NonNull
  public final Group group;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout linearContainer;

  @NonNull
  public final ImageView fifthImage;

  @NonNull
  public final ImageView sixthImage;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final RecyclerView firstRecycler;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final RecyclerView secondRecycler;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final ImageView thirdImage;

  private ViewMainTopBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView firstImage,
      @NonNull ImageView fourthImage, @NonNull Group group, @NonNull View divider,
      @NonNull LinearLayout linearContainer, @NonNull ImageView fifthImage,
      @NonNull ImageView sixthImage, @NonNull ViewPager2 pager, @NonNull RecyclerView firstRecycler,
      @NonNull TextView titleText, @NonNull RecyclerView secondRecycler,
      @NonNull ImageView secondImage, @NonNull ImageView thirdImage) {
    this.rootView = rootView;
    this.firstImage = firstImage;
    this.fourthImage = fourthImage;
    this.group = group;
    this.divider = divider;
    this.linearContainer = linearContainer;
    this.fifthImage = fifthImage;
    this.sixthImage = sixthImage;
    this.pager = pager;
    this.firstRecycler = firstRecycler;
    this.titleText = titleText;
    this.secondRecycler = secondRecycler;
    this.secondImage = secondImage;
    this.thirdImage = thirdImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMainTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the inflated root itself rather
    // than the parent, and bind needs that root. A non-null parent still supplies layout
    // parameters, and the view is added to it separately below when attachToParent is set.
    View root = inflater.inflate(2131558904, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMainTopBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching. A break out of this labelled block
    // therefore leaves id holding the ID that was not found. Lookups run in ascending ID order and
    // stop at the first failure, so only one missing view is reported per call.
    missingId: {
      id = 2131362043;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = 2131362080;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = 2131362489;
      ImageView thirdImage = ViewBindings.findChildViewById(rootView, id);
      if (thirdImage == null) {
        break missingId;
      }

      id = 2131362556;
      RecyclerView firstRecycler = ViewBindings.findChildViewById(rootView, id);
      if (firstRecycler == null) {
        break missingId;
      }

      id = 2131362690;
      ImageView fourthImage = ViewBindings.findChildViewById(rootView, id);
      if (fourthImage == null) {
        break missingId;
      }

      id = 2131362695;
      ImageView fifthImage = ViewBindings.findChildViewById(rootView, id);
      if (fifthImage == null) {
        break missingId;
      }

      id = 2131363045;
      LinearLayout linearContainer = ViewBindings.findChildViewById(rootView, id);
      if (linearContainer == null) {
        break missingId;
      }

      id = 2131363157;
      RecyclerView secondRecycler = ViewBindings.findChildViewById(rootView, id);
      if (secondRecycler == null) {
        break missingId;
      }

      id = 2131363201;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131363202;
      ImageView sixthImage = ViewBindings.findChildViewById(rootView, id);
      if (sixthImage == null) {
        break missingId;
      }

      id = 2131363203;
      Group group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = 2131364140;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = 2131364157;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, not the lookup order above. Eight of
      // them are ImageViews or RecyclerViews, so swapping two of the same type would still compile
      // but bind the wrong view. The cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new ViewMainTopBinding((ConstraintLayout) rootView, firstImage, fourthImage, group,
          divider, linearContainer, fifthImage, sixthImage, pager, firstRecycler, titleText,
          secondRecycler, secondImage, thirdImage);
    }
    // This is reached only through a break. getResourceName turns the failing numeric ID into its
    // package:type/entry name. For example, if the title view is absent, id is 2131363201 here and
    // the message ends with that ID's resource name instead of the raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
