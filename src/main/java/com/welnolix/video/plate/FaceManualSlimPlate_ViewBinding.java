package com.welnolix.video.plate;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Wires FaceManualSlimPlate's view fields to views found under the given root, and clears them
 * again on unbind.
 */
public class FaceManualSlimPlate_ViewBinding implements Unbinder {
  private FaceManualSlimPlate target;

  @UiThread
  public FaceManualSlimPlate_ViewBinding(FaceManualSlimPlate target, View source) {
    this.target = target;

    // A required lookup throws if the id is absent or the view has the wrong type, so a layout
    // mismatch fails at bind time.
    target.multiFaceIv = Utils.findRequiredViewAsType(source, 2131362863, "field 'multiFaceIv'", ImageView.class);
    target.controlLayout = Utils.findRequiredViewAsType(source, 2131362516, "field 'controlLayout'", FrameLayout.class);
    // List order follows the order of the ids, so index i of circleViews always maps to the same
    // view.
    target.circleViews = Utils.listFilteringNull(Utils.findRequiredView(source, 2131362765, "field 'circleViews'"), Utils.findRequiredView(source, 2131362766, "field 'circleViews'"), Utils.findRequiredView(source, 2131362767, "field 'circleViews'"), Utils.findRequiredView(source, 2131362768, "field 'circleViews'"), Utils.findRequiredView(source, 2131362769, "field 'circleViews'"));
    target.touchCircleViews = Utils.listFilteringNull(Utils.findRequiredView(source, 2131363786, "field 'touchCircleViews'"), Utils.findRequiredView(source, 2131363787, "field 'touchCircleViews'"), Utils.findRequiredView(source, 2131363788, "field 'touchCircleViews'"), Utils.findRequiredView(source, 2131363789, "field 'touchCircleViews'"), Utils.findRequiredView(source, 2131362769, "field 'touchCircleViews'"));
  }

  @Override
  public void unbind() {
    FaceManualSlimPlate target = this.target;
    // A second unbind throws, so each binding may be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the plate's references to the views once unbound.
    target.multiFaceIv = null;
    target.controlLayout = null;
    target.circleViews = null;
    target.touchCircleViews = null;
  }
}
