/*
 * Inflates or wraps dialog_ai_card_suc and keeps its ConstraintLayout root with a Barrier, a Group
 * and five TextViews found beneath it. Inflate always inflates without attaching, adds the root to
 * parent on request, and hands the tree to bind. Bind resolves the seven children in order and
 * builds the binding only when every lookup succeeds. The first miss produces a
 * NullPointerException carrying that view's resource name.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;

public final class DialogAiCardSucBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Barrier and Group are ConstraintLayout helper views. They are found by id through the same
   * lookup as the TextViews and are equally required.
   */
  @NonNull
  public final Barrier b1;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView editLearnMoreTitle;

  @NonNull
  public final TextView exp;

  @NonNull
  public final Group vipGroup;

  @NonNull
  public final TextView cardHint;

  @NonNull
  public final TextView tip2;

  /**
   * Reached only from bind with all seven children resolved. The five TextView parameters share a
   * type, so argument order is the only thing keeping them apart.
   */
  private DialogAiCardSucBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier b1,
      @NonNull TextView subtitleText, @NonNull TextView editLearnMoreTitle, @NonNull TextView exp,
      @NonNull Group vipGroup, @NonNull TextView cardHint, @NonNull TextView tip2) {
    this.rootView = rootView;
    this.b1 = b1;
    this.subtitleText = subtitleText;
    this.editLearnMoreTitle = editLearnMoreTitle;
    this.exp = exp;
    this.vipGroup = vipGroup;
    this.cardHint = cardHint;
    this.tip2 = tip2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAiCardSucBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent supplies layout params during inflation; addView below needs a non-null
    // parent if attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_ai_card_suc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAiCardSucBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // First lookup. If it fails, id is 2131362026 at the break, the message names the barrier,
      // and none of the later lookups run.
      id = 2131362026;
      Barrier b1 = ViewBindings.findChildViewById(rootView, id);
      if (b1 == null) {
        break missingId;
      }

      id = 2131362209;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131362315;
      TextView editLearnMoreTitle = ViewBindings.findChildViewById(rootView, id);
      if (editLearnMoreTitle == null) {
        break missingId;
      }

      id = 2131363753;
      TextView exp = ViewBindings.findChildViewById(rootView, id);
      if (exp == null) {
        break missingId;
      }

      id = 2131364170;
      // A view with this id that is not a Group fails with ClassCastException at assignment, since
      // the generic lookup casts on return.
      Group vipGroup = ViewBindings.findChildViewById(rootView, id);
      if (vipGroup == null) {
        break missingId;
      }

      id = 2131364171;
      TextView cardHint = ViewBindings.findChildViewById(rootView, id);
      if (cardHint == null) {
        break missingId;
      }

      id = 2131364172;
      TextView tip2 = ViewBindings.findChildViewById(rootView, id);
      if (tip2 == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. The root cast throws
      // ClassCastException when the view passed to bind is not a ConstraintLayout.
      return new DialogAiCardSucBinding((ConstraintLayout) rootView, b1, subtitleText,
          editLearnMoreTitle, exp, vipGroup, cardHint, tip2);
    }
    // Only the break leads here, with id still set to the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
