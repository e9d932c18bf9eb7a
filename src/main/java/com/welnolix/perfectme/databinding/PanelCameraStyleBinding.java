/*
 * Binds a camera style panel with a ConstraintLayout root, holding a divider, two speed-tuned
 * lists and a title text. bind takes an inflated root and resolves the four children in order. It
 * throws at the first one that is absent; otherwise it wraps them in a binding whose final fields
 * never change.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.photo.view.SpeedRecyclerView;

public final class PanelCameraStyleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up under the same identifier as PanelCameraFilterBinding's secondDivider, so both
   * layouts need a view with that id for bind to succeed.
   */
  @NonNull
  public final View secondDivider;

  @NonNull
  public final SpeedRecyclerView par1List;

  @NonNull
  public final SpeedRecyclerView styleList;

  @NonNull
  public final TextView titleText;

  private PanelCameraStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull View secondDivider, @NonNull SpeedRecyclerView par1List,
      @NonNull SpeedRecyclerView styleList, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.secondDivider = secondDivider;
    this.par1List = par1List;
    this.styleList = styleList;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelCameraStyleBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // secondDivider is checked first here, so a layout missing several children reports the
    // divider before either list.
    missingId: {
      id = 2131363602;
      View secondDivider = ViewBindings.findChildViewById(rootView, id);
      if (secondDivider == null) {
        break missingId;
      }

      id = 2131363680;
      SpeedRecyclerView par1List = ViewBindings.findChildViewById(rootView, id);
      if (par1List == null) {
        break missingId;
      }

      id = 2131363681;
      SpeedRecyclerView styleList = ViewBindings.findChildViewById(rootView, id);
      if (styleList == null) {
        break missingId;
      }

      id = 2131364019;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The ConstraintLayout cast follows every lookup.
      return new PanelCameraStyleBinding((ConstraintLayout) rootView, secondDivider, par1List,
          styleList, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
