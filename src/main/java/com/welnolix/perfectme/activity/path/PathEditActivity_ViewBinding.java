/*
 * Connects PathEditActivity's view fields and click handlers to its inflated layout and later
 * disconnects them. The constructor looks up each required view by id and installs debouncing
 * listeners that call clickNewFolder, clickBack and clickSetPath. unbind clears those fields and
 * listeners and may run only once.
 */
package com.welnolix.perfectme.activity.path;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;

public class PathEditActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind, which nulls it first so that a second unbind call throws instead of
     * clearing twice.
     */
    private PathEditActivity target;

    /**
     * Clickable views are kept only so unbind can remove their listeners.
     */
    private View newFolderView;
    private View backView;
    private View setPathView;

    @UiThread
    public PathEditActivity_ViewBinding(final PathEditActivity target, View source) {
        this.target = target;

        View view;
        target.mRvFolder = Utils.findRequiredViewAsType(source, R.id.rv_folder, "field 'mRvFolder'", RecyclerView.class);
        target.mTvPath = Utils.findRequiredViewAsType(source, R.id.tv_path, "field 'mTvPath'", TextView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        // tv_new_folder is both a field and a click target, so it is found once and then cast to
        // TextView for the field.
        view = Utils.findRequiredView(source, R.id.tv_new_folder, "field 'mTvNewFolder' and method 'clickNewFolder'");
        target.mTvNewFolder = Utils.castView(view, R.id.tv_new_folder, "field 'mTvNewFolder'", TextView.class);
        newFolderView = view;
        // The debouncing listener ignores a repeat click that arrives before the first one is
        // handled, so a double tap cannot open two folder dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickNewFolder();
            }
        });
        target.mTvEmptyTip = Utils.findRequiredViewAsType(source, R.id.tv_empty_tip, "field 'mTvEmptyTip'", TextView.class);
        target.mLlSave = Utils.findRequiredViewAsType(source, R.id.ll_save, "field 'mLlSave'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.tv_back, "method 'clickBack'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBack();
            }
        });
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
        PathEditActivity target = this.target;
        // A second call to unbind fails here, because target was already cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRvFolder = null;
        target.mTvPath = null;
        target.mTvTitle = null;
        target.mTvNewFolder = null;
        target.mTvEmptyTip = null;
        target.mLlSave = null;

        // Listeners are removed so the views no longer hold lambdas that call back into the
        // activity.
        newFolderView.setOnClickListener(null);
        newFolderView = null;
        backView.setOnClickListener(null);
        backView = null;
        setPathView.setOnClickListener(null);
        setPathView = null;
    }
}
