/*
 * Gives typed, final access to the views of the activity_ai_body_style layout, so an activity can
 * use them without doing its own lookups. Callers either use an inflate overload, which inflates
 * the layout and passes its root to bind, or call bind directly on a root that is already
 * inflated. bind resolves each required child by resource id in a fixed sequence and constructs
 * the binding only after every lookup has returned a view. The first lookup that fails ends the
 * call with a NullPointerException naming that id. Nothing is reassigned after construction, so
 * every field keeps pointing at the same view for as long as the binding is held.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.ai.AiBodyMaskView;
import com.welnolix.perfectme.view.ai.TopCardView;

public final class ActivityAiBodyStyleBinding implements ViewBinding {
  /**
   * Root of the view tree this binding was built from. It is kept private and exposed only through
   * getRoot, and it is the view whose descendants bind searched.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TopCardView topCard;

  @NonNull
  public final ConstraintLayout changePhotoBtn;

  @NonNull
  public final ImageView mask;

  @NonNull
  public final TextView optionTitle;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ConstraintLayout genBtn;

  @NonNull
  public final ImageView styleImage;

  @NonNull
  public final TextView styleTitle;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final ImageView optionIcon;

  @NonNull
  public final AppCompatTextView confirmButton;

  @NonNull
  public final ImageView hintIcon;

  @NonNull
  public final FrameLayout maskContainer;

  @NonNull
  public final AiBodyMaskView bodyMaskView;

  @NonNull
  public final TextView optionDesc;

  @NonNull
  public final AppCompatTextView editMaskBtn;

  @NonNull
  public final RecyclerView styleList;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView tagText;

  @NonNull
  public final TextView hintTxt;

  /**
   * Private, so instances come only from bind, which passes each argument after checking it is not
   * null. The argument order here must match the order of the call in bind. Many neighbouring
   * parameters share a type, such as the several TextView ones, so swapping two of those would
   * compile and silently bind the wrong view.
   */
  private ActivityAiBodyStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull TopCardView topCard, @NonNull ConstraintLayout changePhotoBtn,
      @NonNull ImageView mask, @NonNull TextView optionTitle,
      @NonNull ImageView closeButton, @NonNull ConstraintLayout genBtn,
      @NonNull ImageView styleImage, @NonNull TextView styleTitle, @NonNull TextView hintText,
      @NonNull ImageView optionIcon, @NonNull AppCompatTextView confirmButton,
      @NonNull ImageView hintIcon, @NonNull FrameLayout maskContainer,
      @NonNull AiBodyMaskView bodyMaskView, @NonNull TextView optionDesc,
      @NonNull AppCompatTextView editMaskBtn, @NonNull RecyclerView styleList,
      @NonNull TextView priceText, @NonNull TextView statusText, @NonNull TextView tagText,
      @NonNull TextView hintTxt) {
    this.rootView = rootView;
    this.topCard = topCard;
    this.changePhotoBtn = changePhotoBtn;
    this.mask = mask;
    this.optionTitle = optionTitle;
    this.closeButton = closeButton;
    this.genBtn = genBtn;
    this.styleImage = styleImage;
    this.styleTitle = styleTitle;
    this.hintText = hintText;
    this.optionIcon = optionIcon;
    this.confirmButton = confirmButton;
    this.hintIcon = hintIcon;
    this.maskContainer = maskContainer;
    this.bodyMaskView = bodyMaskView;
    this.optionDesc = optionDesc;
    this.editMaskBtn = editMaskBtn;
    this.styleList = styleList;
    this.priceText = priceText;
    this.statusText = statusText;
    this.tagText = tagText;
    this.hintTxt = hintTxt;
  }

  /**
   * Returns the root passed to bind, which is the view a caller places on screen; every other
   * field is one of its descendants.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so layout parameters declared on the layout's root
   * element are not resolved against any container, and the caller has to attach the returned root
   * itself.
   */
  @NonNull
  public static ActivityAiBodyStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false, letting a non-null parent supply layout parameters
   * for the root, and then adds the root itself when attachToParent is true. In that case parent
   * must be non-null, since addView is called on it directly. Either way the result comes from
   * bind, so a missing child still throws.
   */
  @NonNull
  public static ActivityAiBodyStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_ai_body_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already inflated root, not only one made by inflate. Each lookup sets id first,
   * and the lookups run in ascending id order, so when several views are absent the error reports
   * only the earliest of them in that order.
   */
  @NonNull
  public static ActivityAiBodyStyleBinding bind(@NonNull View rootView) {
    // Leaves the block with id holding the first view that could not be found.
    int id;
    missingId: {
      id = 2131362211;
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself, and returns null when none matches. Its result is cast to the declared type
      // without a check, so a view of another class under this id throws ClassCastException here
      // rather than reaching the missing-view path.
      TopCardView topCard = ViewBindings.findChildViewById(rootView, id);
      if (topCard == null) {
        break missingId;
      }

      id = 2131362223;
      ConstraintLayout changePhotoBtn = ViewBindings.findChildViewById(rootView, id);
      if (changePhotoBtn == null) {
        break missingId;
      }

      id = 2131362224;
      ImageView mask = ViewBindings.findChildViewById(rootView, id);
      if (mask == null) {
        break missingId;
      }

      id = 2131362225;
      TextView optionTitle = ViewBindings.findChildViewById(rootView, id);
      if (optionTitle == null) {
        break missingId;
      }

      id = 2131362320;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = 2131362421;
      ConstraintLayout genBtn = ViewBindings.findChildViewById(rootView, id);
      if (genBtn == null) {
        break missingId;
      }

      id = 2131362422;
      ImageView styleImage = ViewBindings.findChildViewById(rootView, id);
      if (styleImage == null) {
        break missingId;
      }

      id = 2131362423;
      TextView styleTitle = ViewBindings.findChildViewById(rootView, id);
      if (styleTitle == null) {
        break missingId;
      }

      id = 2131362559;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = 2131362622;
      ImageView optionIcon = ViewBindings.findChildViewById(rootView, id);
      if (optionIcon == null) {
        break missingId;
      }

      id = 2131362624;
      AppCompatTextView confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = 2131362667;
      ImageView hintIcon = ViewBindings.findChildViewById(rootView, id);
      if (hintIcon == null) {
        break missingId;
      }

      id = 2131362710;
      FrameLayout maskContainer = ViewBindings.findChildViewById(rootView, id);
      if (maskContainer == null) {
        break missingId;
      }

      id = 2131363119;
      AiBodyMaskView bodyMaskView = ViewBindings.findChildViewById(rootView, id);
      if (bodyMaskView == null) {
        break missingId;
      }

      id = 2131363542;
      TextView optionDesc = ViewBindings.findChildViewById(rootView, id);
      if (optionDesc == null) {
        break missingId;
      }

      id = 2131363679;
      AppCompatTextView editMaskBtn = ViewBindings.findChildViewById(rootView, id);
      if (editMaskBtn == null) {
        break missingId;
      }

      id = 2131363682;
      RecyclerView styleList = ViewBindings.findChildViewById(rootView, id);
      if (styleList == null) {
        break missingId;
      }

      id = 2131363753;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = 2131364089;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = 2131364090;
      TextView tagText = ViewBindings.findChildViewById(rootView, id);
      if (tagText == null) {
        break missingId;
      }

      id = 2131364185;
      TextView hintTxt = ViewBindings.findChildViewById(rootView, id);
      if (hintTxt == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. The cast requires the inflated root to be a
      // ConstraintLayout, so changing the layout's root element type means changing rootView and
      // getRoot as well.
      return new ActivityAiBodyStyleBinding((ConstraintLayout) rootView, topCard, changePhotoBtn,
          mask, optionTitle, closeButton, genBtn, styleImage, styleTitle, hintText,
          optionIcon, confirmButton, hintIcon, maskContainer, bodyMaskView, optionDesc,
          editMaskBtn, styleList, priceText, statusText, tagText, hintTxt);
    }
    // Turns the saved id back into its resource name for the message. For example, if topCard is
    // found but changePhotoBtn is not, id holds 2131362223 at the break and the message names that
    // entry. getResourceName throws Resources.NotFoundException if the id is unknown to these
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
