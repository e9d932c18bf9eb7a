/*
 * Binds a ConstraintLayout-rooted layout holding a plain view, three images and two text views.
 * inflate builds the layout and hands its root to bind. bind resolves each child by id in
 * declaration order and throws on the first one absent, so a returned binding has all six fields
 * set.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewAiBodyResHBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View line;

  @NonNull
  public final ImageView mask;

  @NonNull
  public final ImageView star;

  @NonNull
  public final ImageView vip;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final TextView title;

  /**
   * Private; instances come only from bind, either directly or through inflate.
   */
  private ViewAiBodyResHBinding(@NonNull ConstraintLayout rootView, @NonNull View line,
      @NonNull ImageView mask, @NonNull ImageView star, @NonNull ImageView vip,
      @NonNull TextView subTitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.line = line;
    this.mask = mask;
    this.star = star;
    this.vip = vip;
    this.subTitle = subTitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAiBodyResHBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the new root rather than the parent, which bind
    // needs. A true flag then adds the root by hand and requires a non-null parent.
    View root = inflater.inflate(2131558873, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAiBodyResHBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Breaking out of this block jumps to the throw with id set to the failing lookup. If line,
    // mask, star and vip resolve but subTitle does not, the error names subTitle's id and title is
    // never looked up.
    missingId: {
      id = 2131362377;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = 2131362708;
      ImageView mask = ViewBindings.findChildViewById(rootView, id);
      if (mask == null) {
        break missingId;
      }

      id = 2131362709;
      ImageView star = ViewBindings.findChildViewById(rootView, id);
      if (star == null) {
        break missingId;
      }

      id = 2131362940;
      ImageView vip = ViewBindings.findChildViewById(rootView, id);
      if (vip == null) {
        break missingId;
      }

      id = 2131363734;
      TextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = 2131363736;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout means a root of any other type raises
      // ClassCastException even when every child was found.
      return new ViewAiBodyResHBinding((ConstraintLayout) rootView, line, mask, star, vip, subTitle,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
