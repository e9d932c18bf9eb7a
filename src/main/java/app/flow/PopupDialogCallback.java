/*
 * Handles the answer to the last-edit dialog. On confirm it restores the saved project on a worker
 * thread behind a loading overlay, then on the main thread applies or clears the project's theme
 * skin and opens the image editor or restores the video editor. On cancel it clears the flag that
 * makes PopupGuideStep offer the dialog.
 */
package app.flow;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.welnolix.perfectme.activity.CoreActivity;
import com.welnolix.perfectme.activity.MainActivity;
import com.welnolix.perfectme.bean.VideoProjectBean;
import com.welnolix.perfectme.dialog.LottieLoadingOverlay;
import com.welnolix.perfectme.dialog.LastEditDialog;
import com.welnolix.perfectme.manager.ProjectManager;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.bean.RedactLog;
import com.welnolix.video.bean.RedactMedia;
import com.welnolix.video.redact.StepStacker;

import app.media2.SkinFiles;
import app.util6.ThreadUtil;

class PopupDialogCallback implements LastEditDialog.ResultListener {

    final PopupGuideStep guideStep;
    final Activity activity;

    PopupDialogCallback(PopupGuideStep guideStep, Activity activity) {
        this.guideStep = guideStep;
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        LottieLoadingOverlay overlay = new LottieLoadingOverlay(activity);
        overlay.show();

        ThreadUtil.runOnWorker(() -> {
            // Read before restoreProject runs, so the choice of editor follows the project state
            // from before the restore.
            boolean imageProject = ProjectManager.getInstance().hasImageProject();
            ProjectManager.getInstance().restoreProject();
            SkinFiles.prepareSkinDirectory();

            ThreadUtil.runOnMain(() -> {
                // UI work (the overlay, skins and activity starts) happens here on the main thread
                // after the restore completes.
                overlay.hide();

                String theme = ProjectManager.getInstance().getTheme();
                if (!TextUtils.isEmpty(theme)) {
                    SkinFiles.applySkin(theme);
                } else {
                    SkinFiles.clearSkin();
                }
                if (imageProject) {
                    activity.startActivity(new Intent(activity, CoreActivity.class));
                    return;
                }

                VideoProjectBean project = ProjectManager.getInstance().getVideoProjectBean();
                RedactMedia redactMedia = project != null ? project.getRedactMedia() : null;
                // Missing parts fall back to empty media and an empty log, so the video editor
                // always gets non-null values for them; only the step stack may stay null.
                if (redactMedia == null) {
                    redactMedia = new RedactMedia(null, null, false, false);
                }
                RedactLog redactLog = project != null ? project.getRedactLog() : null;
                if (redactLog == null) {
                    redactLog = new RedactLog();
                }
                StepStacker stepStacker = project != null ? project.getStepStackerBean().toStepStacker() : null;
                RedactActivity.restore(activity, redactMedia, redactLog, stepStacker, MainActivity.class);
            });
        });
    }

    @Override
    public void onCancel() {
        // PopupGuideStep checks this flag, so the dialog is not offered again.
        ProjectManager.getInstance().setEditActivityLast(false);
    }
}
