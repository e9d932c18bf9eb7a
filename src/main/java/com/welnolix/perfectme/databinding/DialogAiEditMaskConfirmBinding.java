/*
 * Holds typed references to the twelve required child views of a dialog layout whose root is a
 * ConstraintLayout, among them an AiBodyMaskView, a TopCardView, a Flow helper and several text
 * and image views. Callers either go through inflate, which inflates the layout and passes its
 * root to bind, or call bind on a root they inflated themselves. bind resolves every child before
 * it constructs the object, so a binding exists only once all twelve were found. Otherwise it
 * throws a NullPointerException naming the first id that failed.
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

import com.welnolix.perfectme.view.ai.AiBodyMaskView;
import com.welnolix.perfectme.view.ai.TopCardView;

public final class DialogAiEditMaskConfirmBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public child is final and non-null for the life of the binding, because the private
   * constructor is called only after bind has found every one.
   */
  @NonNull
  public final AiBodyMaskView bodyMaskView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView confirmText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final View anchorView;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Flow contentFlow;

  @NonNull
  public final TopCardView topCardView;

  /**
   * Parameters arrive in bind's lookup order rather than field declaration order, so keep both
   * lists aligned when adding a view.
   */
  private DialogAiEditMaskConfirmBinding(@NonNull ConstraintLayout rootView,
      @NonNull AiBodyMaskView bodyMaskView, @NonNull View anchorView,
      @NonNull ImageView previewImage, @NonNull TextView titleText, @NonNull Flow contentFlow,
      @NonNull ImageView iconImage, @NonNull ImageView closeImage, @NonNull TextView messageText,
      @NonNull ConstraintLayout container, @NonNull TopCardView topCardView,
      @NonNull TextView confirmText, @NonNull TextView cancelText) {
    this.rootView = rootView;
    this.bodyMaskView = bodyMaskView;
    this.anchorView = anchorView;
    this.previewImage = previewImage;
    this.titleText = titleText;
    this.contentFlow = contentFlow;
    this.iconImage = iconImage;
    this.closeImage = closeImage;
    this.messageText = messageText;
    this.container = container;
    this.topCardView = topCardView;
    this.confirmText = confirmText;
    this.cancelText = cancelText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * If attachToParent is true, parent must not be null, since the root is then added with
   * parent.addView.
   */
  @NonNull
  public static DialogAiEditMaskConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the layout root rather than the parent, while a
    // non-null parent still supplies layout parameters; attaching happens separately below.
    View root = inflater.inflate(2131558583, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the layout's ConstraintLayout root, because the cast at the end throws
   * ClassCastException otherwise, even when every child is found.
   */
  @NonNull
  public static DialogAiEditMaskConfirmBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by id.
    int id;
    // A failed lookup breaks out of this block and skips the return, with id still set to the view
    // that was missing.
    missingId: {
      id = 2131362063;
      AiBodyMaskView bodyMaskView = ViewBindings.findChildViewById(rootView, id);
      if (bodyMaskView == null) {
        break missingId;
      }

      id = 2131362420;
      View anchorView = ViewBindings.findChildViewById(rootView, id);
      if (anchorView == null) {
        break missingId;
      }

      id = 2131362422;
      ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = 2131362423;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131362534;
      Flow contentFlow = ViewBindings.findChildViewById(rootView, id);
      if (contentFlow == null) {
        break missingId;
      }

      id = 2131362771;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = 2131362870;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      id = 2131363278;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = 2131363780;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = 2131363783;
      TopCardView topCardView = ViewBindings.findChildViewById(rootView, id);
      if (topCardView == null) {
        break missingId;
      }

      id = 2131363847;
      TextView confirmText = ViewBindings.findChildViewById(rootView, id);
      if (confirmText == null) {
        break missingId;
      }

      id = 2131363910;
      TextView cancelText = ViewBindings.findChildViewById(rootView, id);
      if (cancelText == null) {
        break missingId;
      }

      return new DialogAiEditMaskConfirmBinding((ConstraintLayout) rootView, bodyMaskView,
          anchorView, previewImage, titleText, contentFlow, iconImage, closeImage, messageText,
          container, topCardView, confirmText, cancelText);
    }
    // For example, if the anchor view is absent, the sequence stops at the second lookup, its
    // resource name is reported and the later ten ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
