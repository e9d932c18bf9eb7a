/*
 * Wraps a list item layout whose root is a FrameLayout and exposes nine required child views as
 * final fields. Callers either inflate the layout through inflate, which then delegates to bind,
 * or pass an existing view to bind directly. bind looks the children up in a fixed order and stops
 * at the first one absent, throwing with that view's resource name. Otherwise it builds the
 * binding in one step, so every field of a returned instance is set.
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

public final class RvItemExpressionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MatrixImageView avatar;

  @NonNull
  public final CollectAnimView collectAnim;

  @NonNull
  public final ImageView darkMask;

  @NonNull
  public final ImageView ivBundle;

  @NonNull
  public final ConstraintLayout itemContainer;

  @NonNull
  public final ImageView iWatchAd;

  @NonNull
  public final ThemedImageView like;

  @NonNull
  public final ThemedImageView shareIcon;

  @NonNull
  public final TextView title;

  /**
   * Private, so inflate and bind are the only paths to an instance, and each field is filled from
   * a successful lookup.
   */
  private RvItemExpressionBinding(@NonNull FrameLayout rootView, @NonNull MatrixImageView avatar,
      @NonNull CollectAnimView collectAnim, @NonNull ImageView darkMask,
      @NonNull ImageView ivBundle, @NonNull ConstraintLayout itemContainer,
      @NonNull ImageView iWatchAd, @NonNull ThemedImageView like, @NonNull ThemedImageView shareIcon,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.collectAnim = collectAnim;
    this.darkMask = darkMask;
    this.ivBundle = ivBundle;
    this.itemContainer = itemContainer;
    this.iWatchAd = iWatchAd;
    this.like = like;
    this.shareIcon = shareIcon;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RvItemExpressionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the inflated root itself, not the parent, is returned
    // and handed to bind; passing parent still lets the inflater build layout params for it. When
    // attachToParent is true the parent must be non-null, because addView is called on it.
    View root = inflater.inflate(2131558866, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RvItemExpressionBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A break out of this labeled block skips the constructor and lands on the throw below, with
    // id still holding the lookup that failed. For example, if avatar resolves but collectAnim
    // does not, the message names the second id and no later lookup runs.
    missingId: {
      id = 2131362701;
      MatrixImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = 2131362772;
      CollectAnimView collectAnim = ViewBindings.findChildViewById(rootView, id);
      if (collectAnim == null) {
        break missingId;
      }

      id = 2131363189;
      ImageView darkMask = ViewBindings.findChildViewById(rootView, id);
      if (darkMask == null) {
        break missingId;
      }

      id = 2131363272;
      ImageView ivBundle = ViewBindings.findChildViewById(rootView, id);
      if (ivBundle == null) {
        break missingId;
      }

      id = 2131363387;
      ConstraintLayout itemContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemContainer == null) {
        break missingId;
      }

      id = 2131363539;
      ImageView iWatchAd = ViewBindings.findChildViewById(rootView, id);
      if (iWatchAd == null) {
        break missingId;
      }

      id = 2131363540;
      ThemedImageView like = ViewBindings.findChildViewById(rootView, id);
      if (like == null) {
        break missingId;
      }

      id = 2131363543;
      ThemedImageView shareIcon = ViewBindings.findChildViewById(rootView, id);
      if (shareIcon == null) {
        break missingId;
      }

      id = 2131363710;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so a root of another view type fails here with a
      // ClassCastException even after all child lookups succeeded.
      return new RvItemExpressionBinding((FrameLayout) rootView, avatar, collectAnim, darkMask,
          ivBundle, itemContainer, iWatchAd, like, shareIcon, title);
    }
    // Turns the failing integer id into its resource name so the error is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
