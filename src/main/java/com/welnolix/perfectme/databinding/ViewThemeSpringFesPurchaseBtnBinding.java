/*
 * Binds a purchase button layout made of a background image, an enjoy text, an off text and a
 * per-month price text inside a ConstraintLayout. inflate creates the layout from
 * view_theme_spring_fes_purchase_btn, adds it to the parent when asked, and then calls bind. bind
 * verifies all four children and builds the binding. Callers that already have an inflated view
 * can call bind directly.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;

public final class ViewThemeSpringFesPurchaseBtnBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
  
    @NonNull
    public final ImageView background;
  
    @NonNull
    public final TextView enjoyText;
  
    /**
     * Declared as AppCompatTextView rather than TextView, so the off_text view must be that
     * subclass.
     */
    @NonNull
    public final AppCompatTextView offText;
  
    @NonNull
    public final TextView pricePerMonth;
  
    private ViewThemeSpringFesPurchaseBtnBinding(@NonNull ConstraintLayout rootView, 
        @NonNull ImageView background, @NonNull TextView enjoyText, 
        @NonNull AppCompatTextView offText, @NonNull TextView pricePerMonth) {
      this.rootView = rootView;
      this.background = background;
      this.enjoyText = enjoyText;
      this.offText = offText;
      this.pricePerMonth = pricePerMonth;
    }
  
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
      return rootView;
    }
  
    @NonNull
    public static ViewThemeSpringFesPurchaseBtnBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // Passing false keeps inflate returning the layout root rather than the parent; when
      // attachToParent is true, the root is added with addView instead.
      View root = inflater.inflate(R.layout.view_theme_spring_fes_purchase_btn, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }
  
    @NonNull
    public static ViewThemeSpringFesPurchaseBtnBinding bind(@NonNull View rootView) {
      int id;
      // Control leaves this block on the first null lookup, with id still set to that child's id.
      missingId: {
        id = R.id.bg;
        ImageView background = ViewBindings.findChildViewById(rootView, id);
        if (background == null) {
          break missingId;
        }
  
        id = R.id.enjoy_text;
        TextView enjoyText = ViewBindings.findChildViewById(rootView, id);
        if (enjoyText == null) {
          break missingId;
        }
  
        id = R.id.off_text;
        AppCompatTextView offText = ViewBindings.findChildViewById(rootView, id);
        if (offText == null) {
          break missingId;
        }
  
        id = R.id.price_per_month;
        TextView pricePerMonth = ViewBindings.findChildViewById(rootView, id);
        if (pricePerMonth == null) {
          break missingId;
        }
  
        // Reached only when all four children are present; the root cast needs the inflated or
        // supplied view to be a ConstraintLayout.
        return new ViewThemeSpringFesPurchaseBtnBinding((ConstraintLayout) rootView, background,
            enjoyText, offText, pricePerMonth);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
  }
