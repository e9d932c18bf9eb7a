/*
 * Connects a GuideDialog to its inflated layout. The tip text and guide video views are stored
 * into the dialog's fields. Three views get debounced click listeners that call clickDownload,
 * clickCancel and clickContent on the dialog. unbind undoes all of this and may run only once.
 */
package com.welnolix.perfectme.dialog;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;

public class GuideDialog_ViewBinding implements Unbinder {

    /**
     * Every lookup is required, so ButterKnife throws if source lacks any of the five ids or a
     * field's view has the wrong type.
     */
    @UiThread
    public GuideDialog_ViewBinding(final GuideDialog target, View source) {
        this.target = target;

        target.mTvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTvTip'", TextView.class);
        target.mVvGuide = Utils.findRequiredViewAsType(source, R.id.vv_guide, "field 'mVvGuide'", android.widget.VideoView.class);
        // The clickable views are kept in fields so unbind can detach their listeners later. The
        // quoted text is what ButterKnife reports when the view is missing.
        downloadView = Utils.findRequiredView(source, R.id.tv_ok, "method 'clickDownload'");
        downloadView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickDownload();
            }
        });
        // This view is looked up by a literal numeric id instead of an R constant, but it is still
        // required.
        cancelView = Utils.findRequiredView(source, 2131362985, "method 'clickCancel'");
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCancel();
            }
        });
        contentView = Utils.findRequiredView(source, R.id.layout_content, "method 'clickContent'");
        contentView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickContent();
            }
        });
    }

    /**
     * target is cleared first, so a second call fails the null check and throws. The later lines
     * drop the views and listeners that reference the dialog.
     */
    @CallSuper
    @Override
    public void unbind() {
        GuideDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTip = null;
        target.mVvGuide = null;

        downloadView.setOnClickListener(null);
        downloadView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        contentView.setOnClickListener(null);
        contentView = null;
    }

    /**
     * Set by the constructor and nulled by unbind; the null value marks the binding as already
     * cleared.
     */
    private GuideDialog target;

    private View downloadView;

    private View cancelView;

    private View contentView;
}
