/*
 * Holds typed references to the views of a manual face beauty panel with a ConstraintLayout root.
 * The views include two EraserOrPaintView instances, two FaceTabView tabs, three
 * BidirectionalSeekBar controls and a ConstraintLayout Group. bind casts the root into container
 * first, then resolves each child id in a fixed order and leaves a labeled block at the first
 * lookup that returns null. The code after that block turns the last assigned id into a resource
 * name and throws, so callers get either a binding with every field non-null or an exception.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.video.view.EraserOrPaintView;
import com.welnolix.video.view.FaceTabView;

public final class PanelManualBeautyFaceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled by casting the root rather than by a lookup, so it is the same object that getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final EraserOrPaintView maskViewOne;

  @NonNull
  public final EraserOrPaintView maskViewTwo;

  /**
   * A ConstraintLayout Group, which changes the visibility of the views it references together.
   */
  @NonNull
  public final Group group;

  @NonNull
  public final ImageView iconOne;

  @NonNull
  public final ImageView iconTwo;

  @NonNull
  public final ImageView iconThree;

  @NonNull
  public final ImageView iconFour;

  @NonNull
  public final View divider;

  @NonNull
  public final FaceTabView faceTabOne;

  @NonNull
  public final FaceTabView faceTabTwo;

  @NonNull
  public final View secondDivider;

  @NonNull
  public final BidirectionalSeekBar seekBarOne;

  @NonNull
  public final ImageView iconFive;

  @NonNull
  public final BidirectionalSeekBar seekBarTwo;

  @NonNull
  public final BidirectionalSeekBar seekBarThree;

  @NonNull
  public final ImageView iconSix;

  /**
   * Private, so bind is the only path that creates an instance, and bind passes each view only
   * after a null check.
   */
  private PanelManualBeautyFaceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull EraserOrPaintView maskViewOne,
      @NonNull EraserOrPaintView maskViewTwo, @NonNull Group group, @NonNull ImageView iconOne,
      @NonNull ImageView iconTwo, @NonNull ImageView iconThree, @NonNull ImageView iconFour,
      @NonNull View divider, @NonNull FaceTabView faceTabOne, @NonNull FaceTabView faceTabTwo,
      @NonNull View secondDivider, @NonNull BidirectionalSeekBar seekBarOne,
      @NonNull ImageView iconFive, @NonNull BidirectionalSeekBar seekBarTwo,
      @NonNull BidirectionalSeekBar seekBarThree, @NonNull ImageView iconSix) {
    this.rootView = rootView;
    this.container = container;
    this.maskViewOne = maskViewOne;
    this.maskViewTwo = maskViewTwo;
    this.group = group;
    this.iconOne = iconOne;
    this.iconTwo = iconTwo;
    this.iconThree = iconThree;
    this.iconFour = iconFour;
    this.divider = divider;
    this.faceTabOne = faceTabOne;
    this.faceTabTwo = faceTabTwo;
    this.secondDivider = secondDivider;
    this.seekBarOne = seekBarOne;
    this.iconFive = iconFive;
    this.seekBarTwo = seekBarTwo;
    this.seekBarThree = seekBarThree;
    this.iconSix = iconSix;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelManualBeautyFaceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException before any id is checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // Each id is assigned before its lookup so that, when the lookup fails, the throw after the
      // block reports this exact view.
      id = 2131363106;
      // findChildViewById searches the root's descendants. The declared type comes from the
      // assignment, so a view of another class at this id fails with a ClassCastException.
      EraserOrPaintView maskViewOne = ViewBindings.findChildViewById(rootView, 2131363106);
      if (maskViewOne == null) {
        break missingId;
      }

      id = 2131363107;
      EraserOrPaintView maskViewTwo = ViewBindings.findChildViewById(rootView, 2131363107);
      if (maskViewTwo == null) {
        break missingId;
      }

      id = 2131363108;
      // The Group is looked up like any other child, so a layout without it makes bind throw even
      // though it is only a helper.
      Group group = ViewBindings.findChildViewById(rootView, 2131363108);
      if (group == null) {
        break missingId;
      }

      id = 2131363148;
      ImageView iconOne = ViewBindings.findChildViewById(rootView, 2131363148);
      if (iconOne == null) {
        break missingId;
      }

      id = 2131363149;
      ImageView iconTwo = ViewBindings.findChildViewById(rootView, 2131363149);
      if (iconTwo == null) {
        break missingId;
      }

      id = 2131363150;
      ImageView iconThree = ViewBindings.findChildViewById(rootView, 2131363150);
      if (iconThree == null) {
        break missingId;
      }

      id = 2131363151;
      ImageView iconFour = ViewBindings.findChildViewById(rootView, 2131363151);
      if (iconFour == null) {
        break missingId;
      }

      id = 2131363152;
      View divider = ViewBindings.findChildViewById(rootView, 2131363152);
      if (divider == null) {
        break missingId;
      }

      id = 2131363153;
      FaceTabView faceTabOne = ViewBindings.findChildViewById(rootView, 2131363153);
      if (faceTabOne == null) {
        break missingId;
      }

      id = 2131363154;
      FaceTabView faceTabTwo = ViewBindings.findChildViewById(rootView, 2131363154);
      if (faceTabTwo == null) {
        break missingId;
      }

      id = 2131363155;
      View secondDivider = ViewBindings.findChildViewById(rootView, 2131363155);
      if (secondDivider == null) {
        break missingId;
      }

      id = 2131363215;
      BidirectionalSeekBar seekBarOne = ViewBindings.findChildViewById(rootView, 2131363215);
      if (seekBarOne == null) {
        break missingId;
      }

      id = 2131363216;
      ImageView iconFive = ViewBindings.findChildViewById(rootView, 2131363216);
      if (iconFive == null) {
        break missingId;
      }

      id = 2131363492;
      BidirectionalSeekBar seekBarTwo = ViewBindings.findChildViewById(rootView, 2131363492);
      if (seekBarTwo == null) {
        break missingId;
      }

      id = 2131363581;
      BidirectionalSeekBar seekBarThree = ViewBindings.findChildViewById(rootView, 2131363581);
      if (seekBarThree == null) {
        break missingId;
      }

      id = 2131363582;
      ImageView iconSix = ViewBindings.findChildViewById(rootView, 2131363582);
      if (iconSix == null) {
        break missingId;
      }

      // The root is cast again for the rootView field, and it is the same object held in
      // container.
      return new PanelManualBeautyFaceBinding((ConstraintLayout) rootView, container, maskViewOne,
          maskViewTwo, group, iconOne, iconTwo, iconThree, iconFour, divider, faceTabOne,
          faceTabTwo, secondDivider, seekBarOne, iconFive, seekBarTwo, seekBarThree, iconSix);
    }
    // For example, if both maskViewOne and iconSix are missing, the block is left at the first
    // failure, so only the maskViewOne id is named in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
