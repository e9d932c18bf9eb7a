/*
 * Connects a StoryArtDialog to its layout. It finds the cancel and download views and gives each a
 * debounced listener that calls clickCancel or clickDownload. unbind detaches both listeners and
 * may run only once. The dialog has no bound fields, so only listeners are managed here.
 */
package com.welnolix.perfectme.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;

public class StoryArtDialog_ViewBinding implements Unbinder {

    @UiThread
    public StoryArtDialog_ViewBinding(final StoryArtDialog target, View source) {
        this.target = target;

        // Both lookups are required, so a layout missing tv_cancel or tv_download makes
        // ButterKnife throw here.
        cancelView = Utils.findRequiredView(source, R.id.tv_cancel, "method 'clickCancel'");
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCancel();
            }
        });
        downloadView = Utils.findRequiredView(source, R.id.tv_download, "method 'clickDownload'");
        // Debouncing ignores a repeat tap while one is still being handled, which keeps onConfirm
        // from firing twice from a double tap.
        downloadView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickDownload();
            }
        });
    }

    /**
     * Nulling target first makes a repeated call throw. Both listeners are then removed and the
     * view fields cleared.
     */
    @Override
    @CallSuper
    public void unbind() {
        StoryArtDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        cancelView.setOnClickListener(null);
        cancelView = null;
        downloadView.setOnClickListener(null);
        downloadView = null;
    }

    private StoryArtDialog target;

    private View cancelView;

    private View downloadView;
}
