/*
 * Wires an EditFolderDialog to its inflated layout for ButterKnife. It fills the edit-field and OK
 * text-view fields and attaches debounced click listeners that route taps to clickOK and
 * clickCancel. It keeps the listener views so unbind, which may run once, can detach them.
 */
package com.welnolix.perfectme.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditFolderDialog_ViewBinding implements Unbinder {
    private EditFolderDialog target;

    private View okView;
    private View cancelView;

    @UiThread
    public EditFolderDialog_ViewBinding(EditFolderDialog target, View source) {
        this.target = target;

        target.mEtCode = Utils.findRequiredViewAsType(source, 2131362253, "field 'mEtCode'", EditText.class);
        View view;
        // The OK text view is both a field and a click target, so a single lookup is cast to
        // TextView and also stored for unbinding.
        view = Utils.findRequiredView(source, 2131363516, "field 'mTvOK' and method 'clickOK'");
        target.mTvOK = Utils.castView(view, 2131363516, "field 'mTvOK'", TextView.class);
        okView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickOK();
            }
        });
        view = Utils.findRequiredView(source, 2131363421, "method 'clickCancel'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCancel();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EditFolderDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEtCode = null;
        target.mTvOK = null;

        // Detaching matters because each listener holds the dialog through the constructor
        // parameter, not through target.
        okView.setOnClickListener(null);
        okView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
