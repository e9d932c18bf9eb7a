/*
 * Holds typed references to the views of a single inflated layout: a root ConstraintLayout plus 19
 * required children, among them three BidirectionalSeekBars, a texture view and a GL touch view.
 * Use inflate to create the view tree and then bind it, or call bind directly on a tree that
 * already exists. bind looks up every child by resource ID and only calls the private constructor
 * when all of them are found. Otherwise it throws a NullPointerException that names the missing
 * resource. After that the fields are fixed and are never null.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLBaseTouchView;
import com.welnolix.perfectme.view.texture.AiBodyEditResTextureView;

/**
 * The public final fields are the only way callers reach the child views; the root is reached
 * through getRoot.
 */
public final class ActivityAiBodyEditResBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final ConstraintLayout editPanel;

  @NonNull
  public final BidirectionalSeekBar strengthSeekBar;

  @NonNull
  public final BidirectionalSeekBar bodySeekBar;

  @NonNull
  public final BidirectionalSeekBar sizeSeekBar;

  @NonNull
  public final ImageView topImage;

  /**
   * Despite its name, this field is bound as an ImageView, so the layout must give that ID an
   * ImageView or a subclass of it.
   */
  @NonNull
  public final ImageView titleText;

  @NonNull
  public final ImageView leftImage;

  @NonNull
  public final ImageView ivRedo;

  @NonNull
  public final ImageView ivReset;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final ImageView ivUndo;

  @NonNull
  public final TextView tvBottomTitle;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvLeftBidirectionalSeekBarLabel;

  @NonNull
  public final TextView tvLeftBidirectionalSeekBarValue;

  @NonNull
  public final TextView tvToolTitle;

  @NonNull
  public final AiBodyEditResTextureView textureView;

  @NonNull
  public final GLBaseTouchView touchView;

  /**
   * Private, so the only way in is through bind, which calls this only after all 19 lookups have
   * succeeded.
   */
  private ActivityAiBodyEditResBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull ConstraintLayout editPanel, @NonNull BidirectionalSeekBar strengthSeekBar,
      @NonNull BidirectionalSeekBar bodySeekBar, @NonNull BidirectionalSeekBar sizeSeekBar,
      @NonNull ImageView topImage, @NonNull ImageView titleText, @NonNull ImageView leftImage,
      @NonNull ImageView ivRedo, @NonNull ImageView ivReset, @NonNull ImageView previewImage,
      @NonNull ImageView ivUndo, @NonNull TextView tvBottomTitle, @NonNull TextView tvHint,
      @NonNull TextView tvLeftBidirectionalSeekBarLabel,
      @NonNull TextView tvLeftBidirectionalSeekBarValue, @NonNull TextView tvToolTitle,
      @NonNull AiBodyEditResTextureView textureView, @NonNull GLBaseTouchView touchView) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.editPanel = editPanel;
    this.strengthSeekBar = strengthSeekBar;
    this.bodySeekBar = bodySeekBar;
    this.sizeSeekBar = sizeSeekBar;
    this.topImage = topImage;
    this.titleText = titleText;
    this.leftImage = leftImage;
    this.ivRedo = ivRedo;
    this.ivReset = ivReset;
    this.previewImage = previewImage;
    this.ivUndo = ivUndo;
    this.tvBottomTitle = tvBottomTitle;
    this.tvHint = tvHint;
    this.tvLeftBidirectionalSeekBarLabel = tvLeftBidirectionalSeekBarLabel;
    this.tvLeftBidirectionalSeekBarValue = tvLeftBidirectionalSeekBarValue;
    this.tvToolTitle = tvToolTitle;
    this.textureView = textureView;
    this.touchView = touchView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root's layout parameters are not resolved against any container
   * and the tree is not attached anywhere.
   */
  @NonNull
  public static ActivityAiBodyEditResBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static ActivityAiBodyEditResBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when a parent is given. LayoutInflater would
    // otherwise return the parent instead of the new root, and bind must receive the root. The
    // parent is still used to create the root's layout parameters.
    View root = inflater.inflate(2131558428, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout, or the cast at the return throws ClassCastException. Each
   * child must also have the declared type, because the generic lookup result is assigned without
   * any check.
   */
  @NonNull
  public static ActivityAiBodyEditResBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A break leaves this block with id still holding the ID that failed. The lookups run in
    // ascending ID order, so when several views are missing, the one with the lowest ID is
    // reported.
    missingId: {
      id = 2131362012;
      ImageView topImage = ViewBindings.findChildViewById(rootView, id);
      if (topImage == null) {
        break missingId;
      }

      id = 2131362026;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = 2131362152;
      ImageView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131362424;
      ConstraintLayout editPanel = ViewBindings.findChildViewById(rootView, id);
      if (editPanel == null) {
        break missingId;
      }

      id = 2131362672;
      ImageView leftImage = ViewBindings.findChildViewById(rootView, id);
      if (leftImage == null) {
        break missingId;
      }

      id = 2131362674;
      ImageView ivRedo = ViewBindings.findChildViewById(rootView, id);
      if (ivRedo == null) {
        break missingId;
      }

      id = 2131362675;
      TextView tvBottomTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomTitle == null) {
        break missingId;
      }

      id = 2131362680;
      ImageView ivReset = ViewBindings.findChildViewById(rootView, id);
      if (ivReset == null) {
        break missingId;
      }

      id = 2131362692;
      ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = 2131362693;
      ImageView ivUndo = ViewBindings.findChildViewById(rootView, id);
      if (ivUndo == null) {
        break missingId;
      }

      id = 2131362727;
      BidirectionalSeekBar strengthSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (strengthSeekBar == null) {
        break missingId;
      }

      id = 2131363583;
      BidirectionalSeekBar bodySeekBar = ViewBindings.findChildViewById(rootView, id);
      if (bodySeekBar == null) {
        break missingId;
      }

      id = 2131363744;
      BidirectionalSeekBar sizeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (sizeSeekBar == null) {
        break missingId;
      }

      id = 2131363745;
      AiBodyEditResTextureView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      id = 2131363753;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = 2131363790;
      GLBaseTouchView touchView = ViewBindings.findChildViewById(rootView, id);
      if (touchView == null) {
        break missingId;
      }

      id = 2131364081;
      TextView tvLeftBidirectionalSeekBarLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftBidirectionalSeekBarLabel == null) {
        break missingId;
      }

      id = 2131364092;
      TextView tvLeftBidirectionalSeekBarValue = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftBidirectionalSeekBarValue == null) {
        break missingId;
      }

      id = 2131364095;
      TextView tvToolTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvToolTitle == null) {
        break missingId;
      }

      // Reached only when every lookup returned a non-null view.
      return new ActivityAiBodyEditResBinding((ConstraintLayout) rootView, barrier,
          editPanel, strengthSeekBar, bodySeekBar, sizeSeekBar, topImage, titleText, leftImage, ivRedo, ivReset,
          previewImage, ivUndo, tvBottomTitle, tvHint, tvLeftBidirectionalSeekBarLabel,
          tvLeftBidirectionalSeekBarValue, tvToolTitle, textureView, touchView);
    }
    // Converts the numeric ID into its package:type/entry resource name so the message is
    // readable. This call throws Resources.NotFoundException if the ID is unknown to the
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
