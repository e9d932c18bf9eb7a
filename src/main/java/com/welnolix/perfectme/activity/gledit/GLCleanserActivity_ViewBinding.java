/*
 * Connects the layout's views to GLCleanserActivity. Four click targets are looked up with
 * findRequiredView and given debouncing listeners that call onClickAuto, onClickManual,
 * onClickMulBody and clickHelp. viewList and touchList are each filled with five views in
 * annotation order, and selectTab relies on that order to match indexes with radiusList. unbind
 * clears the lists and listeners and may be called only once.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;

public class GLCleanserActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    private GLCleanserActivity target;
    /**
     * Kept, like the other click views, so unbind can detach their listeners.
     */
    private View autoView;
    private View manualView;
    private View mulBodyView;
    private View helpView;

    @UiThread
    public GLCleanserActivity_ViewBinding(final GLCleanserActivity target, View source) {
        this.target = target;
        View view;
        (view = autoView = Utils.findRequiredView(source, R.id.btn_auto_mode, "method 'onClickAuto'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickAuto();
            }
        });
        (view = this.manualView = Utils.findRequiredView(source, R.id.text_manual_mode, "method 'onClickManual'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickManual();
            }
        });
        (view = mulBodyView = Utils.findRequiredView(source, R.id.btn_detect_plicator, "method 'onClickMulBody'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickMulBody();
            }
        });
        (view = helpView = Utils.findRequiredView(source, R.id.text_help, "method 'clickHelp'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickHelp();
            }
        });
        // icon_under_eye_bag appears in both lists, so one view is both a selectable tab marker
        // and a click target.
        view = Utils.findRequiredView(source, R.id.icon_new, "field 'viewList'");
        // The array order fixes each view's index, which selectTab uses for both selection and
        // radius lookup.
        target.viewList = Utils.listFilteringNull(new View[]{view,
                Utils.findRequiredView(source, R.id.text_new, "field 'viewList'"),
                Utils.findRequiredView(source, R.id.text_size, "field 'viewList'"),
                Utils.findRequiredView(source, R.id.text_hardness, "field 'viewList'"),
                Utils.findRequiredView(source, R.id.icon_under_eye_bag, "field 'viewList'")});
        view = Utils.findRequiredView(source, R.id.icon_auto, "field 'touchList'");
        target.touchList = Utils.listFilteringNull(new View[]{view,
                Utils.findRequiredView(source, R.id.icon_remove, "field 'touchList'"),
                Utils.findRequiredView(source, R.id.icon_size, "field 'touchList'"),
                Utils.findRequiredView(source, R.id.icon_hardness, "field 'touchList'"),
                Utils.findRequiredView(source, R.id.icon_under_eye_bag, "field 'touchList'")});
    }

    @Override
    public void unbind() {
        GLCleanserActivity activity = this.target;
        if (activity == null) {
            // A second unbind is an error rather than a silent no-op.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            activity.viewList = null;
            activity.touchList = null;

            this.autoView.setOnClickListener(null);
            this.autoView = null;

            this.manualView.setOnClickListener(null);
            this.manualView = null;

            this.mulBodyView.setOnClickListener(null);
            this.mulBodyView = null;

            this.helpView.setOnClickListener(null);
            this.helpView = null;
        }
    }
}
