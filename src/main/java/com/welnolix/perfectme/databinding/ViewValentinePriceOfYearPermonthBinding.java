/*
 * Connects the view_valentine_price_of_year_permonth layout to a binding that holds its
 * ConstraintLayout root and one required AppCompatTextView. bind checks that child and throws if
 * it is absent. inflate expands the layout and then delegates to bind.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;

public final class ViewValentinePriceOfYearPermonthBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView pricePerMonth;

  private ViewValentinePriceOfYearPermonthBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView pricePerMonth) {
    this.rootView = rootView;
    this.pricePerMonth = pricePerMonth;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewValentinePriceOfYearPermonthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for layout params without attaching, then attaches only on request.
    // A null parent with attachToParent true makes addView throw.
    View root = inflater.inflate(R.layout.view_valentine_price_of_year_permonth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewValentinePriceOfYearPermonthBinding bind(@NonNull View rootView) {
    // With a single lookup there is no labeled block or id variable; R.id.price_per_month is used
    // directly in both the lookup and the error message.
    AppCompatTextView pricePerMonth = ViewBindings.findChildViewById(rootView, R.id.price_per_month);
    if (pricePerMonth == null) {
      String missingId = rootView.getResources().getResourceName(R.id.price_per_month);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // Throws ClassCastException if the given root is not a ConstraintLayout.
    return new ViewValentinePriceOfYearPermonthBinding((ConstraintLayout) rootView, pricePerMonth);
  }
}
