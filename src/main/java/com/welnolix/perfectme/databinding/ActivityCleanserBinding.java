/*
 * Binds the views of the activity_cleanser layout, whose root is a RelativeLayout, to typed public
 * fields. Both inflate methods inflate that layout and pass its root to bind, which can also be
 * called directly on a root inflated elsewhere. bind looks up each required child by id in its own
 * fixed order and calls the private constructor only if all of them are found. A missing child
 * ends binding with a NullPointerException naming the resource, so every instance has all fields
 * set, and the final fields never change.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.themeskin.ThemedImageView;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.UnderlineView;
import com.welnolix.perfectme.view.gltouch.GLOperateView;
import com.welnolix.perfectme.view.texture.CleanserTextureView;

/**
 * The root stays private and is reached through getRoot. Every public field is found by id, and
 * none of them is the root itself.
 */
public final class ActivityCleanserBinding implements ViewBinding {
  /**
   * Set from the view given to bind, cast to RelativeLayout only after all lookups have succeeded.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout bottomPanel;

  @NonNull
  public final ConstraintLayout middlePanel;

  @NonNull
  public final CleanserTextureView textureView;

  /**
   * This is a child RelativeLayout found by id, a different object from the private root of the
   * same type.
   */
  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final ImageView iconOne;

  @NonNull
  public final ImageView iconTwo;

  @NonNull
  public final ImageView iconThree;

  @NonNull
  public final ImageView iconFour;

  @NonNull
  public final ImageView iconFive;

  @NonNull
  public final ImageView iconSix;

  @NonNull
  public final ImageView iconSeven;

  @NonNull
  public final ImageView iconEight;

  @NonNull
  public final ImageView iconNine;

  @NonNull
  public final ImageView iconTen;

  @NonNull
  public final ImageView iconEleven;

  @NonNull
  public final ImageView iconTwelve;

  @NonNull
  public final ImageView iconThirteen;

  @NonNull
  public final ImageView iconFourteen;

  @NonNull
  public final GLOperateView operateView;

  @NonNull
  public final View overlayView;

  @NonNull
  public final LinearLayout listLayout;

  @NonNull
  public final ThemedImageView themeIconOne;

  @NonNull
  public final ThemedImageView themeIconTwo;

  @NonNull
  public final ThemedImageView themeIconThree;

  @NonNull
  public final ThemedImageView themeIconFour;

  @NonNull
  public final ThemedImageView themeIconFive;

  @NonNull
  public final EditUnlockView unlockView;

  @NonNull
  public final BidirectionalSeekBar seekBar;

  @NonNull
  public final RelativeLayout toolbarLayout;

  @NonNull
  public final ConstraintLayout topPanel;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final UnderlineView underlineView;

  @NonNull
  public final ImageView actionIcon;

