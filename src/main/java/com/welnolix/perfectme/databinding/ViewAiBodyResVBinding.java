/*
 * Binds a ConstraintLayout-rooted layout with one plain view and three images. It uses the same
 * four ids that ViewAiBodyResHBinding looks up for line, mask, star and vip. inflate passes the
 * new root to bind, which fails fast on the first child it cannot find.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewAiBodyResVBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View line2;

  @NonNull
  public final ImageView mask;

  @NonNull
  public final ImageView star;

  @NonNull
  public final ImageView vip;

  private ViewAiBodyResVBinding(@NonNull ConstraintLayout rootView, @NonNull View line2,
      @NonNull ImageView mask, @NonNull ImageView star, @NonNull ImageView vip) {
    this.rootView = rootView;
    this.line2 = line2;
    this.mask = mask;
    this.star = star;
    this.vip = vip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAiBodyResVBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled after inflation so bind receives the layout's own root; a true
    // flag with a null parent fails at addView.
    View root = inflater.inflate(2131558874, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAiBodyResVBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Lookups run in declaration order and a break carries the failing id to the throw. With only
    // line2 and mask present, the message names the star id.
    missingId: {
      id = 2131362377;
      View line2 = ViewBindings.findChildViewById(rootView, id);
      if (line2 == null) {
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

      // Reaching here means all four lookups returned non-null views; the root must also be a
      // ConstraintLayout or the cast throws.
      return new ViewAiBodyResVBinding((ConstraintLayout) rootView, line2, mask, star, vip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
