/*
 * Binds a billing item's background, icon, name, off-background image, two prices and a Group
 * beneath a ConstraintLayout root. The three-argument inflate leads to bind, which checks the
 * seven views in order. bind calls the private constructor only when all are found, and then casts
 * the root.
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

/**
 * Typed handles to the views of the view_springfes_billing_item layout. All fields are final and
 * non-null once bind() succeeds.
 */
public final class ViewSpringfesBillingItemBinding implements ViewBinding {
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
   * A ConstraintLayout Group is a helper view: changing its visibility applies to the views it
   * references. pmGroup is therefore a handle for showing or hiding those views together.
   */
  @NonNull
  public final Group pmGroup;

  @NonNull
  public final TextView price;

  /**
   * Typed as AppCompatTextView rather than TextView, so the layout's view with this id must be
   * that class or a subclass of it.
   */
  @NonNull
  public final AppCompatTextView pricePm;

  private ViewSpringfesBillingItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bg,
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

  @NonNull
  public static ViewSpringfesBillingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the item root is returned. If attachToParent is true, parent
    // must be non-null.
    View root = inflater.inflate(R.layout.view_springfes_billing_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSpringfesBillingItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order is bg, icon, name, off_bg, pm_group, price, price_pm, and the first absent
      // one is reported. For example, if only price and price_pm are missing, the error names
      // price.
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
      // The Group is found like any other child view. If the layout lacks it, the item fails to
      // bind, even though a Group draws nothing itself.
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

      // The root cast comes after the seven lookups; a root of another class throws a
      // ClassCastException here.
      return new ViewSpringfesBillingItemBinding((ConstraintLayout) rootView, bg, icon, name, offBg,
          pmGroup, price, pricePm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
