/*
 * Attaches click handlers for the makeup screen's done button and four parameter rows, and removes
 * them on unbind. No activity fields are assigned here. The clicked views are kept only in private
 * fields so unbind can clear their listeners before clearing the base binding. A second unbind
 * throws IllegalStateException.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.applovin.sdk.R;

public class GLMakeupActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
    private GLMakeupActivity target;
    private View doneView;
    private View cheekView;
    private View linerView;
    private View lipView;
    private View shadowView;

    @UiThread
    public GLMakeupActivity_ViewBinding(final GLMakeupActivity activity, View view) {
        super(activity, view);
        this.target = activity;
        // findRequiredView throws if the layout lacks the id, so all five of these views must
        // exist.
        View done = Utils.findRequiredView(view, R.id.btn_done, "method 'clickBtnDone'");
        this.doneView = done;
        done.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.clickBtnDone();
            }
        });
        View lip = Utils.findRequiredView(view, R.id.ll_lip, "method 'onClickParamView'");
        this.lipView = lip;
        lip.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The four parameter rows share onClickParamView and pass the clicked view, so
                // that method has to tell lip, cheek, shadow and liner apart from the view it
                // receives.
                activity.onClickParamView(v);
            }
        });
        View cheek = Utils.findRequiredView(view, R.id.ll_cheek, "method 'onClickParamView'");
        this.cheekView = cheek;
        cheek.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClickParamView(v);
            }
        });
        View shadow = Utils.findRequiredView(view, R.id.ll_shadow, "method 'onClickParamView'");
        this.shadowView = shadow;
        shadow.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClickParamView(v);
            }
        });
        View liner = Utils.findRequiredView(view, R.id.ll_liner, "method 'onClickParamView'");
        this.linerView = liner;
        liner.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClickParamView(v);
            }
        });
    }

    @Override
    public void unbind() {
        // target is the only cleared-state marker; it is set in the constructor and nulled here
        // once.
        if (this.target != null) {
            this.target = null;
            this.doneView.setOnClickListener(null);
            this.doneView = null;
            this.lipView.setOnClickListener(null);
            this.lipView = null;
            this.cheekView.setOnClickListener(null);
            this.cheekView = null;
            this.shadowView.setOnClickListener(null);
            this.shadowView = null;
            this.linerView.setOnClickListener(null);
            this.linerView = null;
            // The base binding is cleared only after this class's listeners are gone.
            super.unbind();
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
