/*
 * Wires clicks from the side-face layout to the activity: the done button calls clickBtnDone, and
 * four menu views call onClickParamView with the tapped view. Every listener is a debouncing one,
 * and each bound view is kept in a field so unbind can detach it.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;

public class GLSideFaceActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
    /**
     * Cleared by unbind; a null target means the binding has already been released.
     */
    private GLSideFaceActivity target;

    private View viewBtnDone;
    private View viewMenuBulge;
    private View viewMenuChin;
    private View viewMenuStretch;
    private View viewMenuJawline;

    @UiThread
    public GLSideFaceActivity_ViewBinding(GLSideFaceActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the layout, so each of these views
        // must exist.
        view = Utils.findRequiredView(source, R.id.btn_done, "method 'clickBtnDone'");
        viewBtnDone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBtnDone();
            }
        });
        // All four menu ids go to the same handler, which tells them apart by comparing the view
        // with the activity's binding fields.
        view = Utils.findRequiredView(source, R.id.waist_menuFitFace, "method 'onClickParamView'");
        viewMenuBulge = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickParamView(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.waist_menuLimit, "method 'onClickParamView'");
        viewMenuChin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickParamView(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.waist_menuRoundFace, "method 'onClickParamView'");
        viewMenuStretch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickParamView(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.waist_menuPositive, "method 'onClickParamView'");
        viewMenuJawline = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickParamView(v);
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws instead of touching fields that are already null.
        if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        // Listeners are removed before the fields are dropped, so the views no longer reach the
        // activity; the base binding is released last.
        viewBtnDone.setOnClickListener(null);
        viewBtnDone = null;

        viewMenuBulge.setOnClickListener(null);
        viewMenuBulge = null;

        viewMenuChin.setOnClickListener(null);
        viewMenuChin = null;

        viewMenuStretch.setOnClickListener(null);
        viewMenuStretch = null;

        viewMenuJawline.setOnClickListener(null);
        viewMenuJawline = null;

        super.unbind();
    }
}
