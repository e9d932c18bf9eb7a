/*
 * Binds an already inflated view whose root is a ConstraintLayout holding a selection ImageView
 * and a TextView. bind looks up both children by ID and either returns a binding with both set or
 * throws, naming the missing one. There is no inflate method, so callers must inflate the view
 * themselves.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.welnolix.perfectme.R;

public final class ItemRateFeedbackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgSelect;

  @NonNull
  public final TextView text;

  private ItemRateFeedbackBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgSelect, @NonNull TextView text) {
    this.rootView = rootView;
    this.imgSelect = imgSelect;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRateFeedbackBinding bind(@NonNull View rootView) {
    int id;
    // The image is checked before the text, so if both are missing the exception names img_select.
    missingId: {
      id = R.id.img_select;
      ImageView imgSelect = rootView.findViewById(id);
      if (imgSelect == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other type throws
      // ClassCastException.
      return new ItemRateFeedbackBinding((ConstraintLayout) rootView, imgSelect, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
