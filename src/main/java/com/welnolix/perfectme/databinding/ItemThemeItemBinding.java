/*
 * Binds a ConstraintLayout root to a thumbnail, a NetImageView cover, an icon, a title and an
 * overlay FrameLayout, and also exposes the root itself as content. bind checks the five children
 * in that order and stops at the first one that cannot be found, turning its id into the message
 * of a NullPointerException. Only a bind entry point exists, so the caller supplies the inflated
 * view.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.NetImageView;

public final class ItemThemeItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final NetImageView cover;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  @NonNull
  public final FrameLayout overlay;

  private ItemThemeItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView thumbnail,
      @NonNull NetImageView cover, @NonNull ConstraintLayout content, @NonNull ImageView icon,
      @NonNull TextView title, @NonNull FrameLayout overlay) {
    this.rootView = rootView;
    this.thumbnail = thumbnail;
    this.cover = cover;
    this.content = content;
    this.icon = icon;
    this.title = title;
    this.overlay = overlay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThemeItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.cover_image;
      NetImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      // content is not a separate child but the root cast to ConstraintLayout, so content and
      // getRoot() refer to the same object. It gets no lookup or null check because rootView is
      // annotated non-null.
      ConstraintLayout content = (ConstraintLayout) rootView;

      id = R.id.icon_5;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title_3;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.overlay;
      FrameLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      return new ItemThemeItemBinding((ConstraintLayout) rootView, thumbnail, cover, content, icon,
          title, overlay);
    }
    // For example, if thumbnail, cover and icon resolve but title does not, id holds R.id.title_3
    // here and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
