/*
 * Binds a ConstraintLayout panel with two speed-tuned lists, a divider view and a title text.
 * Callers pass an inflated root to bind, which looks up the four children in order. It throws on
 * the first one that is absent; otherwise it stores them in final fields, exposed through getRoot
 * and the public members.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.photo.view.SpeedRecyclerView;

public final class PanelCameraEffectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SpeedRecyclerView effectList;

  @NonNull
  public final SpeedRecyclerView par1List;

  /**
   * Kept as a plain View; only its presence is checked, not a more specific type.
   */
  @NonNull
  public final View secondDivider;

  @NonNull
  public final TextView titleText;

  private PanelCameraEffectBinding(@NonNull ConstraintLayout rootView,
      @NonNull SpeedRecyclerView effectList, @NonNull SpeedRecyclerView par1List,
      @NonNull View secondDivider, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.effectList = effectList;
    this.par1List = par1List;
    this.secondDivider = secondDivider;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelCameraEffectBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // id is assigned before every lookup so the exception after the block can name the missing
    // child. If effectList and par1List are present but secondDivider is absent, the message names
    // the third identifier's resource.
    missingId: {
      id = 2131362203;
      SpeedRecyclerView effectList = ViewBindings.findChildViewById(rootView, id);
      if (effectList == null) {
        break missingId;
      }

      id = 2131362204;
      SpeedRecyclerView par1List = ViewBindings.findChildViewById(rootView, id);
      if (par1List == null) {
        break missingId;
      }

      id = 2131362439;
      View secondDivider = ViewBindings.findChildViewById(rootView, id);
      if (secondDivider == null) {
        break missingId;
      }

      id = 2131363891;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new PanelCameraEffectBinding((ConstraintLayout) rootView, effectList, par1List,
          secondDivider, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
