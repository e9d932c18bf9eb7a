/*
 * Binds an editing panel with exit, reset, save and shrink buttons, a body sub-list, a seek bar
 * container with its number text, a main list and a bidirectional seek bar. All sit under a
 * ConstraintLayout root that is also exposed as panelLayout. bind finds seven children, casts the
 * root, then finds the last two, and passes the root twice when building the binding. There is no
 * inflate method, so callers supply an already inflated root.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.photo.view.SpeedRecyclerView;

public final class PanelEditMeldeVexBinding implements ViewBinding {
  /**
   * Returned by getRoot; the same object as panelLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnExit;

  @NonNull
  public final ImageView btnReset;

  @NonNull
  public final ImageView btnSave;

  @NonNull
  public final ImageView btnShrink;

  /**
   * Like mainList, typed as SpeedRecyclerView rather than a plain RecyclerView.
   */
  @NonNull
  public final SpeedRecyclerView bodySubList;

  @NonNull
  public final View seekBarContainer;

  @NonNull
  public final TextView seekNumberTv;

  @NonNull
  public final ConstraintLayout panelLayout;

  @NonNull
  public final SpeedRecyclerView mainList;

  /**
   * Found last, after mainList, so if both are missing the error names mainList.
   */
  @NonNull
  public final BidirectionalSeekBar seekBar;

  private PanelEditMeldeVexBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnExit, @NonNull ImageView btnReset, @NonNull ImageView btnSave,
      @NonNull ImageView btnShrink, @NonNull SpeedRecyclerView bodySubList,
      @NonNull View seekBarContainer, @NonNull TextView seekNumberTv,
      @NonNull ConstraintLayout panelLayout, @NonNull SpeedRecyclerView mainList,
      @NonNull BidirectionalSeekBar seekBar) {
    this.rootView = rootView;
    this.btnExit = btnExit;
    this.btnReset = btnReset;
    this.btnSave = btnSave;
    this.btnShrink = btnShrink;
    this.bodySubList = bodySubList;
    this.seekBarContainer = seekBarContainer;
    this.seekNumberTv = seekNumberTv;
    this.panelLayout = panelLayout;
    this.mainList = mainList;
    this.seekBar = seekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelEditMeldeVexBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // The first seven identifiers are consecutive, and each lookup assigns id first. If btnSave is
    // missing after btnExit and btnReset were found, the message names btnSave's resource, not the
    // earlier ones.
    missingId: {
      id = 2131361973;
      ImageView btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      id = 2131361974;
      ImageView btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = 2131361975;
      ImageView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = 2131361976;
      ImageView btnShrink = ViewBindings.findChildViewById(rootView, id);
      if (btnShrink == null) {
        break missingId;
      }

      id = 2131361977;
      SpeedRecyclerView bodySubList = ViewBindings.findChildViewById(rootView, id);
      if (bodySubList == null) {
        break missingId;
      }

      id = 2131361978;
      View seekBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (seekBarContainer == null) {
        break missingId;
      }

      id = 2131361979;
      TextView seekNumberTv = ViewBindings.findChildViewById(rootView, id);
      if (seekNumberTv == null) {
        break missingId;
      }

      // The root layout itself also serves as the panel layout.
      ConstraintLayout panelLayout = (ConstraintLayout) rootView;

      // The root cast just above runs before this lookup. A root of another type with all seven
      // earlier children present throws ClassCastException there rather than the missing-view
      // error.
      id = 2131363399;
      SpeedRecyclerView mainList = ViewBindings.findChildViewById(rootView, id);
      if (mainList == null) {
        break missingId;
      }

      id = 2131363477;
      BidirectionalSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      // panelLayout is both the root argument and the panelLayout argument, so the two fields
      // alias one view.
      return new PanelEditMeldeVexBinding(panelLayout, btnExit, btnReset, btnSave, btnShrink,
          bodySubList, seekBarContainer, seekNumberTv, panelLayout, mainList, seekBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
