/*
 * Holds typed references to the thirteen child views of an item layout rooted in a FrameLayout,
 * including views of the types CollectAnimView, MatrixImageView, NewTagView and ThemedImageView.
 * Callers either inflate the layout through inflate, which hands the new root to bind, or call
 * bind on a view they already have. bind resolves every child by resource id and throws a
 * NullPointerException naming the first id it cannot resolve, so a binding exists only when all
 * children were found.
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

import com.welnolix.perfectme.themeskin.ThemedImageView;
import com.welnolix.perfectme.view.CollectAnimView;
import com.welnolix.perfectme.view.MatrixImageView;
import com.welnolix.perfectme.view.NewTagView;

public final class ItemAiEditBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView actionIcon;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final ImageView badge;

  @NonNull
  public final CollectAnimView collectAnim;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ThemedImageView firstThemedImage;

  @NonNull
  public final ThemedImageView secondThemedImage;

  @NonNull
  public final MatrixImageView matrixImage;

  @NonNull
  public final NewTagView newTag;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * Arguments are positional and several parameters share the ImageView type, so swapping two of
   * them in a call still compiles but binds the wrong view; bind must pass them in exactly this
   * order.
   */
  private ItemAiEditBinding(@NonNull FrameLayout rootView, @NonNull ImageView actionIcon,
      @NonNull ImageView backgroundImage, @NonNull ImageView badge,
      @NonNull CollectAnimView collectAnim, @NonNull ImageView cover,
      @NonNull ConstraintLayout content, @NonNull ImageView icon,
      @NonNull ThemedImageView firstThemedImage, @NonNull ThemedImageView secondThemedImage,
      @NonNull MatrixImageView matrixImage, @NonNull NewTagView newTag,
      @NonNull TextView subtitleText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.actionIcon = actionIcon;
    this.backgroundImage = backgroundImage;
    this.badge = badge;
    this.collectAnim = collectAnim;
    this.cover = cover;
    this.content = content;
    this.icon = icon;
    this.firstThemedImage = firstThemedImage;
    this.secondThemedImage = secondThemedImage;
    this.matrixImage = matrixImage;
    this.newTag = newTag;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes parent so the layout's own layout parameters are resolved against it, but with
   * attachment off; the view is added by hand only when attachToParent is true, and then parent
   * must be non-null.
   */
  @NonNull
  public static ItemAiEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558654, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing child surfaces here as the NullPointerException from bind, after the root may
    // already have been added to parent.
    return bind(root);
  }

  @NonNull
  public static ItemAiEditBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in ascending id order rather than field order, and each one assigns id before
    // searching, so a break leaves id at the failed lookup; for example, if actionIcon and
    // matrixImage are found but collectAnim is not, id still holds the third value.
    missingId: {
      id = 2131362399;
      ImageView actionIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionIcon == null) {
        break missingId;
      }

      id = 2131362701;
      MatrixImageView matrixImage = ViewBindings.findChildViewById(rootView, id);
      if (matrixImage == null) {
        break missingId;
      }

      id = 2131362772;
      CollectAnimView collectAnim = ViewBindings.findChildViewById(rootView, id);
      if (collectAnim == null) {
        break missingId;
      }

      id = 2131362896;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = 2131363075;
      ImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = 2131363185;
      NewTagView newTag = ViewBindings.findChildViewById(rootView, id);
      if (newTag == null) {
        break missingId;
      }

      id = 2131363189;
      ImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = 2131363387;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = 2131363539;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = 2131363540;
      ThemedImageView firstThemedImage = ViewBindings.findChildViewById(rootView, id);
      if (firstThemedImage == null) {
        break missingId;
      }

      id = 2131363543;
      ThemedImageView secondThemedImage = ViewBindings.findChildViewById(rootView, id);
      if (secondThemedImage == null) {
        break missingId;
      }

      id = 2131363710;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131363802;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Locals are reordered here to match the constructor's parameter order, and the cast throws
      // ClassCastException unless rootView is a FrameLayout.
      return new ItemAiEditBinding((FrameLayout) rootView, actionIcon, backgroundImage, badge,
          collectAnim, cover, content, icon, firstThemedImage, secondThemedImage, matrixImage,
          newTag, subtitleText, titleText);
    }
    // Reached only through a break, so id names the view that was not found; getResourceName turns
    // it into the package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
