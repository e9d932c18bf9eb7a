/*
 * Gives typed access to fourteen children of an inflated, ConstraintLayout-rooted view, among them
 * a CardView, a constraint Group, a RecyclerView and a ViewPager2, along with several text and
 * image views. bind resolves every child by id in one fixed order beneath the root. Only if all
 * fourteen are found does it cast the root and pass everything to the private constructor. The
 * first id that returns nothing stops the sequence, and its resource name becomes the message of a
 * NullPointerException, so callers get either a complete binding or no binding at all.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.welnolix.perfectme.R;

public final class ItemHalloweenKind1Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final CardView card;

  @NonNull
  public final ImageView enjoyIcon;

  @NonNull
  public final TextView enjoyText;

  @NonNull
  public final ImageView offBackground;

  @NonNull
  public final TextView pricePerMonth;

  @NonNull
  public final ImageView purchaseButton;

  @NonNull
  public final Group purchaseGroup;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final View recBackground;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView titleIcon;

  @NonNull
  public final TextView titleNum;

  @NonNull
  public final TextView offText;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Private and fed only by bind, so all fourteen public fields are non-null once a binding
   * exists; callers read them directly without checks.
   */
  private ItemHalloweenKind1Binding(@NonNull ConstraintLayout root, @NonNull CardView card,
      @NonNull ImageView enjoyIcon, @NonNull TextView enjoyText, @NonNull ImageView offBackground,
      @NonNull TextView pricePerMonth, @NonNull ImageView purchaseButton,
      @NonNull Group purchaseGroup, @NonNull RecyclerView recycler, @NonNull View recBackground,
      @NonNull TextView title, @NonNull ImageView titleIcon, @NonNull TextView titleNum,
      @NonNull TextView offText, @NonNull ViewPager2 viewPager) {
    this.root = root;
    this.card = card;
    this.enjoyIcon = enjoyIcon;
    this.enjoyText = enjoyText;
    this.offBackground = offBackground;
    this.pricePerMonth = pricePerMonth;
    this.purchaseButton = purchaseButton;
    this.purchaseGroup = purchaseGroup;
    this.recycler = recycler;
    this.recBackground = recBackground;
    this.title = title;
    this.titleIcon = titleIcon;
    this.titleNum = titleNum;
    this.offText = offText;
    this.viewPager = viewPager;
  }

  @NonNull
  public static ItemHalloweenKind1Binding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // The lookups run card, enjoy_icon, enjoy_text, off_bg, price_per_month, purchase_btn,
    // purchase_group, rec, rec_bg, title, title_icon, title_num, tv_off, viewPager. For example,
    // if rec_bg is missing, the first eight succeed, id holds R.id.rec_bg at the break, and the
    // exception names rec_bg even if later ids are also absent.
    missingId: {
      id = R.id.card;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.enjoy_icon;
      ImageView enjoyIcon = ViewBindings.findChildViewById(rootView, id);
      if (enjoyIcon == null) {
        break missingId;
      }

      id = R.id.enjoy_text;
      TextView enjoyText = ViewBindings.findChildViewById(rootView, id);
      if (enjoyText == null) {
        break missingId;
      }

      id = R.id.off_bg;
      ImageView offBackground = ViewBindings.findChildViewById(rootView, id);
      if (offBackground == null) {
        break missingId;
      }

      id = R.id.price_per_month;
      TextView pricePerMonth = ViewBindings.findChildViewById(rootView, id);
      if (pricePerMonth == null) {
        break missingId;
      }

      id = R.id.purchase_btn;
      ImageView purchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (purchaseButton == null) {
        break missingId;
      }

      id = R.id.purchase_group;
      // A Group is a ConstraintLayout helper view, so it is found by id like any other child and
      // must be present in the layout.
      Group purchaseGroup = ViewBindings.findChildViewById(rootView, id);
      if (purchaseGroup == null) {
        break missingId;
      }

      id = R.id.rec;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.rec_bg;
      // Declared as a plain View, so any view class under rec_bg is accepted. The typed fields, by
      // contrast, throw ClassCastException when their id belongs to another view class.
      View recBackground = ViewBindings.findChildViewById(rootView, id);
      if (recBackground == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_icon;
      ImageView titleIcon = ViewBindings.findChildViewById(rootView, id);
      if (titleIcon == null) {
        break missingId;
      }

      id = R.id.title_num;
      TextView titleNum = ViewBindings.findChildViewById(rootView, id);
      if (titleNum == null) {
        break missingId;
      }

      id = R.id.tv_off;
      TextView offText = ViewBindings.findChildViewById(rootView, id);
      if (offText == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; a layout with a different root type fails here with
      // ClassCastException instead of the missing-view message.
      return new ItemHalloweenKind1Binding((ConstraintLayout) rootView, card, enjoyIcon, enjoyText,
          offBackground, pricePerMonth, purchaseButton, purchaseGroup, recycler, recBackground,
          title, titleIcon, titleNum, offText, viewPager);
    }
    // getResourceName returns the "package:type/entry" form, so the message reads like "Missing
    // required view with ID: <package>:id/rec_bg".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }
}
