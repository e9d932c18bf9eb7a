/*
 * Inflates or wraps dialog_ai_card_learn_more and keeps its ConstraintLayout root with a
 * BlendImageView, four TextViews and three ImageViews found beneath it. Inflate creates the tree
 * detached, optionally attaches it to parent, and passes it to bind. Bind looks up the eight
 * children in a fixed order and calls the private constructor only when all are present. Otherwise
 * it throws a NullPointerException naming the first id it could not resolve.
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
import com.welnolix.perfectme.view.blendimage.BlendImageView;

/**
 * Field order follows the lookup order in bind, which is why hint3 precedes hint2. Callers should
 * use the fields by name, not by position.
 */
public final class DialogAiCardLearnMoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BlendImageView image;

  @NonNull
  public final TextView hint1;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView hint3;

  @NonNull
  public final TextView hint2;

  @NonNull
  public final ImageView modelTitleBg;

  @NonNull
  public final ImageView modelTitleBg2;

  @NonNull
  public final ImageView modelTitleBg3;

  /**
   * Only bind calls this. Four TextViews and three ImageViews share types, so argument order must
   * match this parameter list or views end up in the wrong fields without a compile error.
   */
  private DialogAiCardLearnMoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull BlendImageView image, @NonNull TextView hint1, @NonNull TextView titleText,
      @NonNull TextView hint3, @NonNull TextView hint2,
      @NonNull ImageView modelTitleBg, @NonNull ImageView modelTitleBg2,
      @NonNull ImageView modelTitleBg3) {
    this.rootView = rootView;
    this.image = image;
    this.hint1 = hint1;
    this.titleText = titleText;
    this.hint3 = hint3;
    this.hint2 = hint2;
    this.modelTitleBg = modelTitleBg;
    this.modelTitleBg2 = modelTitleBg2;
    this.modelTitleBg3 = modelTitleBg3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAiCardLearnMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent contributes layout params while the root stays detached; addView below
    // requires parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_ai_card_learn_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAiCardLearnMoreBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // A view found under this id that is not a BlendImageView raises ClassCastException at this
      // assignment, since the generic lookup casts on return.
      id = 2131362043;
      BlendImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = 2131362315;
      TextView hint1 = ViewBindings.findChildViewById(rootView, id);
      if (hint1 == null) {
        break missingId;
      }

      id = 2131362614;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // This lookup runs before hint2's. If both are missing, the break happens with id
      // 2131362615, so the message names this view and not hint2.
      id = 2131362615;
      TextView hint3 = ViewBindings.findChildViewById(rootView, id);
      if (hint3 == null) {
        break missingId;
      }

      id = 2131362616;
      TextView hint2 = ViewBindings.findChildViewById(rootView, id);
      if (hint2 == null) {
        break missingId;
      }

      id = 2131362664;
      ImageView modelTitleBg = ViewBindings.findChildViewById(rootView, id);
      if (modelTitleBg == null) {
        break missingId;
      }

      id = 2131362665;
      // Each ImageView lookup starts again from rootView; only the first null result is reported,
      // and the remaining lookups are skipped.
      ImageView modelTitleBg2 = ViewBindings.findChildViewById(rootView, id);
      if (modelTitleBg2 == null) {
        break missingId;
      }

      id = 2131362666;
      ImageView modelTitleBg3 = ViewBindings.findChildViewById(rootView, id);
      if (modelTitleBg3 == null) {
        break missingId;
      }

      // Arguments follow the constructor's order, including hint3 before hint2. The root cast
      // throws ClassCastException for a root that is not a ConstraintLayout.
      return new DialogAiCardLearnMoreBinding((ConstraintLayout) rootView, image, hint1,
          titleText, hint3, hint2, modelTitleBg, modelTitleBg2, modelTitleBg3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
