/*
 * Binds a ConstraintLayout filter panel made of two speed-tuned lists, a divider and a title text.
 * bind is the only entry point: it takes an already inflated root and resolves the four children
 * in a fixed order. It then builds the binding, or throws NullPointerException naming the first
 * child it could not find.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.photo.view.SpeedRecyclerView;

public final class PanelCameraFilterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SpeedRecyclerView filterList;

  @NonNull
  public final SpeedRecyclerView para1List;

  /**
   * Looked up under the same identifier that PanelCameraStyleBinding uses for its own
   * secondDivider.
   */
  @NonNull
  public final View secondDivider;

  @NonNull
  public final TextView titleText;

  private PanelCameraFilterBinding(@NonNull ConstraintLayout rootView,
      @NonNull SpeedRecyclerView filterList, @NonNull SpeedRecyclerView para1List,
      @NonNull View secondDivider, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.filterList = filterList;
    this.para1List = para1List;
    this.secondDivider = secondDivider;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelCameraFilterBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // Order matters only for the error. If filterList is found and para1List is not, id holds the
    // second identifier when the block is left, so the message names para1List's resource and
    // never filterList's.
    missingId: {
      id = 2131362502;
      SpeedRecyclerView filterList = ViewBindings.findChildViewById(rootView, id);
      if (filterList == null) {
        break missingId;
      }

      id = 2131362504;
      SpeedRecyclerView para1List = ViewBindings.findChildViewById(rootView, id);
      if (para1List == null) {
        break missingId;
      }

      id = 2131363602;
      View secondDivider = ViewBindings.findChildViewById(rootView, id);
      if (secondDivider == null) {
        break missingId;
      }

      id = 2131363906;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast only once all four children exist.
      return new PanelCameraFilterBinding((ConstraintLayout) rootView, filterList, para1List,
          secondDivider, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
