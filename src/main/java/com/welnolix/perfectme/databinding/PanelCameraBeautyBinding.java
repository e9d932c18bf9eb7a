/*
 * Gives typed access to a camera panel with a ConstraintLayout root, holding a mode layout, a
 * beauty editor, a speed-tuned list and a reshape editor. The class has no inflate method, so
 * callers inflate the layout themselves and pass the root to bind. bind resolves the four children
 * in order and keeps them in final fields.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.camera.view.CameraBeautyEditView;
import com.welnolix.perfectme.camera.view.CameraFaceEditView;
import com.welnolix.photo.view.SpeedRecyclerView;

public final class PanelCameraBeautyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View modeLayout;

  @NonNull
  public final CameraBeautyEditView beautyEditView;

  @NonNull
  public final SpeedRecyclerView speedList;

  @NonNull
  public final CameraFaceEditView reshapeEditView;

  private PanelCameraBeautyBinding(@NonNull ConstraintLayout rootView,
      @NonNull View modeLayout, @NonNull CameraBeautyEditView beautyEditView,
      @NonNull SpeedRecyclerView speedList, @NonNull CameraFaceEditView reshapeEditView) {
    this.rootView = rootView;
    this.modeLayout = modeLayout;
    this.beautyEditView = beautyEditView;
    this.speedList = speedList;
    this.reshapeEditView = reshapeEditView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelCameraBeautyBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // Three of the four identifiers are consecutive, yet each is checked on its own. Because id is
    // updated before each lookup, the throw below names whichever child failed first.
    missingId: {
      id = 2131362032;
      View modeLayout = ViewBindings.findChildViewById(rootView, id);
      if (modeLayout == null) {
        break missingId;
      }

      id = 2131362198;
      CameraBeautyEditView beautyEditView = ViewBindings.findChildViewById(rootView, id);
      if (beautyEditView == null) {
        break missingId;
      }

      id = 2131362199;
      SpeedRecyclerView speedList = ViewBindings.findChildViewById(rootView, id);
      if (speedList == null) {
        break missingId;
      }

      id = 2131362200;
      CameraFaceEditView reshapeEditView = ViewBindings.findChildViewById(rootView, id);
      if (reshapeEditView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all four lookups succeed.
      return new PanelCameraBeautyBinding((ConstraintLayout) rootView, modeLayout, beautyEditView,
          speedList, reshapeEditView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
