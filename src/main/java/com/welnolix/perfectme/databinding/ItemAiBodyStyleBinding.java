/*
 * Wraps an already inflated ConstraintLayout-rooted tree, offering typed access to a
 * MatrixImageView, two ImageViews and a TextView. There is no inflate method, so the caller
 * inflates the view and passes it to bind. bind checks all four children before building the
 * binding.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.MatrixImageView;

public final class ItemAiBodyStyleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MatrixImageView matrixImageView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final ImageView selectFrame;

  private ItemAiBodyStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull MatrixImageView matrixImageView, @NonNull ImageView iconView,
      @NonNull TextView textView, @NonNull ImageView selectFrame) {
    this.rootView = rootView;
    this.matrixImageView = matrixImageView;
    this.iconView = iconView;
    this.textView = textView;
    this.selectFrame = selectFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiBodyStyleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup, so a break leaves it at the first missing view. If the
      // MatrixImageView is absent, the error reports 2131362043 even when later views are also
      // missing.
      id = 2131362043;
      MatrixImageView matrixImageView = ViewBindings.findChildViewById(rootView, id);
      if (matrixImageView == null) {
        break missingId;
      }

      id = 2131362707;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = 2131363172;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = 2131363540;
      ImageView selectFrame = ViewBindings.findChildViewById(rootView, id);
      if (selectFrame == null) {
        break missingId;
      }

      // Only reached once all four lookups succeed; the cast needs a ConstraintLayout root.
      return new ItemAiBodyStyleBinding((ConstraintLayout) rootView, matrixImageView, iconView,
          textView, selectFrame);
    }
    // Converts the failing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
