/*
 * Wires the single cancel view of a RestorePurchaseDialog to its clickCancel method through a
 * debounced listener. unbind removes that listener and may run only once.
 */
package com.welnolix.perfectme.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;

public class RestorePurchaseDialog_ViewBinding implements Unbinder {

    @UiThread
    public RestorePurchaseDialog_ViewBinding(final RestorePurchaseDialog target, View source) {
        this.target = target;

        // The lookup is required, so ButterKnife throws if source has no tv_cancel view.
        cancelView = Utils.findRequiredView(source, R.id.tv_cancel, "method 'clickCancel'");
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCancel();
            }
        });
    }

    /**
     * Clearing target first makes a second call throw. Then the cancel listener is detached so the
     * view stops referencing the dialog.
     */
    @Override
    @CallSuper
    public void unbind() {
        RestorePurchaseDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        cancelView.setOnClickListener(null);
        cancelView = null;
    }

    private RestorePurchaseDialog target;

    private View cancelView;
}
