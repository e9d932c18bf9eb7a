/*
 * Holds the ten required children of a dialog layout rooted in a ConstraintLayout: four TextViews
 * and six FrameLayouts named as numbered options. inflate inflates the layout and passes its root
 * to bind, which resolves the children one by one and only then constructs the binding. If a child
 * is absent, no binding is made and a NullPointerException reports the first missing resource
 * name.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogAiprofileRemindBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView confirmText;

  /**
   * The six option FrameLayouts are independent fields; nothing here groups them or tracks which
   * one is selected, so any selection state belongs to the caller.
   */
  @NonNull
  public final FrameLayout optionFiveLayout;

  @NonNull
  public final FrameLayout optionFourLayout;

  @NonNull
  public final FrameLayout optionOneLayout;

  @NonNull
  public final FrameLayout optionSixLayout;

  @NonNull
  public final FrameLayout optionThreeLayout;

  @NonNull
  public final FrameLayout optionTwoLayout;

  @NonNull
  public final TextView okText;

  @NonNull
  public final TextView titleText;

  /**
   * Argument order follows bind, so the option layouts come between cancelText and confirmText,
   * not in the order their fields are declared.
   */
  private DialogAiprofileRemindBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cancelText, @NonNull FrameLayout optionFiveLayout,
      @NonNull FrameLayout optionFourLayout, @NonNull FrameLayout optionOneLayout,
      @NonNull FrameLayout optionSixLayout, @NonNull FrameLayout optionThreeLayout,
      @NonNull FrameLayout optionTwoLayout, @NonNull TextView confirmText,
      @NonNull TextView okText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.cancelText = cancelText;
    this.optionFiveLayout = optionFiveLayout;
    this.optionFourLayout = optionFourLayout;
    this.optionOneLayout = optionOneLayout;
    this.optionSixLayout = optionSixLayout;
    this.optionThreeLayout = optionThreeLayout;
    this.optionTwoLayout = optionTwoLayout;
    this.confirmText = confirmText;
    this.okText = okText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Set attachToParent only with a non-null parent, because the root is then added via
   * parent.addView.
   */
  @NonNull
  public static DialogAiprofileRemindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so bind always receives the layout root rather than the parent.
    View root = inflater.inflate(2131558589, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAiprofileRemindBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by id.
    int id;
    // Every lookup assigns id first, so a break out of this block leaves id on the missing child.
    missingId: {
      id = 2131362107;
      TextView cancelText = ViewBindings.findChildViewById(rootView, id);
      if (cancelText == null) {
        break missingId;
      }

      // The option layouts are looked up in id order, so when several are missing, the one
      // reported is the earliest in this sequence, not the lowest-numbered name.
      id = 2131362328;
      FrameLayout optionFiveLayout = ViewBindings.findChildViewById(rootView, id);
      if (optionFiveLayout == null) {
        break missingId;
      }

      id = 2131362329;
      FrameLayout optionFourLayout = ViewBindings.findChildViewById(rootView, id);
      if (optionFourLayout == null) {
        break missingId;
      }

      id = 2131362330;
      FrameLayout optionOneLayout = ViewBindings.findChildViewById(rootView, id);
      if (optionOneLayout == null) {
        break missingId;
      }

      id = 2131362331;
      FrameLayout optionSixLayout = ViewBindings.findChildViewById(rootView, id);
      if (optionSixLayout == null) {
        break missingId;
      }

      id = 2131362332;
      FrameLayout optionThreeLayout = ViewBindings.findChildViewById(rootView, id);
      if (optionThreeLayout == null) {
        break missingId;
      }

      id = 2131362333;
      FrameLayout optionTwoLayout = ViewBindings.findChildViewById(rootView, id);
      if (optionTwoLayout == null) {
        break missingId;
      }

      id = 2131362613;
      TextView confirmText = ViewBindings.findChildViewById(rootView, id);
      if (confirmText == null) {
        break missingId;
      }

      id = 2131362615;
      TextView okText = ViewBindings.findChildViewById(rootView, id);
      if (okText == null) {
        break missingId;
      }

      id = 2131363753;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; the root is cast to ConstraintLayout.
      return new DialogAiprofileRemindBinding((ConstraintLayout) rootView, cancelText,
          optionFiveLayout, optionFourLayout, optionOneLayout, optionSixLayout, optionThreeLayout,
          optionTwoLayout, confirmText, okText, titleText);
    }
    // If optionOneLayout were missing, id would hold the fourth lookup's id and the remaining six
    // children would go unchecked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
