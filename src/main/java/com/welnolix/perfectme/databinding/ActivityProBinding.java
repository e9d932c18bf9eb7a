/*
 * Wraps an inflated RelativeLayout and 47 required child views in one holder whose public final
 * fields give typed access to each. Callers either pass a LayoutInflater to inflate, which
 * inflates the layout, optionally attaches it to a parent and then calls bind, or hand an existing
 * root straight to bind. bind looks the children up in a fixed order. It then either builds the
 * holder through the private constructor or throws a NullPointerException naming the first id it
 * could not find, so no instance is built with a child missing.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.DeleteLine;
import com.welnolix.perfectme.view.banner.ProBannerView;
import com.welnolix.perfectme.view.loading.LoadingTextView;

/**
 * Instances come only from bind, because the constructor is private. The fields are final, so each
 * holder keeps the same view references for its whole life, while the views themselves stay
 * mutable.
 */
public final class ActivityProBinding implements ViewBinding {
  /**
   * Root of the hierarchy, returned by getRoot. bind gets it by casting the View it was given, so
   * that View must be a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field below is filled from one lookup in bind and cannot be null in a built
   * instance, because bind throws before construction when any lookup comes back empty.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutBanner;

  @NonNull
  public final DeleteLine deleteLine;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final TextView bannerTitle;

  @NonNull
  public final ImageView bannerIcon;

  @NonNull
  public final ImageView closeButtonIcon;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final LinearLayout linearLayoutFirst;

  @NonNull
  public final LinearLayout linearLayoutSecond;

  @NonNull
  public final LinearLayout linearLayoutThird;

  @NonNull
  public final ConstraintLayout constraintLayoutFooter;

  @NonNull
  public final ConstraintLayout constraintLayoutMain;

  /**
   * The four price layouts are declared, passed and looked up in the order Four, One, Three, Two.
   * They share a type, so the constructor call must keep that exact order or views land in the
   * wrong fields without a compile error.
   */
  @NonNull
  public final LinearLayout priceLayoutFour;

  @NonNull
  public final LinearLayout priceLayoutOne;

  @NonNull
  public final LinearLayout priceLayoutThree;

  @NonNull
  public final LinearLayout priceLayoutTwo;

  @NonNull
  public final ConstraintLayout constraintLayoutTop;

  /**
   * Typed as the app's own view class. The lookup in bind casts to it, so the view under this id
   * in the layout must be a ProBannerView or a subclass.
   */
  @NonNull
  public final ProBannerView proBannerView;

  @NonNull
  public final ImageView menuIcon;

  @NonNull
  public final TextView buttonText;

  @NonNull
  public final RelativeLayout relativeLayoutBottom;

  @NonNull
  public final RelativeLayout relativeLayoutTop;

  @NonNull
  public final TextView discountText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView shareIcon;

  @NonNull
  public final TextView featureText;

  @NonNull
  public final TextView legalText;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final TextView periodText;

  /**
   * The amount fields are ordered One, Three, Two, and since all are TextView only the position in
   * the constructor call ties each lookup to its field.
   */
  @NonNull
  public final TextView priceAmountOne;

  @NonNull
  public final TextView priceAmountThree;

  @NonNull
  public final TextView priceAmountTwo;

  @NonNull
  public final LoadingTextView loadingPriceFour;

  @NonNull
  public final TextView priceTitleFour;

  @NonNull
  public final LoadingTextView loadingPriceOne;

  /**
   * The priceTitle fields appear in the order Four, One, Three, Two, the same order bind looks
   * them up in.
   */
  @NonNull
  public final TextView priceTitleOne;

  @NonNull
  public final TextView priceTitleThree;

  @NonNull
  public final TextView priceTitleTwo;

  @NonNull
  public final TextView restoreText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final LoadingTextView loadingPriceThree;

  @NonNull
  public final LoadingTextView loadingPriceTwo;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LoadingTextView loadingTitleOne;

  @NonNull
  public final LoadingTextView loadingTitleTwo;

  @NonNull
  public final ImageView videoIcon;

