/*
 * Binds a ConstraintLayout-rooted item view so callers get typed references to its children
 * instead of repeated lookups: a replay image, a placeholder image, a RecyclerView, a title icon,
 * two title texts and a VideoTextureView. bind is the only path to an instance, since the
 * constructor is private. It resolves each child id in a fixed order and stops at the first one
 * that is absent, throwing with that id's resource name. Otherwise it wraps the root and all seven
 * children in one holder whose fields never change, and getRoot returns the same root that bind
 * received.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.video.view.video.VideoTextureView;

public final class ItemHalloweenKind3Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivReplay;

  @NonNull
  public final ImageView placeholder;

  /**
   * Filled from R.id.rec, not from an id named after the field, so layout edits must keep that id.
   */
  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final ImageView titleIcon;

  @NonNull
  public final TextView titleName;

  @NonNull
  public final TextView titleNum;

  @NonNull
  public final VideoTextureView video;

  private ItemHalloweenKind3Binding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivReplay, @NonNull ImageView placeholder, @NonNull RecyclerView recycler,
      @NonNull ImageView titleIcon, @NonNull TextView titleName, @NonNull TextView titleNum,
      @NonNull VideoTextureView video) {
    this.rootView = rootView;
    this.ivReplay = ivReplay;
    this.placeholder = placeholder;
    this.recycler = recycler;
    this.titleIcon = titleIcon;
    this.titleName = titleName;
    this.titleNum = titleNum;
    this.video = video;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHalloweenKind3Binding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Each lookup sets id first, so when a view is null the break leaves id naming exactly that
    // view, and views after it are never searched. For example, if title_icon is absent,
    // iv_replay, placeholder and rec were already found and the error names title_icon.
    missingId: {
      id = R.id.iv_replay;
      ImageView ivReplay = ViewBindings.findChildViewById(rootView, id);
      if (ivReplay == null) {
        break missingId;
      }

      id = R.id.placeholder;
      ImageView placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      id = R.id.rec;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.title_icon;
      ImageView titleIcon = ViewBindings.findChildViewById(rootView, id);
      if (titleIcon == null) {
        break missingId;
      }

      id = R.id.title_name;
      TextView titleName = ViewBindings.findChildViewById(rootView, id);
      if (titleName == null) {
        break missingId;
      }

      id = R.id.title_num;
      TextView titleNum = ViewBindings.findChildViewById(rootView, id);
      if (titleNum == null) {
        break missingId;
      }

      id = R.id.video;
      VideoTextureView video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a ConstraintLayout, even
      // when all children were found.
      return new ItemHalloweenKind3Binding((ConstraintLayout) rootView, ivReplay, placeholder,
          recycler, titleIcon, titleName, titleNum, video);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
