/*
 * Creates or binds a RelativeLayout screen holding a RecyclerView, an inner RelativeLayout and a
 * ViewPager. inflate builds the layout without attaching it, adds it to the parent only when
 * asked, then passes the root to bind. bind finds the three children by id in order and throws a
 * NullPointerException naming the first one missing. Only when all are found does it cast the root
 * and build the binding.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

public final class PlateImageCoreBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final ViewPager pager;

  private PlateImageCoreBinding(@NonNull RelativeLayout rootView, @NonNull RecyclerView list,
      @NonNull RelativeLayout contentLayout, @NonNull ViewPager pager) {
    this.rootView = rootView;
    this.list = list;
    this.contentLayout = contentLayout;
    this.pager = pager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlateImageCoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false lets the parent supply layout parameters and leaves the add to the
    // check below. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(2131558857, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlateImageCoreBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = 2131362948;
      RecyclerView list = ViewBindings.findChildViewById(rootView, 2131362948);
      if (list == null) {
        break missingId;
      }

      id = 2131363327;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, 2131363327);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131364140;
      ViewPager pager = ViewBindings.findChildViewById(rootView, 2131364140);
      if (pager == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; another type fails with ClassCastException only after
      // all three lookups succeed.
      return new PlateImageCoreBinding((RelativeLayout) rootView, list, contentLayout, pager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