  /**
   * Takes the root, then each child in the same order as the field declarations and as the
   * argument list in bind. Many parameters share a type, so a reordering still compiles but
   * silently swaps views between fields.
   */
  private ActivityProBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout constraintLayoutBanner, @NonNull DeleteLine deleteLine,
      @NonNull ImageView backIcon, @NonNull TextView bannerTitle, @NonNull ImageView bannerIcon,
      @NonNull ImageView closeButtonIcon, @NonNull ImageView closeIcon,
      @NonNull LinearLayout linearLayoutFirst, @NonNull LinearLayout linearLayoutSecond,
      @NonNull LinearLayout linearLayoutThird, @NonNull ConstraintLayout constraintLayoutFooter,
      @NonNull ConstraintLayout constraintLayoutMain, @NonNull LinearLayout priceLayoutFour,
      @NonNull LinearLayout priceLayoutOne, @NonNull LinearLayout priceLayoutThree,
      @NonNull LinearLayout priceLayoutTwo, @NonNull ConstraintLayout constraintLayoutTop,
      @NonNull ProBannerView proBannerView, @NonNull ImageView menuIcon,
      @NonNull TextView buttonText, @NonNull RelativeLayout relativeLayoutBottom,
      @NonNull RelativeLayout relativeLayoutTop, @NonNull TextView discountText,
      @NonNull RecyclerView recyclerView, @NonNull FrameLayout frameLayout,
      @NonNull ImageView shareIcon, @NonNull TextView featureText, @NonNull TextView legalText,
      @NonNull TextView noteText, @NonNull TextView periodText, @NonNull TextView priceAmountOne,
      @NonNull TextView priceAmountThree, @NonNull TextView priceAmountTwo,
      @NonNull LoadingTextView loadingPriceFour, @NonNull TextView priceTitleFour,
      @NonNull LoadingTextView loadingPriceOne, @NonNull TextView priceTitleOne,
      @NonNull TextView priceTitleThree, @NonNull TextView priceTitleTwo,
      @NonNull TextView restoreText, @NonNull TextView subtitleText,
      @NonNull LoadingTextView loadingPriceThree, @NonNull LoadingTextView loadingPriceTwo,
      @NonNull TextView titleText, @NonNull LoadingTextView loadingTitleOne,
      @NonNull LoadingTextView loadingTitleTwo, @NonNull ImageView videoIcon) {
    // Plain assignments with no checks; the non-null guarantee rests entirely on bind, the only
    // caller.
    this.rootView = rootView;
    this.constraintLayoutBanner = constraintLayoutBanner;
    this.deleteLine = deleteLine;
    this.backIcon = backIcon;
    this.bannerTitle = bannerTitle;
    this.bannerIcon = bannerIcon;
    this.closeButtonIcon = closeButtonIcon;
    this.closeIcon = closeIcon;
    this.linearLayoutFirst = linearLayoutFirst;
    this.linearLayoutSecond = linearLayoutSecond;
    this.linearLayoutThird = linearLayoutThird;
    this.constraintLayoutFooter = constraintLayoutFooter;
    this.constraintLayoutMain = constraintLayoutMain;
    this.priceLayoutFour = priceLayoutFour;
    this.priceLayoutOne = priceLayoutOne;
    this.priceLayoutThree = priceLayoutThree;
    this.priceLayoutTwo = priceLayoutTwo;
    this.constraintLayoutTop = constraintLayoutTop;
    this.proBannerView = proBannerView;
    this.menuIcon = menuIcon;
    this.buttonText = buttonText;
    this.relativeLayoutBottom = relativeLayoutBottom;
    this.relativeLayoutTop = relativeLayoutTop;
    this.discountText = discountText;
    this.recyclerView = recyclerView;
    this.frameLayout = frameLayout;
    this.shareIcon = shareIcon;
    this.featureText = featureText;
    this.legalText = legalText;
    this.noteText = noteText;
    this.periodText = periodText;
    this.priceAmountOne = priceAmountOne;
    this.priceAmountThree = priceAmountThree;
    this.priceAmountTwo = priceAmountTwo;
    this.loadingPriceFour = loadingPriceFour;
    this.priceTitleFour = priceTitleFour;
    this.loadingPriceOne = loadingPriceOne;
    this.priceTitleOne = priceTitleOne;
    this.priceTitleThree = priceTitleThree;
    this.priceTitleTwo = priceTitleTwo;
    this.restoreText = restoreText;
    this.subtitleText = subtitleText;
    this.loadingPriceThree = loadingPriceThree;
    this.loadingPriceTwo = loadingPriceTwo;
    this.titleText = titleText;
    this.loadingTitleOne = loadingTitleOne;
    this.loadingTitleTwo = loadingTitleTwo;
    this.videoIcon = videoIcon;
  }

  /**
   * Narrows the ViewBinding return type to RelativeLayout, so callers get the concrete root
   * without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Standalone form with no parent and no attachment. The root's own layout parameters from the
   * layout file are not turned into LayoutParams, as inflation has no parent to build them.
   */
  @NonNull
  public static ActivityProBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, because parent.addView is then called on it
   * with no check.
   */
  @NonNull
  public static ActivityProBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching: with true, inflate would return the parent
    // instead of the inflated view, and bind would then search and cast the wrong root. The parent
    // still supplies LayoutParams for root.
    View root = inflater.inflate(2131558509, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding comes after attachment, so a missing view throws while root is already added to
    // parent.
    return bind(root);
  }

  /**
   * Needs a root that is already inflated, by inflate above or otherwise; it neither inflates nor
   * attaches anything.
   */
  @NonNull
  public static ActivityProBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so that a missing view can be reported by name.
    int id;
    // Labeled block: each failed lookup breaks out past the return. The code after the block
    // therefore runs only for a missing view, with id still set to that view's id.
    missingId: {
      // Lookups follow the constructor-argument order and stop at the first null. With, say,
      // deleteLine and videoIcon both absent, the message names deleteLine's id and videoIcon is
      // never searched.
      id = 2131362277;
      // findChildViewById is generic, so the result is cast to the declared local type on
      // assignment. A view with this id but of another class throws ClassCastException rather than
      // taking the missing-view path.
      ConstraintLayout constraintLayoutBanner = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutBanner == null) {
        break missingId;
      }

      id = 2131362367;
      DeleteLine deleteLine = ViewBindings.findChildViewById(rootView, id);
      if (deleteLine == null) {
        break missingId;
      }

      id = 2131362545;
      ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = 2131362546;
      TextView bannerTitle = ViewBindings.findChildViewById(rootView, id);
      if (bannerTitle == null) {
        break missingId;
      }

      id = 2131362548;
      ImageView bannerIcon = ViewBindings.findChildViewById(rootView, id);
      if (bannerIcon == null) {
        break missingId;
      }

      id = 2131362683;
      ImageView closeButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeButtonIcon == null) {
        break missingId;
      }

      id = 2131362754;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = 2131363016;
      LinearLayout linearLayoutFirst = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutFirst == null) {
        break missingId;
      }

      id = 2131363019;
      LinearLayout linearLayoutSecond = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutSecond == null) {
        break missingId;
      }

      id = 2131363020;
      LinearLayout linearLayoutThird = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutThird == null) {
        break missingId;
      }

      id = 2131363021;
      ConstraintLayout constraintLayoutFooter = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutFooter == null) {
        break missingId;
      }

      id = 2131363036;
      ConstraintLayout constraintLayoutMain = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutMain == null) {
        break missingId;
      }

      // Price layouts are looked up in their field order, Four, One, Three, Two, not by the number
      // in their names.
      id = 2131363039;
      LinearLayout priceLayoutFour = ViewBindings.findChildViewById(rootView, id);
      if (priceLayoutFour == null) {
        break missingId;
      }

      id = 2131363040;
      LinearLayout priceLayoutOne = ViewBindings.findChildViewById(rootView, id);
      if (priceLayoutOne == null) {
        break missingId;
      }

      id = 2131362977;
      LinearLayout priceLayoutThree = ViewBindings.findChildViewById(rootView, id);
      if (priceLayoutThree == null) {
        break missingId;
      }

      id = 2131362978;
      LinearLayout priceLayoutTwo = ViewBindings.findChildViewById(rootView, id);
      if (priceLayoutTwo == null) {
        break missingId;
      }

      id = 2131363074;
      ConstraintLayout constraintLayoutTop = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutTop == null) {
        break missingId;
      }

      id = 2131363273;
      ProBannerView proBannerView = ViewBindings.findChildViewById(rootView, id);
      if (proBannerView == null) {
        break missingId;
      }

      id = 2131363283;
      ImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuIcon == null) {
        break missingId;
      }

      id = 2131363284;
      TextView buttonText = ViewBindings.findChildViewById(rootView, id);
      if (buttonText == null) {
        break missingId;
      }

      id = 2131363342;
      RelativeLayout relativeLayoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayoutBottom == null) {
        break missingId;
      }

      id = 2131363343;
      RelativeLayout relativeLayoutTop = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayoutTop == null) {
        break missingId;
      }

      id = 2131363420;
      TextView discountText = ViewBindings.findChildViewById(rootView, id);
      if (discountText == null) {
        break missingId;
      }

      id = 2131363446;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131363752;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = 2131363763;
      ImageView shareIcon = ViewBindings.findChildViewById(rootView, id);
      if (shareIcon == null) {
        break missingId;
      }

      id = 2131363849;
      TextView featureText = ViewBindings.findChildViewById(rootView, id);
      if (featureText == null) {
        break missingId;
      }

      id = 2131363850;
      TextView legalText = ViewBindings.findChildViewById(rootView, id);
      if (legalText == null) {
        break missingId;
      }

      id = 2131363855;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = 2131363895;
      TextView periodText = ViewBindings.findChildViewById(rootView, id);
      if (periodText == null) {
        break missingId;
      }

      id = 2131363931;
      TextView priceAmountOne = ViewBindings.findChildViewById(rootView, id);
      if (priceAmountOne == null) {
        break missingId;
      }

      id = 2131363932;
      TextView priceAmountThree = ViewBindings.findChildViewById(rootView, id);
      if (priceAmountThree == null) {
        break missingId;
      }

      id = 2131363940;
      TextView priceAmountTwo = ViewBindings.findChildViewById(rootView, id);
      if (priceAmountTwo == null) {
        break missingId;
      }

      // Here and below, LoadingTextView lookups sit between plain TextView ones. Each local keeps
      // its own type, so moving an id to a different line changes which cast is applied to it.
      id = 2131363941;
      LoadingTextView loadingPriceFour = ViewBindings.findChildViewById(rootView, id);
      if (loadingPriceFour == null) {
        break missingId;
      }

      id = 2131363942;
      TextView priceTitleFour = ViewBindings.findChildViewById(rootView, id);
      if (priceTitleFour == null) {
        break missingId;
      }

      id = 2131363954;
      LoadingTextView loadingPriceOne = ViewBindings.findChildViewById(rootView, id);
      if (loadingPriceOne == null) {
        break missingId;
      }

      id = 2131363955;
      TextView priceTitleOne = ViewBindings.findChildViewById(rootView, id);
      if (priceTitleOne == null) {
        break missingId;
      }

      id = 2131363956;
      TextView priceTitleThree = ViewBindings.findChildViewById(rootView, id);
      if (priceTitleThree == null) {
        break missingId;
      }

      id = 2131363994;
      TextView priceTitleTwo = ViewBindings.findChildViewById(rootView, id);
      if (priceTitleTwo == null) {
        break missingId;
      }

      id = 2131363995;
      TextView restoreText = ViewBindings.findChildViewById(rootView, id);
      if (restoreText == null) {
        break missingId;
      }

      id = 2131364023;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131364033;
      LoadingTextView loadingPriceThree = ViewBindings.findChildViewById(rootView, id);
      if (loadingPriceThree == null) {
        break missingId;
      }

      id = 2131364034;
      LoadingTextView loadingPriceTwo = ViewBindings.findChildViewById(rootView, id);
      if (loadingPriceTwo == null) {
        break missingId;
      }

      id = 2131364068;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131364070;
      LoadingTextView loadingTitleOne = ViewBindings.findChildViewById(rootView, id);
      if (loadingTitleOne == null) {
        break missingId;
      }

      id = 2131364071;
      LoadingTextView loadingTitleTwo = ViewBindings.findChildViewById(rootView, id);
      if (loadingTitleTwo == null) {
        break missingId;
      }

      // Last lookup; getting past it means all 47 children were found.
      id = 2131364199;
      ImageView videoIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoIcon == null) {
        break missingId;
      }

      // The root is cast only here, after every child is found. A root that is not a
      // RelativeLayout throws ClassCastException, and only when no child is missing.
      return new ActivityProBinding((RelativeLayout) rootView, constraintLayoutBanner,
          deleteLine, backIcon, bannerTitle, bannerIcon, closeButtonIcon, closeIcon,
          linearLayoutFirst, linearLayoutSecond, linearLayoutThird, constraintLayoutFooter,
          constraintLayoutMain, priceLayoutFour, priceLayoutOne, priceLayoutThree, priceLayoutTwo,
          constraintLayoutTop, proBannerView, menuIcon, buttonText, relativeLayoutBottom,
          relativeLayoutTop, discountText, recyclerView, frameLayout, shareIcon, featureText,
          legalText, noteText, periodText, priceAmountOne, priceAmountThree, priceAmountTwo,
          loadingPriceFour, priceTitleFour, loadingPriceOne, priceTitleOne, priceTitleThree,
          priceTitleTwo, restoreText, subtitleText, loadingPriceThree, loadingPriceTwo, titleText,
          loadingTitleOne, loadingTitleTwo, videoIcon);
    }
    // getResourceName turns the numeric id into a package:type/entry name for the message. An id
    // unknown to the root's resources throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers wanting to recover from a layout without one of these views must catch this
    // NullPointerException around bind or inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
