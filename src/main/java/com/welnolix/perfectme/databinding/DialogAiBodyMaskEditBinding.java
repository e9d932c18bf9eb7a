/*
 * Inflates or wraps dialog_ai_body_mask_edit and keeps its ConstraintLayout root plus two
 * TextViews, an ImageView and an AiBodyMaskView found beneath it. Inflate always inflates
 * detached, optionally adds the root to parent itself, then hands off to bind. Bind looks up the
 * four views in a fixed order and calls the private constructor only when all four are found, so
 * every public field is non-null on any instance.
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

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.ai.AiBodyMaskView;

public final class DialogAiBodyMaskEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView imageName;

  @NonNull
  public final TextView imageScale;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final AiBodyMaskView maskView;

  /**
   * Private, so instances come only from bind after every lookup has succeeded. Both TextView
   * parameters share a type, so swapped arguments would compile.
   */
  private DialogAiBodyMaskEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView imageName, @NonNull TextView imageScale, @NonNull ImageView imageView,
      @NonNull AiBodyMaskView maskView) {
    this.rootView = rootView;
    this.imageName = imageName;
    this.imageScale = imageScale;
    this.imageView = imageView;
    this.maskView = maskView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAiBodyMaskEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent still supplies layout params here; addView below needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_ai_body_mask_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAiBodyMaskEditBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups stop at the first miss. If imageName is found but imageScale is not, id holds
      // 2131362613 at the break, so the exception names that view and the last two lookups never
      // run.
      id = 2131362107;
      TextView imageName = ViewBindings.findChildViewById(rootView, id);
      if (imageName == null) {
        break missingId;
      }

      id = 2131362613;
      TextView imageScale = ViewBindings.findChildViewById(rootView, id);
      if (imageScale == null) {
        break missingId;
      }

      id = 2131362707;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131363119;
      // A view with this id that is not an AiBodyMaskView causes ClassCastException at this
      // assignment rather than a null result.
      AiBodyMaskView maskView = ViewBindings.findChildViewById(rootView, id);
      if (maskView == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when the view given to bind is not a
      // ConstraintLayout.
      return new DialogAiBodyMaskEditBinding((ConstraintLayout) rootView, imageName, imageScale,
          imageView, maskView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
