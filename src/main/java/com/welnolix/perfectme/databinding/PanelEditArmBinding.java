/*
 * Binds an arm editing panel: four image buttons, a bidirectional seek bar with its container and
 * number text, and an action list, all under a ConstraintLayout root that doubles as panelLayout.
 * bind resolves seven children, casts the root, then resolves the list. It passes the root twice,
 * so getRoot and panelLayout return one object. Callers inflate the layout themselves, since the
 * class offers only bind.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.BidirectionalSeekBar;

public final class PanelEditArmBinding implements ViewBinding {
  /**
   * Returned by getRoot; set to the cast root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnArm;

  @NonNull
  public final ImageView btnFix;

  @NonNull
  public final ImageView btnReset;

  @NonNull
  public final ImageView btnShrink;

  @NonNull
  public final BidirectionalSeekBar seekBar;

  /**
   * Held as a plain View; only its presence is verified.
   */
  @NonNull
  public final View seekBarContainer;

  @NonNull
  public final TextView seekNumberTv;

  /**
   * The same reference as rootView.
   */
  @NonNull
  public final ConstraintLayout panelLayout;

  @NonNull
  public final RecyclerView actionList;

  private PanelEditArmBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnArm, @NonNull ImageView btnFix, @NonNull ImageView btnReset,
      @NonNull ImageView btnShrink, @NonNull BidirectionalSeekBar seekBar,
      @NonNull View seekBarContainer, @NonNull TextView seekNumberTv,
      @NonNull ConstraintLayout panelLayout, @NonNull RecyclerView actionList) {
    this.rootView = rootView;
    this.btnArm = btnArm;
    this.btnFix = btnFix;
    this.btnReset = btnReset;
    this.btnShrink = btnShrink;
    this.seekBar = seekBar;
    this.seekBarContainer = seekBarContainer;
    this.seekNumberTv = seekNumberTv;
    this.panelLayout = panelLayout;
    this.actionList = actionList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelEditArmBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // The seven identifiers for the buttons, seek bar, container and number text are consecutive
    // and checked in that order. If btnReset is absent, checking stops after two successes and the
    // message names the third identifier's resource.
    missingId: {
      id = 2131361958;
      ImageView btnArm = ViewBindings.findChildViewById(rootView, id);
      if (btnArm == null) {
        break missingId;
      }

      id = 2131361959;
      ImageView btnFix = ViewBindings.findChildViewById(rootView, id);
      if (btnFix == null) {
        break missingId;
      }

      id = 2131361960;
      ImageView btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = 2131361961;
      ImageView btnShrink = ViewBindings.findChildViewById(rootView, id);
      if (btnShrink == null) {
        break missingId;
      }

      id = 2131361962;
      BidirectionalSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = 2131361963;
      View seekBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (seekBarContainer == null) {
        break missingId;
      }

      id = 2131361964;
      TextView seekNumberTv = ViewBindings.findChildViewById(rootView, id);
      if (seekNumberTv == null) {
        break missingId;
      }

      // The root layout itself also serves as the panel layout.
      ConstraintLayout panelLayout = (ConstraintLayout) rootView;

      // Reached only after the root cast succeeds. A root of another type passes the first seven
      // checks, then fails with ClassCastException before this lookup rather than with the
      // missing-view error.
      id = 2131363395;
      RecyclerView actionList = ViewBindings.findChildViewById(rootView, id);
      if (actionList == null) {
        break missingId;
      }

      // panelLayout fills both the root parameter and the panelLayout parameter.
      return new PanelEditArmBinding(panelLayout, btnArm, btnFix, btnReset, btnShrink, seekBar,
          seekBarContainer, seekNumberTv, panelLayout, actionList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
