/*
 * Binds a LinearLayout-rooted dialog layout to its two required TextViews: inflate inflates and
 * optionally attaches the root, then bind finds both children by id and throws a
 * NullPointerException naming the first one absent.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogAiSaveProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so instances come only from bind.
   */
  private DialogAiSaveProgressBinding(@NonNull LinearLayout rootView,
      @NonNull TextView progressText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.progressText = progressText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * A true attachToParent needs a non-null parent; inflation itself never attaches, so bind always
   * gets the layout root.
   */
  @NonNull
  public static DialogAiSaveProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558586, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAiSaveProgressBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by id.
    int id;
    // With only two lookups, a missing progressText reports its own id and titleText is not
    // checked.
    missingId: {
      id = 2131363829;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = 2131363971;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so binding a root of another type throws
      // ClassCastException.
      return new DialogAiSaveProgressBinding((LinearLayout) rootView, progressText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
