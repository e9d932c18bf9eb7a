/*
 * Alert dialog with cancel and download buttons, bound through ButterKnife after its layout is
 * set. Cancel only closes it. Download closes it and then calls onConfirm on the callback passed
 * to the constructor.
 */
package com.welnolix.perfectme.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltetec.moledetect.R;

public class StoryArtDialog extends AlertDialog {

    /**
     * clickDownload calls this callback without a null check, so a null callback would throw when
     * download is tapped.
     */
    private DownloadCallback downloadCallback;

    public StoryArtDialog(@NonNull Context context, DownloadCallback downloadCallback) {
        super(context, 2131952436);
        this.downloadCallback = downloadCallback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_story_art);
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews() {
    }


    @OnClick(R.id.tv_cancel)
    public void clickCancel() {
        dismiss();
    }

    @OnClick(R.id.tv_download)
    public void clickDownload() {
        // The dialog is dismissed before onConfirm runs, so the callback runs while the dialog is
        // already closing.
        dismiss();
        downloadCallback.onConfirm();
    }

    public interface DownloadCallback {
        void onConfirm();
    }
}
