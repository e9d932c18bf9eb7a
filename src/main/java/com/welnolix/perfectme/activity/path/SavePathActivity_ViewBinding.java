/*
 * Binds SavePathActivity's path text view and routes clicks on btn_back and tv_set_path to
 * clickBack and clickSetPath; unbind undoes this and may run only once.
 */
package com.welnolix.perfectme.activity.path;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;

public class SavePathActivity_ViewBinding implements Unbinder {
    /**
     * Cleared at the start of unbind, so a repeat call throws IllegalStateException.
     */
    private SavePathActivity target;

    private View backView;
    private View setPathView;

    @UiThread
    public SavePathActivity_ViewBinding(final SavePathActivity target, View source) {
        this.target = target;

        View view;
        // Required lookups fail at once if the layout lacks the id, rather than leaving a null
        // field.
        target.mTvPath = Utils.findRequiredViewAsType(source, R.id.tv_path, "field 'mTvPath'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'clickBack'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBack();
            }
        });
        // The listener is debounced, so a quick double tap does not open PathEditActivity twice.
        view = Utils.findRequiredView(source, R.id.tv_set_path, "method 'clickSetPath'");
        setPathView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSetPath();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        SavePathActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvPath = null;

        // Removing the listeners drops their references to the activity held through target.
        backView.setOnClickListener(null);
        backView = null;
        setPathView.setOnClickListener(null);
        setPathView = null;
    }
}
