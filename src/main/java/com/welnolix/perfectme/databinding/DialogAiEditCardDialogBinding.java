/*
 * Inflates or wraps dialog_ai_edit_card_dialog and keeps its ConstraintLayout root with a Flow
 * helper, an ImageView, a TopCardView and two TextViews found beneath it. Inflate inflates
 * detached, attaches to parent when asked, and passes the tree to bind. Bind checks the five
 * children in a fixed order and constructs the binding only when all exist. Otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.ai.TopCardView;

public final class DialogAiEditCardDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Flow is a ConstraintLayout helper but is looked up and required like any other child view.
   */
  @NonNull
  public final Flow flow;

  @NonNull
  public final ImageView ivBottomCancel;

  @NonNull
  public final TopCardView topcardview;

  @NonNull
  public final TextView tvBegin;

  @NonNull
  public final TextView tvExceed;

  /**
   * Only bind calls this, after every lookup has succeeded. tvBegin and tvExceed share a type, so
   * swapping their arguments would compile.
   */
  private DialogAiEditCardDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Flow flow,
      @NonNull ImageView ivBottomCancel, @NonNull TopCardView topcardview, @NonNull TextView tvBegin,
      @NonNull TextView tvExceed) {
    this.rootView = rootView;
    this.flow = flow;
    this.ivBottomCancel = ivBottomCancel;
    this.topcardview = topcardview;
    this.tvBegin = tvBegin;
    this.tvExceed = tvExceed;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAiEditCardDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from a non-null parent even though attachment is deferred; a null parent
    // is allowed only when attachToParent is false.
    View root = inflater.inflate(R.layout.dialog_ai_edit_card_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAiEditCardDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups stop at the first miss. If flow is found but ivBottomCancel is not, id is
      // 2131362771 at the break, and that view's name appears in the exception.
      id = 2131362534;
      Flow flow = ViewBindings.findChildViewById(rootView, id);
      if (flow == null) {
        break missingId;
      }

      id = 2131362771;
      ImageView ivBottomCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivBottomCancel == null) {
        break missingId;
      }

      id = 2131363783;
      // The generic lookup casts to TopCardView on assignment, so a view of another class under
      // this id throws ClassCastException instead of returning null.
      TopCardView topcardview = ViewBindings.findChildViewById(rootView, id);
      if (topcardview == null) {
        break missingId;
      }

      id = 2131363847;
      TextView tvBegin = ViewBindings.findChildViewById(rootView, id);
      if (tvBegin == null) {
        break missingId;
      }

      id = 2131363972;
      TextView tvExceed = ViewBindings.findChildViewById(rootView, id);
      if (tvExceed == null) {
        break missingId;
      }

      // Arguments must follow the constructor's order. The root cast fails with ClassCastException
      // when rootView is not a ConstraintLayout.
      return new DialogAiEditCardDialogBinding((ConstraintLayout) rootView, flow, ivBottomCancel,
          topcardview, tvBegin, tvExceed);
    }
    // Reached only through a break, so id still names the view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
