/*
 * Binds the two views VideoSaveActivity needs, the save list and the ad container, and clears them
 * again on unbind. Both lookups are required, so a layout missing either id fails in the
 * constructor. unbind may be called once, and a second call throws.
 */
package com.welnolix.video.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;

public class VideoSaveActivity_ViewBinding implements Unbinder {
    private VideoSaveActivity target;

    @UiThread
    public VideoSaveActivity_ViewBinding(VideoSaveActivity target, View source) {
        this.target = target;
        target.rvSave = Utils.findRequiredViewAsType(source, R.id.rvSave, "field 'rvSave'", RecyclerView.class);
        target.rlAd = Utils.findRequiredViewAsType(source, R.id.rlAd, "field 'rlAd'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoSaveActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulled first so the guard above rejects any later call. After this rlAd is null, which
        // refreshAdVisibility treats as nothing to update.
        this.target = null;
        target.rvSave = null;
        target.rlAd = null;
    }
}
