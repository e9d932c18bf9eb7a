/*
 * Binds the ratio list RecyclerView from the inflated source view into the panel's field, and
 * clears it on unbind. unbind nulls its target first, so a second call throws
 * IllegalStateException.
 */
package com.welnolix.perfectme.camera.panel;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.photo.view.SpeedRecyclerView;

public class CameraRatioPanel_ViewBinding implements Unbinder {
    private CameraRatioPanel target;

    @UiThread
    public CameraRatioPanel_ViewBinding(CameraRatioPanel target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is absent or the view is not a
        // SpeedRecyclerView.
        target.ratioMenusRv = Utils.findRequiredViewAsType(source, R.id.ratio_menus_rv, "field 'ratioMenusRv'", SpeedRecyclerView.class);
    }

    @Override
    public void unbind() {
        CameraRatioPanel target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ratioMenusRv = null;
    }
}
