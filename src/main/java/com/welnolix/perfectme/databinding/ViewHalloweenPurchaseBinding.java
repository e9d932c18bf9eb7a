/*
 * Binds a layout of a ConstraintLayout root holding a nested panel and cancel, title and
 * background images. It also holds monthly and yearly option views with names, prices and
 * selection markers, plus privacy policy, terms, restore and subscription texts. inflate creates
 * the view from R.layout.view_halloween_purchase and passes it to bind, while callers that already
 * have the inflated view can call bind directly. bind resolves all twenty-one children in a fixed
 * order and builds one holder whose fields stay fixed afterward. A missing child makes bind throw
 * rather than return a partly filled object.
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

import com.welnolix.perfectme.R;

public final class ViewHalloweenPurchaseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from R.id.bg, so the field name differs from the id.
   */
  @NonNull
  public final ImageView background;

  @NonNull
  public final ImageView btnCancel;

  @NonNull
  public final ImageView monthBg;

  @NonNull
  public final ImageView monthIcon;

  @NonNull
  public final TextView monthName;

  @NonNull
  public final TextView monthPrice;

  @NonNull
  public final ImageView monthSel;

  /**
   * A ConstraintLayout nested under the root, found by the same descendant search as the leaf
   * views.
   */
  @NonNull
  public final ConstraintLayout panel;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final TextView restore;

  @NonNull
  public final ImageView titleImg;

  /**
   * Looked up by R.id.tvSubscription, the only id here written in camel case, so renaming the
   * layout id to an underscore form would break this lookup.
   */
  @NonNull
  public final TextView tvSubscription;

  @NonNull
  public final TextView tvTerms;

  @NonNull
  public final ImageView yearBg;

  @NonNull
  public final ImageView yearBgSel;

  @NonNull
  public final ImageView yearGood;

  @NonNull
  public final ImageView yearIcon;

  @NonNull
  public final TextView yearName;

  @NonNull
  public final TextView yearPrice;

  @NonNull
  public final TextView yearPriceMo;

  /**
   * A ConstraintLayout Group draws nothing itself but applies visibility changes to the views it
   * references, so toggling it switches all of those views together.
   */
  @NonNull
  public final Group yearSel;

  private ViewHalloweenPurchaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView background, @NonNull ImageView btnCancel, @NonNull ImageView monthBg,
      @NonNull ImageView monthIcon, @NonNull TextView monthName, @NonNull TextView monthPrice,
      @NonNull ImageView monthSel, @NonNull ConstraintLayout panel,
      @NonNull TextView privacyPolicy, @NonNull TextView restore, @NonNull ImageView titleImg,
      @NonNull TextView tvSubscription, @NonNull TextView tvTerms, @NonNull ImageView yearBg,
      @NonNull ImageView yearBgSel, @NonNull ImageView yearGood, @NonNull ImageView yearIcon,
      @NonNull TextView yearName, @NonNull TextView yearPrice, @NonNull TextView yearPriceMo,
      @NonNull Group yearSel) {
    this.rootView = rootView;
    this.background = background;
    this.btnCancel = btnCancel;
    this.monthBg = monthBg;
    this.monthIcon = monthIcon;
    this.monthName = monthName;
    this.monthPrice = monthPrice;
    this.monthSel = monthSel;
    this.panel = panel;
    this.privacyPolicy = privacyPolicy;
    this.restore = restore;
    this.titleImg = titleImg;
    this.tvSubscription = tvSubscription;
    this.tvTerms = tvTerms;
    this.yearBg = yearBg;
    this.yearBgSel = yearBgSel;
    this.yearGood = yearGood;
    this.yearIcon = yearIcon;
    this.yearName = yearName;
    this.yearPrice = yearPrice;
    this.yearPriceMo = yearPriceMo;
    this.yearSel = yearSel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHalloweenPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so inflate returns the new root itself rather than the
    // parent. Passing parent still lets the inflater create layout params for the new root.
    View root = inflater.inflate(R.layout.view_halloween_purchase, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it. When
    // it is false, parent may be null and the view is returned unattached.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any addView, so a missing child still throws even though the view has
    // already joined the parent.
    return bind(root);
  }

  @NonNull
  public static ViewHalloweenPurchaseBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Children are checked in the order bg, btn_cancel, the month views, panel, the texts, then
    // the year views. With month_price absent, bg through month_name have been found, nothing
    // after it is searched, and the exception names month_price.
    missingId: {
      id = R.id.bg;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      ImageView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.month_bg;
      ImageView monthBg = ViewBindings.findChildViewById(rootView, id);
      if (monthBg == null) {
        break missingId;
      }

      id = R.id.month_icon;
      ImageView monthIcon = ViewBindings.findChildViewById(rootView, id);
      if (monthIcon == null) {
        break missingId;
      }

      id = R.id.month_name;
      TextView monthName = ViewBindings.findChildViewById(rootView, id);
      if (monthName == null) {
        break missingId;
      }

      id = R.id.month_price;
      TextView monthPrice = ViewBindings.findChildViewById(rootView, id);
      if (monthPrice == null) {
        break missingId;
      }

      id = R.id.month_sel;
      ImageView monthSel = ViewBindings.findChildViewById(rootView, id);
      if (monthSel == null) {
        break missingId;
      }

      id = R.id.panel;
      // Typed as ConstraintLayout here, so a different widget under R.id.panel fails at this
      // assignment with ClassCastException.
      ConstraintLayout panel = ViewBindings.findChildViewById(rootView, id);
      if (panel == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      TextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.restore;
      TextView restore = ViewBindings.findChildViewById(rootView, id);
      if (restore == null) {
        break missingId;
      }

      id = R.id.title_img;
      ImageView titleImg = ViewBindings.findChildViewById(rootView, id);
      if (titleImg == null) {
        break missingId;
      }

      id = R.id.tvSubscription;
      TextView tvSubscription = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscription == null) {
        break missingId;
      }

      id = R.id.tv_terms;
      TextView tvTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvTerms == null) {
        break missingId;
      }

      id = R.id.year_bg;
      ImageView yearBg = ViewBindings.findChildViewById(rootView, id);
      if (yearBg == null) {
        break missingId;
      }

      id = R.id.year_bg_sel;
      ImageView yearBgSel = ViewBindings.findChildViewById(rootView, id);
      if (yearBgSel == null) {
        break missingId;
      }

      id = R.id.year_good;
      ImageView yearGood = ViewBindings.findChildViewById(rootView, id);
      if (yearGood == null) {
        break missingId;
      }

      id = R.id.year_icon;
      ImageView yearIcon = ViewBindings.findChildViewById(rootView, id);
      if (yearIcon == null) {
        break missingId;
      }

      id = R.id.year_name;
      TextView yearName = ViewBindings.findChildViewById(rootView, id);
      if (yearName == null) {
        break missingId;
      }

      id = R.id.year_price;
      TextView yearPrice = ViewBindings.findChildViewById(rootView, id);
      if (yearPrice == null) {
        break missingId;
      }

      id = R.id.year_price_mo;
      TextView yearPriceMo = ViewBindings.findChildViewById(rootView, id);
      if (yearPriceMo == null) {
        break missingId;
      }

      id = R.id.year_sel;
      Group yearSel = ViewBindings.findChildViewById(rootView, id);
      if (yearSel == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after every child has been found, so a missing
      // child is reported before a wrong root type would be.
      return new ViewHalloweenPurchaseBinding((ConstraintLayout) rootView, background, btnCancel,
          monthBg, monthIcon, monthName, monthPrice, monthSel, panel, privacyPolicy, restore,
          titleImg, tvSubscription, tvTerms, yearBg, yearBgSel, yearGood, yearIcon, yearName,
          yearPrice, yearPriceMo, yearSel);
    }
    // Reached only through a break, when id still holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
