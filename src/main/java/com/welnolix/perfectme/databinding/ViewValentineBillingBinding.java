/*
 * Connects the view_valentine_billing layout to typed fields. inflate expands the layout and hands
 * its root to bind. bind looks up twelve child views by id, in a fixed order, and passes them with
 * the root to the private constructor. If any child is missing, bind throws before a binding
 * object exists, and the message names the first absent id in lookup order. A returned binding
 * therefore always has every field set, and callers read views through its final fields instead of
 * repeating lookups.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.theme.ui.valentine.ValentinePurchaseItemView;
import com.welnolix.perfectme.theme.ui.valentine.ValentineYearPerMonthView;

public final class ViewValentineBillingBinding implements ViewBinding {
  /**
   * Root of the bound hierarchy, reachable only through getRoot. bind fills it by casting the view
   * it was given to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bg;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final ValentinePurchaseItemView itemForever;

  @NonNull
  public final ValentinePurchaseItemView itemMonth;

  @NonNull
  public final ValentinePurchaseItemView itemYear;

  @NonNull
  public final ConstraintLayout panel;

  @NonNull
  public final ValentineYearPerMonthView pricePerMonthFloat;

  @NonNull
  public final ImageView title;

  @NonNull
  public final TextView tvPolicy;

  @NonNull
  public final TextView tvPurchase;

  @NonNull
  public final TextView tvSubscription;

  @NonNull
  public final TextView tvTerms;

  /**
   * Private, so bind is the only way to build an instance. Because bind checks every lookup before
   * calling it, none of the fields is ever null.
   */
  private ViewValentineBillingBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bg,
      @NonNull ImageView closeBtn, @NonNull ValentinePurchaseItemView itemForever,
      @NonNull ValentinePurchaseItemView itemMonth, @NonNull ValentinePurchaseItemView itemYear,
      @NonNull ConstraintLayout panel, @NonNull ValentineYearPerMonthView pricePerMonthFloat,
      @NonNull ImageView title, @NonNull TextView tvPolicy, @NonNull TextView tvPurchase,
      @NonNull TextView tvSubscription, @NonNull TextView tvTerms) {
    this.rootView = rootView;
    this.bg = bg;
    this.closeBtn = closeBtn;
    this.itemForever = itemForever;
    this.itemMonth = itemMonth;
    this.itemYear = itemYear;
    this.panel = panel;
    this.pricePerMonthFloat = pricePerMonthFloat;
    this.title = title;
    this.tvPolicy = tvPolicy;
    this.tvPurchase = tvPurchase;
    this.tvSubscription = tvSubscription;
    this.tvTerms = tvTerms;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes parent to inflate but always with attach set to false, so the root still gets layout
   * params from parent. The root is then added by hand only when attachToParent is true. In that
   * case parent must be non-null, or addView throws a NullPointerException.
   */
  @NonNull
  public static ViewValentineBillingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_valentine_billing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewValentineBillingBinding bind(@NonNull View rootView) {
    // Always holds the id of the lookup in progress, so after a break it names the view that was
    // not found.
    int id;
    // Each failed lookup breaks out of this labeled block to the error path after it. A successful
    // pass never reaches that path because the block ends in a return.
    missingId: {
      id = R.id.bg;
      ImageView bg = ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.close_btn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.item_forever;
      ValentinePurchaseItemView itemForever = ViewBindings.findChildViewById(rootView, id);
      if (itemForever == null) {
        break missingId;
      }

      id = R.id.item_month;
      ValentinePurchaseItemView itemMonth = ViewBindings.findChildViewById(rootView, id);
      if (itemMonth == null) {
        break missingId;
      }

      id = R.id.item_year;
      ValentinePurchaseItemView itemYear = ViewBindings.findChildViewById(rootView, id);
      if (itemYear == null) {
        break missingId;
      }

      id = R.id.panel;
      ConstraintLayout panel = ViewBindings.findChildViewById(rootView, id);
      if (panel == null) {
        break missingId;
      }

      id = R.id.price_per_month_float;
      ValentineYearPerMonthView pricePerMonthFloat = ViewBindings.findChildViewById(rootView, id);
      if (pricePerMonthFloat == null) {
        break missingId;
      }

      id = R.id.title;
      ImageView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_policy;
      TextView tvPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPolicy == null) {
        break missingId;
      }

      id = R.id.tv_purchase;
      TextView tvPurchase = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchase == null) {
        break missingId;
      }

      id = R.id.tv_subscription;
      TextView tvSubscription = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscription == null) {
        break missingId;
      }

      id = R.id.tv_terms;
      TextView tvTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvTerms == null) {
        break missingId;
      }

      // Reached only after all twelve children were found. The cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new ViewValentineBillingBinding((ConstraintLayout) rootView, bg, closeBtn,
          itemForever, itemMonth, itemYear, panel, pricePerMonthFloat, title, tvPolicy, tvPurchase,
          tvSubscription, tvTerms);
    }
    // Example: bg and close_btn exist but item_forever is absent. Then id still equals
    // R.id.item_forever here, and the exception message carries that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
