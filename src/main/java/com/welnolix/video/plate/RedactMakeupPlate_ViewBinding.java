/*
 * Attaches eleven views of a RedactMakeupPlate's layout to its fields, then releases them on
 * unbind. These are a seek bar, an ImageView, three RecyclerViews, a FrameLayout, two TextViews
 * and three untyped Views. Binding happens once in the constructor, on the UI thread. Unbind nulls
 * the same eleven fields and throws if it runs a second time.
 */
package com.welnolix.video.plate;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;

public class RedactMakeupPlate_ViewBinding implements Unbinder {
    private RedactMakeupPlate target;

    @UiThread
    public RedactMakeupPlate_ViewBinding(RedactMakeupPlate target, View source) {
        this.target = target;
        // Typed lookups throw IllegalStateException, with the field named in the message, if the
        // id is absent or the view is of another class. Each lookup stands alone, so none of them
        // depends on an earlier one.
        target.adjustSb = Utils.findRequiredViewAsType(source, R.id.adjust_sb, "field 'adjustSb'", BidirectionalSeekBar.class);
        target.multiFaceIv = Utils.findRequiredViewAsType(source, R.id.multi_face_iv, "field 'multiFaceIv'", ImageView.class);
        target.rvMakeup = Utils.findRequiredViewAsType(source, R.id.rv_makeup, "field 'rvMakeup'", RecyclerView.class);
        target.rvGroups = Utils.findRequiredViewAsType(source, R.id.rv_groups, "field 'rvGroups'", RecyclerView.class);
        target.controlLayout = Utils.findRequiredViewAsType(source, R.id.fl_control, "field 'controlLayout'", FrameLayout.class);
        target.rvPartGroup = Utils.findRequiredViewAsType(source, R.id.rv_part_group, "field 'rvPartGroup'", RecyclerView.class);
        // title, lipsPanel and tvCollectEmpty are fetched untyped, so they fail only when their id
        // is missing.
        target.title = Utils.findRequiredView(source, R.id.title, "field 'title'");
        target.lipsPanel = Utils.findRequiredView(source, R.id.rl_lips, "field 'lipsPanel'");
        target.tvLipsMat = Utils.findRequiredViewAsType(source, R.id.tv_lips_mat, "field 'tvLipsMat'", TextView.class);
        target.tvLipsColor = Utils.findRequiredViewAsType(source, R.id.tv_lips_color, "field 'tvLipsColor'", TextView.class);
        target.tvCollectEmpty = Utils.findRequiredView(source, R.id.tv_collect_empty, "field 'tvCollectEmpty'");
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        RedactMakeupPlate target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so that a repeated unbind reaches the null check and throws.
        this.target = null;
        target.adjustSb = null;
        target.multiFaceIv = null;
        target.rvMakeup = null;
        target.rvGroups = null;
        target.controlLayout = null;
        target.rvPartGroup = null;
        target.title = null;
        target.lipsPanel = null;
        target.tvLipsMat = null;
        target.tvLipsColor = null;
        target.tvCollectEmpty = null;
    }
}
