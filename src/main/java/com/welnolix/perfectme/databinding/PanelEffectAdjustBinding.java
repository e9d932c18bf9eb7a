/*
 * Binds a ConstraintLayout panel that holds a BidirectionalSeekBar and a RecyclerView. bind looks
 * up the seek bar first and then the list. If either is absent it throws a NullPointerException
 * naming the first missing id; otherwise it builds the binding with the root cast to
 * ConstraintLayout.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.BidirectionalSeekBar;

public final class PanelEffectAdjustBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BidirectionalSeekBar seekBar;

  @NonNull
  public final RecyclerView list;

  private PanelEffectAdjustBinding(@NonNull ConstraintLayout rootView,
      @NonNull BidirectionalSeekBar seekBar, @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.seekBar = seekBar;
    this.list = list;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelEffectAdjustBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this block early skips the return, so the throw below runs with id still set to the
    // view that was not found.
    missingId: {
      id = 2131362431;
      BidirectionalSeekBar seekBar = ViewBindings.findChildViewById(rootView, 2131362431);
      if (seekBar == null) {
        break missingId;
      }

      id = 2131362432;
      RecyclerView list = ViewBindings.findChildViewById(rootView, 2131362432);
      if (list == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a root of the wrong type fails here
      // with ClassCastException.
      return new PanelEffectAdjustBinding((ConstraintLayout) rootView, seekBar, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
