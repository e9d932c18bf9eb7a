/*
 * Adds to the shared GL edit binding a debounced click listener that sends taps on btn_this_done
 * to GLAutoReshapeActivity.clickBtnDone. The button view is kept so that unbind can detach the
 * listener before the superclass releases the base bindings. Calling unbind twice throws.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;

public class GLAutoReshapeActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
    private GLAutoReshapeActivity target;

    private View doneButtonView;

    @UiThread
    public GLAutoReshapeActivity_ViewBinding(final GLAutoReshapeActivity autoreshapeActivity, View view) {
        super(autoreshapeActivity, view);
        this.target = autoreshapeActivity;
        View doneButton = Utils.findRequiredView(view, R.id.btn_this_done, "method 'clickBtnDone'");
        this.doneButtonView = doneButton;
        doneButton.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view) {
                autoreshapeActivity.clickBtnDone();
            }
        });
    }

    @Override
    public void unbind() {
        if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target first makes a repeated unbind hit the guard above, before super.unbind
        // runs.
        this.target = null;
        this.doneButtonView.setOnClickListener(null);
        this.doneButtonView = null;
        super.unbind();
    }
}