  /**
   * Private, so bind, which null-checks each argument first, is the only caller. The constructor
   * only stores the references.
   */
  private ActivityCleanserBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout bottomPanel, @NonNull ConstraintLayout middlePanel,
      @NonNull CleanserTextureView textureView, @NonNull RelativeLayout contentLayout,
      @NonNull ImageView iconOne, @NonNull ImageView iconTwo, @NonNull ImageView iconThree,
      @NonNull ImageView iconFour, @NonNull ImageView iconFive, @NonNull ImageView iconSix,
      @NonNull ImageView iconSeven, @NonNull ImageView iconEight, @NonNull ImageView iconNine,
      @NonNull ImageView iconTen, @NonNull ImageView iconEleven, @NonNull ImageView iconTwelve,
      @NonNull ImageView iconThirteen, @NonNull ImageView iconFourteen,
      @NonNull GLOperateView operateView, @NonNull View overlayView, @NonNull LinearLayout listLayout,
      @NonNull ThemedImageView themeIconOne, @NonNull ThemedImageView themeIconTwo,
      @NonNull ThemedImageView themeIconThree, @NonNull ThemedImageView themeIconFour,
      @NonNull ThemedImageView themeIconFive, @NonNull EditUnlockView unlockView,
      @NonNull BidirectionalSeekBar seekBar, @NonNull RelativeLayout toolbarLayout,
      @NonNull ConstraintLayout topPanel, @NonNull TextView actionText, @NonNull TextView titleText,
      @NonNull UnderlineView underlineView, @NonNull ImageView actionIcon) {
    this.rootView = rootView;
    this.bottomPanel = bottomPanel;
    this.middlePanel = middlePanel;
    this.textureView = textureView;
    this.contentLayout = contentLayout;
    this.iconOne = iconOne;
    this.iconTwo = iconTwo;
    this.iconThree = iconThree;
    this.iconFour = iconFour;
    this.iconFive = iconFive;
    this.iconSix = iconSix;
    this.iconSeven = iconSeven;
    this.iconEight = iconEight;
    this.iconNine = iconNine;
    this.iconTen = iconTen;
    this.iconEleven = iconEleven;
    this.iconTwelve = iconTwelve;
    this.iconThirteen = iconThirteen;
    this.iconFourteen = iconFourteen;
    this.operateView = operateView;
    this.overlayView = overlayView;
    this.listLayout = listLayout;
    this.themeIconOne = themeIconOne;
    this.themeIconTwo = themeIconTwo;
    this.themeIconThree = themeIconThree;
    this.themeIconFour = themeIconFour;
    this.themeIconFive = themeIconFive;
    this.unlockView = unlockView;
    this.seekBar = seekBar;
    this.toolbarLayout = toolbarLayout;
    this.topPanel = topPanel;
    this.actionText = actionText;
    this.titleText = titleText;
    this.underlineView = underlineView;
    this.actionIcon = actionIcon;
  }

  /**
   * Returns the RelativeLayout type so callers need no cast. When nothing was attached, this is
   * the view the caller must place on screen.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false). With no parent, the root's layout attributes get no
   * params from a container, and nothing is attached.
   */
  @NonNull
  public static ActivityCleanserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null whenever attachToParent is true, since attaching calls parent.addView.
   */
  @NonNull
  public static ActivityCleanserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's root rather than the parent.
    // parent still supplies layout params for that root.
    View root = inflater.inflate(R.layout.activity_cleanser, parent, false);
    if (attachToParent) {
      // addView appends the root as the parent's last child.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup's generic result is cast to its variable's declared type on assignment. A view
   * with the right id but a different class therefore fails with ClassCastException, not with the
   * missing-view message.
   */
  @NonNull
  public static ActivityCleanserBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so the error can name the missing one.
    int id;
    // Any failed lookup breaks out of this block and skips the return, so control reaches the
    // error path only when a lookup returned null. The existing comment on id explains how that
    // error names the view.
    missingId: {
      id = R.id.seekBar;
      // findChildViewById searches below rootView and yields null when no view has the id. That
      // null ends binding before any later lookup runs.
      BidirectionalSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.actionText;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = R.id.bottomPanel;
      ConstraintLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.iconOne;
      ImageView iconOne = ViewBindings.findChildViewById(rootView, id);
      if (iconOne == null) {
        break missingId;
      }

      id = R.id.iconTwo;
      ImageView iconTwo = ViewBindings.findChildViewById(rootView, id);
      if (iconTwo == null) {
        break missingId;
      }

      id = R.id.iconThree;
      ImageView iconThree = ViewBindings.findChildViewById(rootView, id);
      if (iconThree == null) {
        break missingId;
      }

      id = R.id.iconFour;
      ImageView iconFour = ViewBindings.findChildViewById(rootView, id);
      if (iconFour == null) {
        break missingId;
      }

      id = R.id.iconFive;
      ImageView iconFive = ViewBindings.findChildViewById(rootView, id);
      if (iconFive == null) {
        break missingId;
      }

      id = R.id.iconSix;
      ImageView iconSix = ViewBindings.findChildViewById(rootView, id);
      if (iconSix == null) {
        break missingId;
      }

      id = R.id.iconSeven;
      ImageView iconSeven = ViewBindings.findChildViewById(rootView, id);
      if (iconSeven == null) {
        break missingId;
      }

      id = R.id.iconEight;
      ImageView iconEight = ViewBindings.findChildViewById(rootView, id);
      if (iconEight == null) {
        break missingId;
      }

      id = R.id.middlePanel;
      ConstraintLayout middlePanel = ViewBindings.findChildViewById(rootView, id);
      if (middlePanel == null) {
        break missingId;
      }

      id = R.id.topPanel;
      ConstraintLayout topPanel = ViewBindings.findChildViewById(rootView, id);
      if (topPanel == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.unlockView;
      EditUnlockView unlockView = ViewBindings.findChildViewById(rootView, id);
      if (unlockView == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      RelativeLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.themeIconOne;
      ThemedImageView themeIconOne = ViewBindings.findChildViewById(rootView, id);
      if (themeIconOne == null) {
        break missingId;
      }

      id = R.id.themeIconTwo;
      ThemedImageView themeIconTwo = ViewBindings.findChildViewById(rootView, id);
      if (themeIconTwo == null) {
        break missingId;
      }

      id = R.id.themeIconThree;
      ThemedImageView themeIconThree = ViewBindings.findChildViewById(rootView, id);
      if (themeIconThree == null) {
        break missingId;
      }

      id = R.id.themeIconFour;
      ThemedImageView themeIconFour = ViewBindings.findChildViewById(rootView, id);
      if (themeIconFour == null) {
        break missingId;
      }

      id = R.id.themeIconFive;
      ThemedImageView themeIconFive = ViewBindings.findChildViewById(rootView, id);
      if (themeIconFive == null) {
        break missingId;
      }

      // If both iconNine and textureView were absent, the message would name iconNine, because
      // this lookup comes earlier in the sequence.
      id = R.id.iconNine;
      ImageView iconNine = ViewBindings.findChildViewById(rootView, id);
      if (iconNine == null) {
        break missingId;
      }

      id = R.id.iconTen;
      ImageView iconTen = ViewBindings.findChildViewById(rootView, id);
      if (iconTen == null) {
        break missingId;
      }

      id = R.id.listLayout;
      LinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = R.id.iconEleven;
      ImageView iconEleven = ViewBindings.findChildViewById(rootView, id);
      if (iconEleven == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.overlayView;
      View overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.textureView;
      CleanserTextureView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      id = R.id.iconTwelve;
      ImageView iconTwelve = ViewBindings.findChildViewById(rootView, id);
      if (iconTwelve == null) {
        break missingId;
      }

      id = R.id.iconThirteen;
      ImageView iconThirteen = ViewBindings.findChildViewById(rootView, id);
      if (iconThirteen == null) {
        break missingId;
      }

      id = R.id.iconFourteen;
      ImageView iconFourteen = ViewBindings.findChildViewById(rootView, id);
      if (iconFourteen == null) {
        break missingId;
      }

      id = R.id.actionIcon;
      ImageView actionIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionIcon == null) {
        break missingId;
      }

      id = R.id.operateView;
      GLOperateView operateView = ViewBindings.findChildViewById(rootView, id);
      if (operateView == null) {
        break missingId;
      }

      // This is the last lookup, so past this check every public field holds a non-null view.
      id = R.id.underlineView;
      UnderlineView underlineView = ViewBindings.findChildViewById(rootView, id);
      if (underlineView == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup, so a root that holds all ids but is not a
      // RelativeLayout throws ClassCastException at this point. A missing id is always reported
      // before that cast.
      return new ActivityCleanserBinding((RelativeLayout) rootView, bottomPanel, middlePanel,
          textureView, contentLayout, iconOne, iconTwo, iconThree, iconFour, iconFive, iconSix,
          iconSeven, iconEight, iconNine, iconTen, iconEleven, iconTwelve, iconThirteen,
          iconFourteen, operateView, overlayView, listLayout, themeIconOne, themeIconTwo,
          themeIconThree, themeIconFour, themeIconFive, unlockView, seekBar, toolbarLayout, topPanel,
          actionText, titleText, underlineView, actionIcon);
    }
    // Runs only after a break, with id holding the failed lookup's id. getResourceName converts it
    // to a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, instead of returning null, means callers of bind and of both inflate methods
    // always receive a fully filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
