/*
 * Connects a FaceManualSlimPlate's view fields to views found by id under a source view, and later
 * nulls them through unbind. The constructor must run before unbind, and a second unbind fails
 * because the stored target has been cleared.
 */
package com.welnolix.video.plate;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.welnolix.perfectme.R;

public class FaceManualSlimPlate_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can reach the fields; it is null after unbind.
   */
  private FaceManualSlimPlate target;

  @UiThread
  public FaceManualSlimPlate_ViewBinding(FaceManualSlimPlate target, View source) {
    this.target = target;

    target.multiFaceIv = Utils.findRequiredViewAsType(source, R.id.img_save, "field 'multiFaceIv'", ImageView.class);
    target.controlLayout = Utils.findRequiredViewAsType(source, R.id.face_container, "field 'controlLayout'", FrameLayout.class);
    // Each lookup throws if its id is absent, so this list always holds five views, with the mask
    // view last.
    target.circleViews = Utils.listFilteringNull(Utils.findRequiredView(source, R.id.circle_views, "field 'circleViews'"), Utils.findRequiredView(source, R.id.circle_views_2, "field 'circleViews'"), Utils.findRequiredView(source, R.id.circle_views_3, "field 'circleViews'"), Utils.findRequiredView(source, R.id.circle_views_4, "field 'circleViews'"), Utils.findRequiredView(source, R.id.mask, "field 'circleViews'"));
    // The same mask view also ends this list, so both lists share that element.
    target.touchCircleViews = Utils.listFilteringNull(Utils.findRequiredView(source, R.id.touch_circle_views, "field 'touchCircleViews'"), Utils.findRequiredView(source, R.id.touch_circle_views_2, "field 'touchCircleViews'"), Utils.findRequiredView(source, R.id.touch_circle_views_3, "field 'touchCircleViews'"), Utils.findRequiredView(source, R.id.touch_circle_views_4, "field 'touchCircleViews'"), Utils.findRequiredView(source, R.id.mask, "field 'touchCircleViews'"));
  }

  @Override
  public void unbind() {
    FaceManualSlimPlate target = this.target;
    // A second call finds the target already nulled and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.multiFaceIv = null;
    target.controlLayout = null;
    target.circleViews = null;
    target.touchCircleViews = null;
  }
}
