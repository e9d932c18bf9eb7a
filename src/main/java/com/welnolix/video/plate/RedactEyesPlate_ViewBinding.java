/*
 * Looks up four views by id under a source view and stores them in fields of a RedactEyesPlate,
 * then clears those fields when unbind is called. The constructor runs once, on the UI thread.
 * Unbind may be called only once, and afterwards the plate holds no reference to those views.
 */
package com.welnolix.video.plate;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.photo.view.SpeedRecyclerView;

public class RedactEyesPlate_ViewBinding implements Unbinder {
    /**
     * Plate being bound; it becomes null after the first unbind, which is how a repeated unbind is
     * detected.
     */
    private RedactEyesPlate target;

    @UiThread
    public RedactEyesPlate_ViewBinding(RedactEyesPlate target, View source) {
        this.target = target;
        // Throws IllegalStateException, naming the field, if control_bar is absent under source or
        // is not a SpeedRecyclerView.
        target.menusRv = Utils.findRequiredViewAsType(source, R.id.control_bar, "field 'menusRv'", SpeedRecyclerView.class);
        target.multiFaceIv = Utils.findRequiredViewAsType(source, R.id.multi_face_iv, "field 'multiFaceIv'", ImageView.class);
        target.segmentDeleteIv = Utils.findRequiredViewAsType(source, R.id.guideline_one, "field 'segmentDeleteIv'", ImageView.class);
        target.segmentAddIv = Utils.findRequiredViewAsType(source, R.id.divider_vertical_view, "field 'segmentAddIv'", ImageView.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        RedactEyesPlate target = this.target;
        // A second unbind finds null here and throws, so bindings cannot be released twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.menusRv = null;
        target.multiFaceIv = null;
        target.segmentDeleteIv = null;
        target.segmentAddIv = null;
    }
}
