/*
 * Builds and holds typed references to the twenty child views of one ConstraintLayout screen, so
 * callers use fields instead of repeated ID lookups. Either inflate overload creates the view tree
 * from a fixed layout resource and hands it to bind, which may also be called directly on a tree
 * inflated elsewhere. bind looks up every required child by a fixed ID, stops at the first one it
 * cannot find and throws, and otherwise passes them all to the private constructor. Every field is
 * final and set once, and getRoot returns the same root that was passed in.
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
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.AigcLoadingView;
import com.welnolix.perfectme.view.DebugTextView;
import com.welnolix.perfectme.view.ai.LinearGradientProgressBar;
import com.welnolix.perfectme.view.blendimage.BlendImageView;

/**
 * The private constructor leaves bind as the only way to create an instance, so every non-null
 * annotation on the fields is backed by bind's null checks before construction.
 */
public final class ActivityAiToonProcessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final DebugTextView debugText;

  /**
   * A constraint Group changes the visibility of all the views it references at once, so hiding or
   * showing it affects several views together.
   */
  @NonNull
  public final Group loadingGroup;

  @NonNull
  public final TextView countText;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final BlendImageView blendImage;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearGradientProgressBar progressBar;

  @NonNull
  public final AigcLoadingView loadingView;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final BlendImageView resultImage;

  @NonNull
  public final ImageView previewImage;

  /**
   * Also a constraint Group; setting its visibility applies to each view it references.
   */
  @NonNull
  public final Group resultGroup;

  @NonNull
  public final TextView percentText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView tipText;

  /**
   * Only stores the arguments; each must be non-null, which bind guarantees by checking every
   * lookup first.
   */
  private ActivityAiToonProcessBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backButton, @NonNull TextView actionText, @NonNull TextView hintText,
      @NonNull DebugTextView debugText, @NonNull Group loadingGroup,
      @NonNull TextView countText, @NonNull TextView errorText,
      @NonNull BlendImageView blendImage, @NonNull ImageView imageView,
      @NonNull LinearGradientProgressBar progressBar, @NonNull AigcLoadingView loadingView,
      @NonNull TextView progressText, @NonNull BlendImageView resultImage,
      @NonNull ImageView previewImage, @NonNull Group resultGroup, @NonNull TextView percentText,
      @NonNull TextView timeText, @NonNull TextView titleText, @NonNull TextView footerText,
      @NonNull TextView tipText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.actionText = actionText;
    this.hintText = hintText;
    this.debugText = debugText;
    this.loadingGroup = loadingGroup;
    this.countText = countText;
    this.errorText = errorText;
    this.blendImage = blendImage;
    this.imageView = imageView;
    this.progressBar = progressBar;
    this.loadingView = loadingView;
    this.progressText = progressText;
    this.resultImage = resultImage;
    this.previewImage = previewImage;
    this.resultGroup = resultGroup;
    this.percentText = percentText;
    this.timeText = timeText;
    this.titleText = titleText;
    this.footerText = footerText;
    this.tipText = tipText;
  }

  /**
   * Returns the same ConstraintLayout given to the constructor on every call and never creates
   * views.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent: the root is not attached, and its layout parameters are not derived
   * from any parent, so the caller must place getRoot() in a hierarchy itself.
   */
  @NonNull
  public static ActivityAiToonProcessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching is done by addView after inflation rather than by the inflater; a true
   * attachToParent with a null parent throws NullPointerException at addView.
   */
  @NonNull
  public static ActivityAiToonProcessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets LayoutInflater build the root's layout parameters from the
    // parent's type without adding it, so the later addView keeps those parameters.
    View root = inflater.inflate(2131558441, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If a required view is missing, bind throws here, after the root may already have been added
    // to parent.
    return bind(root);
  }

  /**
   * Works on any view tree whose root is a ConstraintLayout containing all twenty required IDs;
   * once every ID is found, a root of another type fails with ClassCastException at the cast.
   */
  @NonNull
  public static ActivityAiToonProcessBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one leaves the block and is reported below.
    int id;
    // id is declared outside the labeled block so it still holds the ID of the failed lookup after
    // a break; the block's only normal exit is the return, so reaching the code after it means
    // some lookup returned null.
    missingId: {
      // Lookups run in ascending ID order and stop at the first null; for example, if backButton
      // and actionText are found but hintText is not, id still holds hintText's constant when the
      // block exits, and no later view is looked up.
      id = 2131362011;
      // findChildViewById takes its result type from the variable, so a view with this ID but an
      // incompatible class fails with ClassCastException here rather than returning null.
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = 2131362074;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = 2131362231;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = 2131362355;
      DebugTextView debugText = ViewBindings.findChildViewById(rootView, id);
      if (debugText == null) {
        break missingId;
      }

      id = 2131362486;
      Group loadingGroup = ViewBindings.findChildViewById(rootView, id);
      if (loadingGroup == null) {
        break missingId;
      }

      id = 2131362487;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = 2131362631;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = 2131362647;
      BlendImageView blendImage = ViewBindings.findChildViewById(rootView, id);
      if (blendImage == null) {
        break missingId;
      }

      id = 2131362797;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131362959;
      LinearGradientProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131363076;
      AigcLoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = 2131363077;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = 2131363086;
      BlendImageView resultImage = ViewBindings.findChildViewById(rootView, id);
      if (resultImage == null) {
        break missingId;
      }

      id = 2131363119;
      ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = 2131363191;
      Group resultGroup = ViewBindings.findChildViewById(rootView, id);
      if (resultGroup == null) {
        break missingId;
      }

      id = 2131363314;
      TextView percentText = ViewBindings.findChildViewById(rootView, id);
      if (percentText == null) {
        break missingId;
      }

      id = 2131363472;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = 2131363753;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131363915;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = 2131363971;
      TextView tipText = ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded; the cast of rootView is the only type
      // check on the root itself.
      return new ActivityAiToonProcessBinding((ConstraintLayout) rootView, backButton, actionText,
          hintText, debugText, loadingGroup, countText, errorText, blendImage, imageView,
          progressBar, loadingView, progressText, resultImage, previewImage, resultGroup,
          percentText, timeText, titleText, footerText, tipText);
    }
    // getResourceName turns the numeric ID into its package:type/entry name so the message
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
