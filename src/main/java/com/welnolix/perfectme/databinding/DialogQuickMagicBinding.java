/*
 * Inflates the dialog_quick_magic layout and resolves its eight child views by ID into final
 * public fields, so callers get typed references instead of repeated lookups. Both inflate
 * overloads end in bind, which can also wrap a root that was inflated elsewhere. bind either finds
 * every view and builds the binding or throws, so a constructed instance always holds eight
 * non-null references.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.welnolix.perfectme.R;

public final class DialogQuickMagicBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bg;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView iconBack;

  @NonNull
  public final ImageView ivStar1;

  @NonNull
  public final LinearLayout llPoint;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tryIt;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Private, so that bind is the only caller and every view has already been checked for null.
   */
  private DialogQuickMagicBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bg,
      @NonNull ConstraintLayout container, @NonNull ImageView iconBack, @NonNull ImageView ivStar1,
      @NonNull LinearLayout llPoint, @NonNull TextView title, @NonNull TextView tryIt,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.bg = bg;
    this.container = container;
    this.iconBack = iconBack;
    this.ivStar1 = ivStar1;
    this.llPoint = llPoint;
    this.title = title;
    this.tryIt = tryIt;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQuickMagicBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, no container layout params are applied to the root, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQuickMagicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached, with parent only supplying layout params, so bind receives
    // the layout's root; inflating with attach set to true would return parent instead.
    View root = inflater.inflate(R.layout.dialog_quick_magic, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQuickMagicBinding bind(@NonNull View rootView) {
    // missingId holds the name of the view being looked up, for the error message.
    int id;
    String missingId;
    // A null lookup breaks out of this block to the throw, reporting the first view not found in
    // lookup order; if bg is found but container is not, the message reads Missing required view
    // with ID: container.
    missingId: {
      id = R.id.bg;
      missingId = "bg";
      ImageView bg = rootView.findViewById(id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.container;
      missingId = "container";
      ConstraintLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.icon_back;
      missingId = "iconBack";
      ImageView iconBack = rootView.findViewById(id);
      if (iconBack == null) {
        break missingId;
      }

      id = R.id.iv_star1;
      missingId = "ivStar1";
      ImageView ivStar1 = rootView.findViewById(id);
      if (ivStar1 == null) {
        break missingId;
      }

      id = R.id.ll_point;
      missingId = "llPoint";
      LinearLayout llPoint = rootView.findViewById(id);
      if (llPoint == null) {
        break missingId;
      }

      id = R.id.title;
      missingId = "title";
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.try_it;
      missingId = "tryIt";
      TextView tryIt = rootView.findViewById(id);
      if (tryIt == null) {
        break missingId;
      }

      id = R.id.viewPager;
      missingId = "viewPager";
      ViewPager2 viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new DialogQuickMagicBinding((ConstraintLayout) rootView, bg, container, iconBack,
          ivStar1, llPoint, title, tryIt, viewPager);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
