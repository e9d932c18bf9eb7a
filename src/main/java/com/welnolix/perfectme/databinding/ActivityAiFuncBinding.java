/*
 * Binds the views of the activity_ai_func layout to final fields, among them a ViewPager2, a
 * RecyclerView and a custom TopCardView. inflate produces the view tree and passes its root to
 * bind. bind requires each listed view and throws a NullPointerException naming the first absent
 * id; otherwise it builds the binding with a ConstraintLayout root.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.ai.TopCardView;

public final class ActivityAiFuncBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backgroundIcon;

  @NonNull
  public final RelativeLayout funcLayout;

  @NonNull
  public final RecyclerView funcList;

  @NonNull
  public final TopCardView funcTopCard;

  @NonNull
  public final TextView funcTitle;

  @NonNull
  public final TextView funcSubtitle;

  /**
   * ViewPager2 shows nothing until it is given an adapter, and the binding only locates it.
   */
  @NonNull
  public final ViewPager2 funcPager;

  /**
   * Only bind calls this. funcTitle and funcSubtitle share the TextView type, so their argument
   * order must match the fields, or each would hold the other's view without a compile error.
   */
  private ActivityAiFuncBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backgroundIcon, @NonNull RelativeLayout funcLayout,
      @NonNull RecyclerView funcList, @NonNull TopCardView funcTopCard,
      @NonNull TextView funcTitle, @NonNull TextView funcSubtitle,
      @NonNull ViewPager2 funcPager) {
    this.rootView = rootView;
    this.backgroundIcon = backgroundIcon;
    this.funcLayout = funcLayout;
    this.funcList = funcList;
    this.funcTopCard = funcTopCard;
    this.funcTitle = funcTitle;
    this.funcSubtitle = funcSubtitle;
    this.funcPager = funcPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiFuncBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so that the layout's own root is returned for bind, then adds that
   * root to parent when asked; parent must be non-null in that case.
   */
  @NonNull
  public static ActivityAiFuncBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_ai_func, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run from backgroundIcon to funcPager in ascending id order and stop at the first null,
   * so only one missing view is reported per call.
   */
  @NonNull
  public static ActivityAiFuncBinding bind(@NonNull View rootView) {
    // Leaves the block with id holding the first view that could not be found.
    int id;
    missingId: {
      id = 2131362754;
      ImageView backgroundIcon = ViewBindings.findChildViewById(rootView, id);
      if (backgroundIcon == null) {
        break missingId;
      }

      id = 2131363327;
      RelativeLayout funcLayout = ViewBindings.findChildViewById(rootView, id);
      if (funcLayout == null) {
        break missingId;
      }

      id = 2131363393;
      RecyclerView funcList = ViewBindings.findChildViewById(rootView, id);
      if (funcList == null) {
        break missingId;
      }

      id = 2131363783;
      TopCardView funcTopCard = ViewBindings.findChildViewById(rootView, id);
      if (funcTopCard == null) {
        break missingId;
      }

      id = 2131363976;
      TextView funcTitle = ViewBindings.findChildViewById(rootView, id);
      if (funcTitle == null) {
        break missingId;
      }

      id = 2131363977;
      TextView funcSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (funcSubtitle == null) {
        break missingId;
      }

      id = 2131364125;
      ViewPager2 funcPager = ViewBindings.findChildViewById(rootView, id);
      if (funcPager == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root element is not a ConstraintLayout.
      return new ActivityAiFuncBinding((ConstraintLayout) rootView, backgroundIcon, funcLayout,
          funcList, funcTopCard, funcTitle, funcSubtitle, funcPager);
    }
    // If backgroundIcon is found but funcLayout is not, id is 2131363327 here, and its resource
    // name ends up in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
