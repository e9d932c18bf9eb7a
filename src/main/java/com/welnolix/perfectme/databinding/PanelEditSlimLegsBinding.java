/*
 * Holds typed references to the views of a slim-legs editing panel laid out in a ConstraintLayout.
 * The static bind method looks up each required child by id in a fixed order and stops at the
 * first one it does not find. It then throws with that view's resource name instead of returning a
 * partly filled binding. On success all references go to the private constructor, so every public
 * field is set once and is never null afterwards. The container field and the value from getRoot
 * are the same object as the view given to bind.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.photo.view.SpeedRecyclerView;

public final class PanelEditSlimLegsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout panel;

  /**
   * Not looked up by id: bind casts the root itself into this field, so it always equals rootView.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final SpeedRecyclerView primaryList;

  @NonNull
  public final SpeedRecyclerView secondaryList;

  @NonNull
  public final BidirectionalSeekBar seekBarOne;

  @NonNull
  public final BidirectionalSeekBar seekBarTwo;

  @NonNull
  public final BidirectionalSeekBar seekBarThree;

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
  public final TextView labelOne;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final TextView labelTwo;

  @NonNull
  public final TextView labelThree;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private PanelEditSlimLegsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout panel, @NonNull ConstraintLayout container,
      @NonNull SpeedRecyclerView primaryList, @NonNull SpeedRecyclerView secondaryList,
      @NonNull BidirectionalSeekBar seekBarOne, @NonNull BidirectionalSeekBar seekBarTwo,
      @NonNull BidirectionalSeekBar seekBarThree, @NonNull ImageView iconOne,
      @NonNull ImageView iconTwo, @NonNull ImageView iconThree, @NonNull ImageView iconFour,
      @NonNull View divider, @NonNull TextView labelOne, @NonNull Barrier barrier,
      @NonNull TextView labelTwo, @NonNull TextView labelThree) {
    this.rootView = rootView;
    this.panel = panel;
    this.container = container;
    this.primaryList = primaryList;
    this.secondaryList = secondaryList;
    this.seekBarOne = seekBarOne;
    this.seekBarTwo = seekBarTwo;
    this.seekBarThree = seekBarThree;
    this.iconOne = iconOne;
    this.iconTwo = iconTwo;
    this.iconThree = iconThree;
    this.iconFour = iconFour;
    this.divider = divider;
    this.labelOne = labelOne;
    this.barrier = barrier;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelEditSlimLegsBinding bind(@NonNull View rootView) {
    // Set just before each lookup, so when the labeled block is left early it holds the id of the
    // view that was not found.
    int id;
    // Each missing view breaks out of this block to the throw below, so only a complete set of
    // views reaches the return.
    missingId: {
      id = 2131362283;
      // findChildViewById searches the children of the root, so the root view's own id is never
      // matched here.
      ConstraintLayout panel = ViewBindings.findChildViewById(rootView, 2131362283);
      if (panel == null) {
        break missingId;
      }

      // Done after the panel lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException here only once panel has been found; if panel is missing, the
      // NullPointerException below is thrown instead.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = 2131363458;
      SpeedRecyclerView primaryList = ViewBindings.findChildViewById(rootView, 2131363458);
      if (primaryList == null) {
        break missingId;
      }

      id = 2131363459;
      SpeedRecyclerView secondaryList = ViewBindings.findChildViewById(rootView, 2131363459);
      if (secondaryList == null) {
        break missingId;
      }

      id = 2131363498;
      BidirectionalSeekBar seekBarOne = ViewBindings.findChildViewById(rootView, 2131363498);
      if (seekBarOne == null) {
        break missingId;
      }

      id = 2131363499;
      BidirectionalSeekBar seekBarTwo = ViewBindings.findChildViewById(rootView, 2131363499);
      if (seekBarTwo == null) {
        break missingId;
      }

      id = 2131363500;
      BidirectionalSeekBar seekBarThree = ViewBindings.findChildViewById(rootView, 2131363500);
      if (seekBarThree == null) {
        break missingId;
      }

      id = 2131363591;
      ImageView iconOne = ViewBindings.findChildViewById(rootView, 2131363591);
      if (iconOne == null) {
        break missingId;
      }

      id = 2131363592;
      ImageView iconTwo = ViewBindings.findChildViewById(rootView, 2131363592);
      if (iconTwo == null) {
        break missingId;
      }

      id = 2131363593;
      ImageView iconThree = ViewBindings.findChildViewById(rootView, 2131363593);
      if (iconThree == null) {
        break missingId;
      }

      id = 2131363594;
      ImageView iconFour = ViewBindings.findChildViewById(rootView, 2131363594);
      if (iconFour == null) {
        break missingId;
      }

      id = 2131363595;
      View divider = ViewBindings.findChildViewById(rootView, 2131363595);
      if (divider == null) {
        break missingId;
      }

      id = 2131363596;
      TextView labelOne = ViewBindings.findChildViewById(rootView, 2131363596);
      if (labelOne == null) {
        break missingId;
      }

      id = 2131363823;
      Barrier barrier = ViewBindings.findChildViewById(rootView, 2131363823);
      if (barrier == null) {
        break missingId;
      }

      id = 2131364008;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, 2131364008);
      if (labelTwo == null) {
        break missingId;
      }

      id = 2131364015;
      TextView labelThree = ViewBindings.findChildViewById(rootView, 2131364015);
      if (labelThree == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView field, and it is the same object already
      // held in container.
      return new PanelEditSlimLegsBinding((ConstraintLayout) rootView, panel, container,
          primaryList, secondaryList, seekBarOne, seekBarTwo, seekBarThree, iconOne, iconTwo,
          iconThree, iconFour, divider, labelOne, barrier, labelTwo, labelThree);
    }
    // Turns the numeric id into its resource name for the message. For example, if secondaryList
    // is the first view missing, id holds the value assigned just before the secondaryList lookup,
    // so that view's name is reported even if later views are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
