/*
 * Connects the view_valentine_billing_item layout's seven children to final fields of one object:
 * three ImageViews, two TextViews, an AppCompatTextView and a constraint Group. bind finds each
 * child in a fixed order and throws on the first missing one. inflate is a shortcut that expands
 * the layout first and then defers to bind.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;

public final class ViewValentineBillingItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bg;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView offBg;

  /**
   * A constraint Group is looked up by id like any other child, so the layout must declare
   * pm_group or bind fails.
   */
  @NonNull
  public final Group pmGroup;

  @NonNull
  public final TextView price;

  @NonNull
  public final AppCompatTextView pricePm;

  /**
   * Only bind calls this, and only after every lookup returned a view.
   */
  private ViewValentineBillingItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bg,
      @NonNull ImageView icon, @NonNull TextView name, @NonNull ImageView offBg,
      @NonNull Group pmGroup, @NonNull TextView price, @NonNull AppCompatTextView pricePm) {
    this.rootView = rootView;
    this.bg = bg;
    this.icon = icon;
    this.name = name;
    this.offBg = offBg;
    this.pmGroup = pmGroup;
    this.price = price;
    this.pricePm = pricePm;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The root takes layout params from parent even though attach is false during inflation. parent
   * must be non-null when attachToParent is true, since addView is then called on it.
   */
  @NonNull
  public static ViewValentineBillingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_valentine_billing_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewValentineBillingItemBinding bind(@NonNull View rootView) {
    // Updated before each lookup so the error path can report exactly which id failed.
    int id;
    // A break jumps past the return to the exception below. Checks run in field order, so an
    // absent bg is reported even if later ids are also missing.
    missingId: {
      id = R.id.bg;
      ImageView bg = ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.off_bg;
      ImageView offBg = ViewBindings.findChildViewById(rootView, id);
      if (offBg == null) {
        break missingId;
      }

      id = R.id.pm_group;
      Group pmGroup = ViewBindings.findChildViewById(rootView, id);
      if (pmGroup == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.price_pm;
      AppCompatTextView pricePm = ViewBindings.findChildViewById(rootView, id);
      if (pricePm == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout and throws ClassCastException
      // otherwise.
      return new ViewValentineBillingItemBinding((ConstraintLayout) rootView, bg, icon, name,
          offBg, pmGroup, price, pricePm);
    }
    // Converts the numeric id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
