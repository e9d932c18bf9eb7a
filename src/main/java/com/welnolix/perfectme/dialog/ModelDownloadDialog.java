/*
 * Asks the user to download the HdDatRes model pack and runs onSuccess once the pack is available.
 * If DownloadResHelper already reports the pack as present, the download button runs onSuccess at
 * once. Otherwise it starts a download, and ModelDownloadListener routes progress back through
 * handleProgress on the main thread. Progress puts a percentage on the button, failure restores
 * the size hint so the button works again, and success dismisses the dialog and runs onSuccess.
 * Two static flags, shared by all instances, record that a dialog was created and whether one is
 * currently open.
 */
package com.welnolix.perfectme.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.downloadres.DownloadRes;
import com.welnolix.perfectme.bean.downloadres.HdDatRes;
import com.welnolix.perfectme.databinding.DialogModelDownloadBinding;
import com.welnolix.perfectme.event.AssetPackEvent;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import analytics.events.EventLogger;

import app.download.DownloadResHelper;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;

public class ModelDownloadDialog extends ScreenCompatDialog {

    /**
     * Set by every constructor call and not cleared in this class.
     */
    private static boolean hasShownBefore;
    /**
     * False from construction until dismiss; with several instances, it reflects whichever changed
     * it last.
     */
    private static boolean isIdle = true;
    private DialogModelDownloadBinding binding;
    private DownloadManager.DownloadListener downloadListener;
    private DownloadRes downloadRes;
    private Runnable onSuccess;
    private boolean downloading;

    public ModelDownloadDialog(Context context, Runnable onSuccess) {
        super(context);
        this.downloadListener = new ModelDownloadListener(this);
        this.downloadRes = new HdDatRes();
        this.onSuccess = onSuccess;
        // Logged when the dialog is built, so it counts dialogs created even if they are never
        // shown.
        EventLogger.logResourceKeyValue("模型下载提示_触发", "photoeditor");
        hasShownBefore = true;
        isIdle = false;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static void handleProgress(ModelDownloadDialog dialog, String objectKey, long downloadedSize, long fileSize, DownloadState2 state) {
        // All work runs on the main thread, whichever thread the download reports from.
        ThreadUtil.runOnMain(() -> {
            // Events that arrive after the dialog closes are dropped, so onSuccess never runs for
            // a closed dialog.
            if (!dialog.isShowing()) return;
            if (state == DownloadState2.SUCCESS) {
                EventLogger.logResourceKeyValue("模型下载提示_下载_成功", "photoeditor");
                dialog.dismiss();
                if (dialog.onSuccess != null) {
                    dialog.onSuccess.run();
                }
            } else {
                if (state == DownloadState2.ING) {
                    // Example: 300000 of 1200000 bytes gives 25.0, shown as 25; the 1.0F factor
                    // keeps the division in floating point.
                    float progress = 1.0F * downloadedSize / fileSize * 100;
                    dialog.updateProgress((int) progress);
                } else if (state == DownloadState2.FAIL) {
                    // Clearing the flag lets the next tap start a new download, and makes
                    // updateProgress ignore any late ING events.
                    dialog.downloading = false;
                    ToastUtil.showRes(2131887153);
                    EventLogger.logResourceKeyValue("模型下载提示_下载_失败", "photoeditor");
                    dialog.showSizeHint();
                }
            }
        });
    }

    private void showSizeHint() {
        // The size shown is a fixed label, not a value read from the resource.
        String sizeInMb = "1.2M";
        binding.downloadButton.setText(String.format(Locale.getDefault(), getContext().getString(2131887754), sizeInMb));
    }

    private void updateProgress(int percent) {
        // Progress shows only while a download started from this dialog is running, so a late
        // event after a failure cannot overwrite the size hint.
        if (downloading) {
            binding.downloadButton.setText(getContext().getString(R.string.download_button_text, percent));
        }
    }

    @NonNull
    @Override
    public View createContentView() {
        binding = DialogModelDownloadBinding.inflate(LayoutInflater.from(getContext()), contentContainer, false);
        return binding.getRoot();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Resets the shared flag on every way out: close, success, or a pack that was already
        // downloaded.
        isIdle = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAssetPackEvent(AssetPackEvent event) {
    }

    @Override
    public void initViews() {
        showSizeHint();
        binding.closeButton.setOnClickListener(view -> {
            EventLogger.logResourceKeyValue("模型下载提示_关闭", "photoeditor");
            dismiss();
        });
        binding.downloadButton.setOnClickListener(view -> {
            // Repeated taps do nothing until a failure clears downloading.
            if (!downloading) {
                EventLogger.logResourceKeyValue("模型下载提示_下载", "photoeditor");
                downloading = true;
                if (!DownloadResHelper.isDownloaded(downloadRes)) {
                    EventLogger.logResourceKeyValue("点击清晰图像_资源包未好", "photoeditor");
                    DownloadResHelper.downloadIfMissing(downloadRes, downloadListener);
                    // Shows 0% at once instead of waiting for the first progress event.
                    updateProgress(0);
                } else {
                    // Dismisses before running onSuccess, the same order handleProgress uses.
                    dismiss();
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                }
            }
        });
    }

}
