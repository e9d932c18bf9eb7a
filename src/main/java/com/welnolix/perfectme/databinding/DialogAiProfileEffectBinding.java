/*
 * Collects the twelve required child views of a dialog layout rooted in a ConstraintLayout,
 * including a MatrixImageView, a NetImageView, a VideoTextureView, a ConstraintLayout Group and a
 * FrameLayout container. The static inflate method inflates the layout and forwards its root to
 * bind. bind finds each child by id in turn and only then calls the private constructor. If any
 * child is absent, construction never happens and a NullPointerException names the first missing
 * id.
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
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.MatrixImageView;
import com.welnolix.perfectme.view.NetImageView;
import com.welnolix.video.view.video.VideoTextureView;

public final class DialogAiProfileEffectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout effectContainer;

  /**
   * A ConstraintLayout Group applies visibility and elevation changes to the views it references,
   * so toggling it affects several children at once.
   */
  @NonNull
  public final Group itemGroup;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final NetImageView coverImage;

  @NonNull
  public final MatrixImageView effectImage;

  @NonNull
  public final ConstraintLayout infoLayout;

  @NonNull
  public final ImageView maskImage;

  @NonNull
  public final TextView descText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView tagText;

  @NonNull
  public final ImageView playIcon;

  /**
   * The binding only holds this video view's reference and does not start, stop or release
   * playback.
   */
  @NonNull
  public final VideoTextureView videoView;

  /**
   * The argument order matches bind's lookup order, so bottomDivider comes last here although it
   * is declared near the top.
   */
  private DialogAiProfileEffectBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout effectContainer, @NonNull Group itemGroup,
      @NonNull MatrixImageView effectImage, @NonNull ImageView maskImage,
      @NonNull NetImageView coverImage, @NonNull ImageView playIcon,
      @NonNull ConstraintLayout infoLayout, @NonNull TextView nameText, @NonNull TextView descText,
      @NonNull TextView tagText, @NonNull VideoTextureView videoView, @NonNull View bottomDivider) {
    this.rootView = rootView;
    this.effectContainer = effectContainer;
    this.itemGroup = itemGroup;
    this.effectImage = effectImage;
    this.maskImage = maskImage;
    this.coverImage = coverImage;
    this.playIcon = playIcon;
    this.infoLayout = infoLayout;
    this.nameText = nameText;
    this.descText = descText;
    this.tagText = tagText;
    this.videoView = videoView;
    this.bottomDivider = bottomDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * A true attachToParent requires a non-null parent, since the inflated root is then added to it
   * directly.
   */
  @NonNull
  public static DialogAiProfileEffectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root, which bind needs; with a parent present the
    // root still gets layout parameters from it.
    View root = inflater.inflate(2131558585, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAiProfileEffectBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by id.
    int id;
    // Each failed lookup breaks out of the labeled block and bypasses the return below, with id
    // set to the child that was not found.
    missingId: {
      id = 2131362526;
      FrameLayout effectContainer = ViewBindings.findChildViewById(rootView, id);
      if (effectContainer == null) {
        break missingId;
      }

      id = 2131362584;
      Group itemGroup = ViewBindings.findChildViewById(rootView, id);
      if (itemGroup == null) {
        break missingId;
      }

      id = 2131362756;
      MatrixImageView effectImage = ViewBindings.findChildViewById(rootView, id);
      if (effectImage == null) {
        break missingId;
      }

      id = 2131362771;
      ImageView maskImage = ViewBindings.findChildViewById(rootView, id);
      if (maskImage == null) {
        break missingId;
      }

      id = 2131362924;
      NetImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = 2131362932;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = 2131363002;
      ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = 2131363972;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = 2131364029;
      TextView descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = 2131364049;
      TextView tagText = ViewBindings.findChildViewById(rootView, id);
      if (tagText == null) {
        break missingId;
      }

      id = 2131364117;
      VideoTextureView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      id = 2131364167;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      // Reached only when all twelve children were found; casting the root assumes it is a
      // ConstraintLayout.
      return new DialogAiProfileEffectBinding((ConstraintLayout) rootView, effectContainer,
          itemGroup, effectImage, maskImage, coverImage, playIcon, infoLayout, nameText, descText,
          tagText, videoView, bottomDivider);
    }
    // Example: if effectImage is missing, the first two lookups succeed, id holds the third id
    // when the block is left, and that resource name goes into the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
