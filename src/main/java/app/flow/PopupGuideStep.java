/*
 * Guide step that, once projects are loaded, offers to resume the last edit when the user last
 * left from an editor and a project exists, and otherwise forwards to the next step.
 */
package app.flow;

import android.app.Activity;

import com.welnolix.perfectme.dialog.LastEditDialog;
import com.welnolix.perfectme.manager.ProjectManager;

public class PopupGuideStep extends BaseGuideStep {

    public PopupGuideStep(OnFinishListener finishListener) {
        super(finishListener);
    }

    @Override
    public void run(Activity MainActivity) {
        ProjectManager.getInstance().runWhenLoaded(() -> {
            if (ProjectManager.getInstance().isEditActivityLast() && ProjectManager.getInstance().hasProject()) {
                LastEditDialog dialog = new LastEditDialog(MainActivity, new PopupDialogCallback(this, MainActivity));
                dialog.show();

                // Finish is reported as soon as the dialog shows.
                notifyFinish();
            } else {
                proceed(MainActivity);
            }
        });
    }
}
