/*
 * Binds the five view fields of RedactTuningPlate: a control frame, two recycler lists and two
 * seek bars. It clears them all on unbind. A missing id or an unexpected view class makes the
 * constructor throw, and calling unbind twice throws IllegalStateException.
 */
package com.welnolix.video.plate;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.photo.view.SpeedRecyclerView;

public class RedactTuningPlate_ViewBinding implements Unbinder {
  private RedactTuningPlate target;

  @UiThread
  public RedactTuningPlate_ViewBinding(RedactTuningPlate target, View source) {
    this.target = target;

    target.controlLayout = Utils.findRequiredViewAsType(source, R.id.control_layout, "field 'controlLayout'", FrameLayout.class);
    // The two lists are told apart only by their ids, menusRv and group_rec.
    target.menusRv = Utils.findRequiredViewAsType(source, R.id.menusRv, "field 'menusRv'", SpeedRecyclerView.class);
    target.groupRec = Utils.findRequiredViewAsType(source, R.id.group_rec, "field 'groupRec'", SpeedRecyclerView.class);
    // Both seek bars are BidirectionalSeekBar instances; the unidirectional one differs only by
    // its id.
    target.bidirectionalSb = Utils.findRequiredViewAsType(source, R.id.bidirectional_sb, "field 'bidirectionalSb'", BidirectionalSeekBar.class);
    target.unidirectionalSb = Utils.findRequiredViewAsType(source, R.id.unidirectional_sb, "field 'unidirectionalSb'", BidirectionalSeekBar.class);
  }

  @Override
  public void unbind() {
    RedactTuningPlate target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.controlLayout = null;
    target.menusRv = null;
    target.groupRec = null;
    target.bidirectionalSb = null;
    target.unidirectionalSb = null;
  }
}
