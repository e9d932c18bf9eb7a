/*
 * Creates or binds a tone dispersion panel. It has a ConstraintLayout root, an inner
 * ConstraintLayout, six ImageViews, two TextViews, a divider View and a RecyclerView. inflate
 * builds the layout under an optional parent and passes the new root to bind. bind casts the root
 * into container, then resolves each child id in order and throws a NullPointerException naming
 * the first one it cannot find, so a returned binding never has a null field.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PanelToneDispersionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Set from the cast root in bind, so it is the same object that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ConstraintLayout panel;

  @NonNull
  public final ImageView iconOne;

  @NonNull
  public final ImageView iconTwo;

  @NonNull
  public final TextView labelOne;

  @NonNull
  public final ImageView iconThree;

  @NonNull
  public final ImageView iconFour;

  @NonNull
  public final ImageView iconFive;

  @NonNull
  public final ImageView iconSix;

  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView labelTwo;

  private PanelToneDispersionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull ConstraintLayout panel,
      @NonNull ImageView iconOne, @NonNull ImageView iconTwo, @NonNull TextView labelOne,
      @NonNull ImageView iconThree, @NonNull ImageView iconFour, @NonNull ImageView iconFive,
      @NonNull ImageView iconSix, @NonNull View divider, @NonNull RecyclerView list,
      @NonNull TextView labelTwo) {
    this.rootView = rootView;
    this.container = container;
    this.panel = panel;
    this.iconOne = iconOne;
    this.iconTwo = iconTwo;
    this.labelOne = labelOne;
    this.iconThree = iconThree;
    this.iconFour = iconFour;
    this.iconFive = iconFive;
    this.iconSix = iconSix;
    this.divider = divider;
    this.list = list;
    this.labelTwo = labelTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelToneDispersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false here so the parent only provides layout parameters, and
    // attaching is done below.
    View root = inflater.inflate(2131558853, parent, false);
    // A true flag with a null parent throws from addView, as nothing checks parent first.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelToneDispersionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast ahead of the lookups, so a root of another type throws ClassCastException before any
      // id is checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // id tracks the lookup in progress so the code after the labeled block knows which view to
      // name.
      id = 2131362343;
      ConstraintLayout panel = ViewBindings.findChildViewById(rootView, 2131362343);
      if (panel == null) {
        break missingId;
      }

      id = 2131362344;
      ImageView iconOne = ViewBindings.findChildViewById(rootView, 2131362344);
      if (iconOne == null) {
        break missingId;
      }

      id = 2131362345;
      ImageView iconTwo = ViewBindings.findChildViewById(rootView, 2131362345);
      if (iconTwo == null) {
        break missingId;
      }

      id = 2131362346;
      TextView labelOne = ViewBindings.findChildViewById(rootView, 2131362346);
      if (labelOne == null) {
        break missingId;
      }

      id = 2131362386;
      ImageView iconThree = ViewBindings.findChildViewById(rootView, 2131362386);
      if (iconThree == null) {
        break missingId;
      }

      id = 2131362387;
      ImageView iconFour = ViewBindings.findChildViewById(rootView, 2131362387);
      if (iconFour == null) {
        break missingId;
      }

      id = 2131362388;
      ImageView iconFive = ViewBindings.findChildViewById(rootView, 2131362388);
      if (iconFive == null) {
        break missingId;
      }

      id = 2131362389;
      ImageView iconSix = ViewBindings.findChildViewById(rootView, 2131362389);
      if (iconSix == null) {
        break missingId;
      }

      id = 2131362390;
      View divider = ViewBindings.findChildViewById(rootView, 2131362390);
      if (divider == null) {
        break missingId;
      }

      id = 2131363297;
      // Typed as RecyclerView by this assignment, since findChildViewById itself matches only the
      // id.
      RecyclerView list = ViewBindings.findChildViewById(rootView, 2131363297);
      if (list == null) {
        break missingId;
      }

      id = 2131363753;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, 2131363753);
      if (labelTwo == null) {
        break missingId;
      }

      // Reached only when all eleven lookups found a view, and the root is cast again for the
      // rootView field.
      return new PanelToneDispersionBinding((ConstraintLayout) rootView, container, panel, iconOne,
          iconTwo, labelOne, iconThree, iconFour, iconFive, iconSix, divider, list, labelTwo);
    }
    // For example, a missing divider leaves id at the value assigned just before its lookup, and
    // getResourceName turns that into the name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
