/*
 * Holds the views of a ConstraintLayout panel with one BidirectionalSeekBar, four ImageViews, a
 * divider View and a TextView label. bind casts the root into container, then looks up the seek
 * bar and the other six children by id in order. It throws a NullPointerException naming the first
 * id it cannot resolve. On success the private constructor stores every view in a final field, so
 * none is null.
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

public final class PanelVideoSplFuncBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, because bind fills it by casting the root rather than by a lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final BidirectionalSeekBar seekBar;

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
  public final TextView label;

  private PanelVideoSplFuncBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull BidirectionalSeekBar seekBar,
      @NonNull ImageView iconOne, @NonNull ImageView iconTwo, @NonNull ImageView iconThree,
      @NonNull ImageView iconFour, @NonNull View divider, @NonNull TextView label) {
    this.rootView = rootView;
    this.container = container;
    this.seekBar = seekBar;
    this.iconOne = iconOne;
    this.iconTwo = iconTwo;
    this.iconThree = iconThree;
    this.iconFour = iconFour;
    this.divider = divider;
    this.label = label;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelVideoSplFuncBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast before the lookups, so a root of the wrong type fails with ClassCastException first.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // id is reassigned before every lookup, so after a failed lookup it still holds that view's
      // id for the message.
      id = 2131363501;
      BidirectionalSeekBar seekBar = ViewBindings.findChildViewById(rootView, 2131363501);
      if (seekBar == null) {
        break missingId;
      }

      id = 2131363605;
      ImageView iconOne = ViewBindings.findChildViewById(rootView, 2131363605);
      if (iconOne == null) {
        break missingId;
      }

      id = 2131363606;
      ImageView iconTwo = ViewBindings.findChildViewById(rootView, 2131363606);
      if (iconTwo == null) {
        break missingId;
      }

      id = 2131363607;
      ImageView iconThree = ViewBindings.findChildViewById(rootView, 2131363607);
      if (iconThree == null) {
        break missingId;
      }

      id = 2131363608;
      ImageView iconFour = ViewBindings.findChildViewById(rootView, 2131363608);
      if (iconFour == null) {
        break missingId;
      }

      id = 2131363609;
      View divider = ViewBindings.findChildViewById(rootView, 2131363609);
      if (divider == null) {
        break missingId;
      }

      id = 2131363610;
      TextView label = ViewBindings.findChildViewById(rootView, 2131363610);
      if (label == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed.
      return new PanelVideoSplFuncBinding((ConstraintLayout) rootView, container, seekBar, iconOne,
          iconTwo, iconThree, iconFour, divider, label);
    }
    // For example, if label is the only missing view, id holds the value set just before its
    // lookup, and that resource name goes into the thrown message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
