/*
 * Full-screen dialog declaring a VideoView, a tip TextView and three click handlers, keyed by view
 * IDs for ButterKnife binding.
 */
package com.welnolix.perfectme.dialog;

import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnolix.perfectme.dialog.question.FullScreenDialog;

public class GuideDialog extends FullScreenDialog {

    /**
     * Package-private so a binding class in this package can assign it; null until binding runs.
     */
    @BindView(2131363675)
    VideoView mVvGuide;
    @BindView(2131363577)
    TextView mTvTip;

    @OnClick(2131362985)
    public void clickCancel() {
    }

    @OnClick(2131363516)
    public void clickDownload() {
    }

    @OnClick(2131362991)
    public void clickContent() {
    }

    protected GuideDialog() {
        super(null, 0);
    }
}
