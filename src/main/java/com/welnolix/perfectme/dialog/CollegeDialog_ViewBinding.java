/*
 * Wires a CollegeDialog to its layout for ButterKnife. The constructor looks up two required views
 * by ID and gives each a debounced listener that calls the matching dialog handler. It keeps those
 * views so unbind can detach the listeners and drop every reference.
 */
package com.welnolix.perfectme.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CollegeDialog_ViewBinding implements Unbinder {
    private CollegeDialog target;

    private View cancelView;
    private View editMyPhotoView;

    @UiThread
    public CollegeDialog_ViewBinding(CollegeDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if source lacks the ID; the quoted text only names the handler
        // in that error.
        view = Utils.findRequiredView(source, 2131362502, "method 'clickCancel'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCancel();
            }
        });
        view = Utils.findRequiredView(source, 2131363456, "method 'clickEditMyPhoto'");
        editMyPhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickEditMyPhoto();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Clearing target first makes any repeat call throw, so the views are released once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        cancelView.setOnClickListener(null);
        cancelView = null;
        editMyPhotoView.setOnClickListener(null);
        editMyPhotoView = null;
    }
}
