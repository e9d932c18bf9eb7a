/*
 * Inflates the dialog_rate layout and resolves its fourteen child views into final public fields,
 * among them two Lottie animation views and a RecyclerView. Both inflate overloads end in bind,
 * which can also wrap a root that was inflated elsewhere. bind looks the views up one by one and
 * either builds the binding with all fourteen references or throws, so no instance ever holds a
 * null field.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.welnolix.perfectme.R;
import com.airbnb.lottie.LottieAnimationView;

public final class DialogRateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final LottieAnimationView animationViewSub;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final TextView bestTip;

  @NonNull
  public final ImageView btnCancel;

  @NonNull
  public final TextView btnRate;

  @NonNull
  public final ImageView emoji;

  @NonNull
  public final TextView feedbackBtn;

  @NonNull
  public final ConstraintLayout feedbackContent;

  @NonNull
  public final TextView feedbackTitle;

  @NonNull
  public final ConstraintLayout rateContent;

  @NonNull
  public final TextView rateTip;

  @NonNull
  public final RecyclerView rvFeedback;

  @NonNull
  public final TextView textFeedback;

  /**
   * Private, so instances come only from bind after every lookup has returned non-null; the
   * argument order matches the lookup order in bind.
   */
  private DialogRateBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animationView, @NonNull LottieAnimationView animationViewSub,
      @NonNull ImageView arrow, @NonNull TextView bestTip, @NonNull ImageView btnCancel,
      @NonNull TextView btnRate, @NonNull ImageView emoji, @NonNull TextView feedbackBtn,
      @NonNull ConstraintLayout feedbackContent, @NonNull TextView feedbackTitle,
      @NonNull ConstraintLayout rateContent, @NonNull TextView rateTip,
      @NonNull RecyclerView rvFeedback, @NonNull TextView textFeedback) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.animationViewSub = animationViewSub;
    this.arrow = arrow;
    this.bestTip = bestTip;
    this.btnCancel = btnCancel;
    this.btnRate = btnRate;
    this.emoji = emoji;
    this.feedbackBtn = feedbackBtn;
    this.feedbackContent = feedbackContent;
    this.feedbackTitle = feedbackTitle;
    this.rateContent = rateContent;
    this.rateTip = rateTip;
    this.rvFeedback = rvFeedback;
    this.textFeedback = textFeedback;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRateBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the root is inflated without container layout params and
    // left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the root take layout params from parent while
    // still returning the root itself, which bind needs; with attach set to true the call would
    // return parent instead.
    View root = inflater.inflate(R.layout.dialog_rate, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRateBinding bind(@NonNull View rootView) {
    // missingId holds the name of the view being looked up, for the error message.
    int id;
    String missingId;
    // The labeled block gives all fourteen lookups one exit path: a null result breaks out to the
    // throw carrying the current missingId. Only the first missing view in this order is reported,
    // so if both arrow and emoji are absent, the message names only arrow.
    missingId: {
      id = R.id.animation_view;
      missingId = "animationView";
      // findViewById searches rootView and all of its descendants, so each view is found at any
      // depth, not only among direct children.
      LottieAnimationView animationView = rootView.findViewById(id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.animation_view_sub;
      missingId = "animationViewSub";
      LottieAnimationView animationViewSub = rootView.findViewById(id);
      if (animationViewSub == null) {
        break missingId;
      }

      id = R.id.arrow;
      missingId = "arrow";
      ImageView arrow = rootView.findViewById(id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.best_tip;
      missingId = "bestTip";
      TextView bestTip = rootView.findViewById(id);
      if (bestTip == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      missingId = "btnCancel";
      ImageView btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_rate;
      missingId = "btnRate";
      TextView btnRate = rootView.findViewById(id);
      if (btnRate == null) {
        break missingId;
      }

      id = R.id.emoji;
      missingId = "emoji";
      ImageView emoji = rootView.findViewById(id);
      if (emoji == null) {
        break missingId;
      }

      id = R.id.feedback_btn;
      missingId = "feedbackBtn";
      TextView feedbackBtn = rootView.findViewById(id);
      if (feedbackBtn == null) {
        break missingId;
      }

      id = R.id.feedback_content;
      missingId = "feedbackContent";
      ConstraintLayout feedbackContent = rootView.findViewById(id);
      if (feedbackContent == null) {
        break missingId;
      }

      id = R.id.feedback_title;
      missingId = "feedbackTitle";
      TextView feedbackTitle = rootView.findViewById(id);
      if (feedbackTitle == null) {
        break missingId;
      }

      id = R.id.rate_content;
      missingId = "rateContent";
      ConstraintLayout rateContent = rootView.findViewById(id);
      if (rateContent == null) {
        break missingId;
      }

      id = R.id.rate_tip;
      missingId = "rateTip";
      TextView rateTip = rootView.findViewById(id);
      if (rateTip == null) {
        break missingId;
      }

      id = R.id.rv_feedback;
      missingId = "rvFeedback";
      RecyclerView rvFeedback = rootView.findViewById(id);
      if (rvFeedback == null) {
        break missingId;
      }

      id = R.id.text_feedback;
      missingId = "textFeedback";
      TextView textFeedback = rootView.findViewById(id);
      if (textFeedback == null) {
        break missingId;
      }

      // All fourteen views are non-null here; the cast of rootView throws ClassCastException if
      // the layout's root is not a ConstraintLayout.
      return new DialogRateBinding((ConstraintLayout) rootView, animationView, animationViewSub,
          arrow, bestTip, btnCancel, btnRate, emoji, feedbackBtn, feedbackContent, feedbackTitle,
          rateContent, rateTip, rvFeedback, textFeedback);
    }
    // Reached only through a break, and the message uses the field name rather than the resource
    // name: a layout lacking rv_feedback yields Missing required view with ID: rvFeedback.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
