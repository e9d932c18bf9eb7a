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
import androidx.viewpager2.widget.ViewPager2;

import com.welnolix.perfectme.R;

/**
 * Binding for dialog_ai_card, holding fourteen required child views. Every field is non-null once
 * construction succeeds.
 */
public final class DialogAiCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ai161Line;

  @NonNull
  public final ImageView ai161No;

  @NonNull
  public final ConstraintLayout buildCardHead;

  @NonNull
  public final TextView cardTips;

  @NonNull
  public final ViewPager2 cardViewPager;

  @NonNull
  public final ConstraintLayout countLayout;

  @NonNull
  public final RecyclerView datetimeTab;

  @NonNull
  public final TextView editLearnMore;

  @NonNull
  public final TextView editLearnMoreTips;

  @NonNull
  public final TextView editLearnMoreTitle;

  @NonNull
  public final ImageView headAi161;

  @NonNull
  public final TextView perCount;

  @NonNull
  public final TextView selectNumTx;

  @NonNull
  public final RecyclerView selectRv;

  private DialogAiCardBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ai161Line,
      @NonNull ImageView ai161No, @NonNull ConstraintLayout buildCardHead,
      @NonNull TextView cardTips, @NonNull ViewPager2 cardViewPager,
      @NonNull ConstraintLayout countLayout, @NonNull RecyclerView datetimeTab,
      @NonNull TextView editLearnMore, @NonNull TextView editLearnMoreTips,
      @NonNull TextView editLearnMoreTitle, @NonNull ImageView headAi161,
      @NonNull TextView perCount, @NonNull TextView selectNumTx, @NonNull RecyclerView selectRv) {
    this.rootView = rootView;
    this.ai161Line = ai161Line;
    this.ai161No = ai161No;
    this.buildCardHead = buildCardHead;
    this.cardTips = cardTips;
    this.cardViewPager = cardViewPager;
    this.countLayout = countLayout;
    this.datetimeTab = datetimeTab;
    this.editLearnMore = editLearnMore;
    this.editLearnMoreTips = editLearnMoreTips;
    this.editLearnMoreTitle = editLearnMoreTitle;
    this.headAi161 = headAi161;
    this.perCount = perCount;
    this.selectNumTx = selectNumTx;
    this.selectRv = selectRv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAiCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached first, so the parent only supplies layout params. Attaching happens below,
    // and only on request.
    View root = inflater.inflate(R.layout.dialog_ai_card, parent, false);
    if (attachToParent) {
      // A null parent together with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAiCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup overwrites id before searching. On the first null, the jump out leaves id naming
    // exactly that view, so the exception reports it. Views checked later are not reported.
    missingId: {
      id = 2131362043;
      // Lookups run in the order shown. Reordering them changes which view is named when more than
      // one is missing.
      ImageView ai161Line = ViewBindings.findChildViewById(rootView, id);
      if (ai161Line == null) {
        break missingId;
      }

      id = 2131362128;
      ImageView ai161No = ViewBindings.findChildViewById(rootView, id);
      if (ai161No == null) {
        break missingId;
      }

      id = 2131362317;
      ConstraintLayout buildCardHead = ViewBindings.findChildViewById(rootView, id);
      if (buildCardHead == null) {
        break missingId;
      }

      id = 2131362371;
      TextView cardTips = ViewBindings.findChildViewById(rootView, id);
      if (cardTips == null) {
        break missingId;
      }

      id = 2131362716;
      ViewPager2 cardViewPager = ViewBindings.findChildViewById(rootView, id);
      if (cardViewPager == null) {
        break missingId;
      }

      id = 2131362717;
      ConstraintLayout countLayout = ViewBindings.findChildViewById(rootView, id);
      if (countLayout == null) {
        break missingId;
      }

      id = 2131362736;
      RecyclerView datetimeTab = ViewBindings.findChildViewById(rootView, id);
      if (datetimeTab == null) {
        break missingId;
      }

      id = 2131363269;
      TextView editLearnMore = ViewBindings.findChildViewById(rootView, id);
      if (editLearnMore == null) {
        break missingId;
      }

      id = 2131363285;
      TextView editLearnMoreTips = ViewBindings.findChildViewById(rootView, id);
      if (editLearnMoreTips == null) {
        break missingId;
      }

      id = 2131363312;
      TextView editLearnMoreTitle = ViewBindings.findChildViewById(rootView, id);
      if (editLearnMoreTitle == null) {
        break missingId;
      }

      id = 2131363753;
      ImageView headAi161 = ViewBindings.findChildViewById(rootView, id);
      if (headAi161 == null) {
        break missingId;
      }

      id = 2131364023;
      TextView perCount = ViewBindings.findChildViewById(rootView, id);
      if (perCount == null) {
        break missingId;
      }

      id = 2131364030;
      TextView selectNumTx = ViewBindings.findChildViewById(rootView, id);
      if (selectNumTx == null) {
        break missingId;
      }

      id = 2131364084;
      RecyclerView selectRv = ViewBindings.findChildViewById(rootView, id);
      if (selectRv == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout. A layout with any other root type throws
      // ClassCastException here rather than returning a binding.
      return new DialogAiCardBinding((ConstraintLayout) rootView, ai161Line, ai161No, buildCardHead,
          cardTips, cardViewPager, countLayout, datetimeTab, editLearnMore, editLearnMoreTips,
          editLearnMoreTitle, headAi161, perCount, selectNumTx, selectRv);
    }
    // getResourceName throws if id is not a known resource, so the error message relies on the ids
    // matching the inflated resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
