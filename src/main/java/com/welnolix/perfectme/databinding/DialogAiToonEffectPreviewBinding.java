/*
 * Holds the nine required child views of a dialog layout with a ConstraintLayout root, including a
 * MatrixImageView, an AiToonStyleView, a TopCardView and two FrameLayout containers. inflate
 * produces the view tree and hands its root to bind. bind resolves each child by id in sequence
 * and constructs the binding only after every lookup returns a view. A missing child stops the
 * sequence and raises a NullPointerException carrying that child's resource name.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.MatrixImageView;
import com.welnolix.perfectme.view.ai.AiToonStyleView;
import com.welnolix.perfectme.view.ai.TopCardView;

public final class DialogAiToonEffectPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout effectContainer;

  @NonNull
  public final FrameLayout topContainer;

  @NonNull
  public final ImageView maskImage;

  @NonNull
  public final TextView descText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final MatrixImageView previewImage;

  @NonNull
  public final ConstraintLayout styleLayout;

  /**
   * The binding stores this style view as found and configures nothing on it.
   */
  @NonNull
  public final AiToonStyleView toonStyleView;

  @NonNull
  public final TopCardView topCardView;

  /**
   * Constructor arguments follow bind's lookup order, which differs from the field declaration
   * order above.
   */
  private DialogAiToonEffectPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout effectContainer, @NonNull FrameLayout topContainer,
      @NonNull MatrixImageView previewImage, @NonNull ImageView maskImage,
      @NonNull ConstraintLayout styleLayout, @NonNull AiToonStyleView toonStyleView,
      @NonNull TopCardView topCardView, @NonNull TextView descText, @NonNull TextView nameText) {
    this.rootView = rootView;
    this.effectContainer = effectContainer;
    this.topContainer = topContainer;
    this.previewImage = previewImage;
    this.maskImage = maskImage;
    this.styleLayout = styleLayout;
    this.toonStyleView = toonStyleView;
    this.topCardView = topCardView;
    this.descText = descText;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only while attachToParent is false; otherwise parent.addView dereferences
   * it.
   */
  @NonNull
  public static DialogAiToonEffectPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation keeps the returned view the layout root instead of the
    // parent, which bind relies on.
    View root = inflater.inflate(2131558587, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAiToonEffectPreviewBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by id.
    int id;
    // id is reassigned before each lookup, so on a break it names exactly the child that could not
    // be found.
    missingId: {
      id = 2131362218;
      FrameLayout effectContainer = ViewBindings.findChildViewById(rootView, id);
      if (effectContainer == null) {
        break missingId;
      }

      id = 2131362526;
      FrameLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      id = 2131362756;
      MatrixImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = 2131362771;
      ImageView maskImage = ViewBindings.findChildViewById(rootView, id);
      if (maskImage == null) {
        break missingId;
      }

      id = 2131363002;
      ConstraintLayout styleLayout = ViewBindings.findChildViewById(rootView, id);
      if (styleLayout == null) {
        break missingId;
      }

      id = 2131363683;
      AiToonStyleView toonStyleView = ViewBindings.findChildViewById(rootView, id);
      if (toonStyleView == null) {
        break missingId;
      }

      id = 2131363783;
      TopCardView topCardView = ViewBindings.findChildViewById(rootView, id);
      if (topCardView == null) {
        break missingId;
      }

      id = 2131363972;
      TextView descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = 2131364028;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      // All nine lookups succeeded at this point; the root cast assumes bind received this
      // layout's ConstraintLayout.
      return new DialogAiToonEffectPreviewBinding((ConstraintLayout) rootView, effectContainer,
          topContainer, previewImage, maskImage, styleLayout, toonStyleView, topCardView, descText,
          nameText);
    }
    // For instance, when toonStyleView is missing, five lookups have succeeded, id holds the
    // sixth, and topCardView, descText and nameText are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
