/*
 * Wraps an inflated view rooted at a ConstraintLayout and exposes five of its children as public
 * final fields: two ImageViews, a plain View, a RecyclerView and a FrameLayout. bind looks the
 * children up by id in a fixed sequence, stops at the first one that is absent, and throws with
 * that id's resource name. When all five are present, bind passes them with the cast root to the
 * private constructor.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;

public final class HolderXmasBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView bannerClass;

  @NonNull
  public final ImageView cancelButton;

  @NonNull
  public final View marginView;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final FrameLayout recContainer;

  private HolderXmasBannerBinding(@NonNull ConstraintLayout root, @NonNull ImageView bannerClass,
      @NonNull ImageView cancelButton, @NonNull View marginView, @NonNull RecyclerView recycler,
      @NonNull FrameLayout recContainer) {
    this.root = root;
    this.bannerClass = bannerClass;
    this.cancelButton = cancelButton;
    this.marginView = marginView;
    this.recycler = recycler;
    this.recContainer = recContainer;
  }

  @NonNull
  public static HolderXmasBannerBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // The five lookups run banner_class, btn_cancel, margin_view, rec, rec_container. If
    // margin_view and rec are both missing, id holds margin_view at the break, and that is the
    // name reported.
    missingId: {
      id = R.id.banner_class;
      ImageView bannerClass = ViewBindings.findChildViewById(rootView, id);
      if (bannerClass == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      ImageView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.margin_view;
      // Kept as a plain View, so any view type under margin_view passes, and only its absence
      // fails. A typed field such as bannerClass instead throws ClassCastException if its id is
      // bound to a different view class.
      View marginView = ViewBindings.findChildViewById(rootView, id);
      if (marginView == null) {
        break missingId;
      }

      id = R.id.rec;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.rec_container;
      FrameLayout recContainer = ViewBindings.findChildViewById(rootView, id);
      if (recContainer == null) {
        break missingId;
      }

      // Casting assumes the layout's root element is a ConstraintLayout. A different root type
      // throws ClassCastException here rather than the missing-view exception.
      return new HolderXmasBannerBinding((ConstraintLayout) rootView, bannerClass, cancelButton,
          marginView, recycler, recContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }
}
