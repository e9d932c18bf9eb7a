/*
 * Connects the view_xmas_billing layout to eleven typed fields. inflate expands the layout and
 * passes the root to bind. bind looks up each child by id in field order and hands them with the
 * root to the private constructor. The flow matches the Valentine billing binding, except there is
 * no pricePerMonthFloat lookup and the three item views are XmasPurchaseItemView. A missing child
 * stops bind with an exception naming the first absent id.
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
import com.welnolix.perfectme.theme.ui.xmas.XmasPurchaseItemView;

public final class ViewXmasBillingBinding implements ViewBinding {
  /**
   * Exposed only via getRoot and filled by casting the view passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bg;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final XmasPurchaseItemView itemForever;

  @NonNull
  public final XmasPurchaseItemView itemMonth;

  @NonNull
  public final XmasPurchaseItemView itemYear;

  @NonNull
  public final ConstraintLayout panel;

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
   * Private, so every instance comes from bind with all eleven views already checked as non-null.
   */
  private ViewXmasBillingBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bg,
      @NonNull ImageView closeBtn, @NonNull XmasPurchaseItemView itemForever,
      @NonNull XmasPurchaseItemView itemMonth, @NonNull XmasPurchaseItemView itemYear,
      @NonNull ConstraintLayout panel, @NonNull ImageView title, @NonNull TextView tvPolicy,
      @NonNull TextView tvPurchase, @NonNull TextView tvSubscription, @NonNull TextView tvTerms) {
    this.rootView = rootView;
    this.bg = bg;
    this.closeBtn = closeBtn;
    this.itemForever = itemForever;
    this.itemMonth = itemMonth;
    this.itemYear = itemYear;
    this.panel = panel;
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
   * inflate is called with attach false so the root keeps parent's layout params. It is attached
   * only when attachToParent is true, which requires a non-null parent.
   */
  @NonNull
  public static ViewXmasBillingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_xmas_billing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewXmasBillingBinding bind(@NonNull View rootView) {
    // Set before every lookup so the error path knows which id was not found.
    int id;
    // Any failed lookup breaks here to the exception. Full success returns inside the block and
    // never reaches it.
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
      XmasPurchaseItemView itemForever = ViewBindings.findChildViewById(rootView, id);
      if (itemForever == null) {
        break missingId;
      }

      id = R.id.item_month;
      XmasPurchaseItemView itemMonth = ViewBindings.findChildViewById(rootView, id);
      if (itemMonth == null) {
        break missingId;
      }

      id = R.id.item_year;
      XmasPurchaseItemView itemYear = ViewBindings.findChildViewById(rootView, id);
      if (itemYear == null) {
        break missingId;
      }

      id = R.id.panel;
      ConstraintLayout panel = ViewBindings.findChildViewById(rootView, id);
      if (panel == null) {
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

      // The cast throws ClassCastException if the root is not a ConstraintLayout. It runs only
      // after all eleven lookups succeed.
      return new ViewXmasBillingBinding((ConstraintLayout) rootView, bg, closeBtn, itemForever,
          itemMonth, itemYear, panel, title, tvPolicy, tvPurchase, tvSubscription, tvTerms);
    }
    // Example: if every child up to tv_purchase exists but tv_subscription does not, id equals
    // R.id.tv_subscription here and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
