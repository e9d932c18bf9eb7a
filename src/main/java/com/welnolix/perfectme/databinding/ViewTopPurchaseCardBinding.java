/*
 * Binds a card layout whose ConstraintLayout root also serves as its container, along with an icon
 * ImageView and a label TextView. inflate builds the view and forwards the root to bind. bind
 * looks up the two children by ID and throws a NullPointerException naming the first one that is
 * missing. getRoot and the container field therefore return the same object.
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

public final class ViewTopPurchaseCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView labelText;

  private ViewTopPurchaseCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull ImageView iconImage,
      @NonNull TextView labelText) {
    this.rootView = rootView;
    this.container = container;
    this.iconImage = iconImage;
    this.labelText = labelText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTopPurchaseCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching makes the inflater return the card root rather than the parent,
    // which bind requires. A non-null parent still contributes layout parameters.
    View root = inflater.inflate(2131558916, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTopPurchaseCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = 2131363783;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      // The root layout doubles as the card container.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // Only two IDs are searched because the container needs no lookup. A root that is not a
      // ConstraintLayout therefore fails with ClassCastException at the container cast, not with
      // the missing-ID message.
      id = 2131363832;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      return new ViewTopPurchaseCardBinding((ConstraintLayout) rootView, container, iconImage,
          labelText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
