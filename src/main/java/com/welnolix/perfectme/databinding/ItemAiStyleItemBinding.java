/*
 * Binds an item layout rooted in a ConstraintLayout to eight children: two text views, three
 * images, a NetImageView, a nested ConstraintLayout and a Group. inflate builds the view and
 * forwards it to bind. bind resolves the children in ascending id order and throws a
 * NullPointerException naming the first one missing, so it never returns a partly filled binding.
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

import com.welnolix.perfectme.view.NetImageView;

public final class ItemAiStyleItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView image;

  /**
   * A nested ConstraintLayout found inside the root, distinct from the root returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final NetImageView netImage;

  /**
   * ConstraintLayout applies visibility set on this Group to every view it references.
   */
  @NonNull
  public final Group group;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * The parameter order puts group before netImage, unlike the field order, and several parameters
   * share a type, so callers must follow this order exactly.
   */
  private ItemAiStyleItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView image,
      @NonNull ConstraintLayout content, @NonNull Group group, @NonNull NetImageView netImage,
      @NonNull ImageView firstImage, @NonNull ImageView secondImage, @NonNull TextView subtitle,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.image = image;
    this.content = content;
    this.group = group;
    this.netImage = netImage;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiStyleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand after inflation so bind always receives the item root; parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(2131558662, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAiStyleItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes id first; for example, if the first four children resolve but firstImage
    // does not, id holds the fifth value when the break leaves the block, and that resource is
    // named in the exception.
    missingId: {
      id = 2131362045;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = 2131362250;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = 2131362578;
      Group group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = 2131362829;
      NetImageView netImage = ViewBindings.findChildViewById(rootView, id);
      if (netImage == null) {
        break missingId;
      }

      id = 2131362864;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = 2131362865;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = 2131363945;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = 2131363946;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemAiStyleItemBinding((ConstraintLayout) rootView, image, content, group, netImage,
          firstImage, secondImage, subtitle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
