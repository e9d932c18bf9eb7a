/*
 * Binds the nine required TextView and ImageView children of a dialog layout, rooted in a
 * ConstraintLayout, to final fields. inflate inflates the layout without attaching it, optionally
 * adds it to the parent, and delegates to bind. bind resolves each child by id and constructs the
 * binding only when all are present. The first missing child ends the lookups with a
 * NullPointerException naming its resource.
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

public final class DialogAiLoginTipBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView agreementText;

  @NonNull
  public final ImageView backImage;

  /**
   * closeButton and the two button fields are plain ImageView and TextView references; any click
   * handling is attached by the caller, not here.
   */
  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView laterButton;

  @NonNull
  public final TextView loginButton;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final ImageView illustrationImage;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * Only bind calls this constructor, so every stored reference has already been checked for null.
   */
  private DialogAiLoginTipBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backImage, @NonNull ImageView logoImage, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull ImageView illustrationImage,
      @NonNull TextView loginButton, @NonNull TextView laterButton, @NonNull TextView agreementText,
      @NonNull ImageView closeButton) {
    this.rootView = rootView;
    this.backImage = backImage;
    this.logoImage = logoImage;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.illustrationImage = illustrationImage;
    this.loginButton = loginButton;
    this.laterButton = laterButton;
    this.agreementText = agreementText;
    this.closeButton = closeButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passing a null parent with attachToParent set to true fails at parent.addView with a
   * NullPointerException.
   */
  @NonNull
  public static DialogAiLoginTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so that bind receives the layout root itself; the parent,
    // if any, is used only for layout parameters here.
    View root = inflater.inflate(2131558584, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAiLoginTipBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by id.
    int id;
    // Lookups run in ascending id order, and id always holds the most recent one, so breaking out
    // leaves it pointing at the missing view.
    missingId: {
      id = 2131362128;
      ImageView backImage = ViewBindings.findChildViewById(rootView, id);
      if (backImage == null) {
        break missingId;
      }

      id = 2131362134;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = 2131362320;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131362357;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131362682;
      ImageView illustrationImage = ViewBindings.findChildViewById(rootView, id);
      if (illustrationImage == null) {
        break missingId;
      }

      id = 2131363739;
      TextView loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = 2131363740;
      TextView laterButton = ViewBindings.findChildViewById(rootView, id);
      if (laterButton == null) {
        break missingId;
      }

      id = 2131363753;
      TextView agreementText = ViewBindings.findChildViewById(rootView, id);
      if (agreementText == null) {
        break missingId;
      }

      id = 2131363781;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeeded; the cast to ConstraintLayout throws
      // ClassCastException if bind was handed some other root type.
      return new DialogAiLoginTipBinding((ConstraintLayout) rootView, backImage, logoImage,
          titleText, subtitleText, illustrationImage, loginButton, laterButton, agreementText,
          closeButton);
    }
    // If, say, laterButton is absent, id is left at its value and its resource name appears in the
    // message, while agreementText and closeButton are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
