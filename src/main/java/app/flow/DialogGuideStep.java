/*
 * Guide step that waits for QuickMagicManager to be ready, then shows the quick-magic dialog and
 * finishes, or forwards when the feature is unavailable.
 */
package app.flow;

import android.app.Activity;

import com.welnolix.perfectme.dialog.QuickMagicDialog;
import com.welnolix.perfectme.manager.QuickMagicManager;

public class DialogGuideStep extends BaseGuideStep {

    public DialogGuideStep(OnFinishListener finishListener) {
        super(finishListener);
    }

    @Override
    public void run(Activity MainActivity) {
        QuickMagicManager.runWhenReady(() -> {
            if (QuickMagicManager.getInstance().isAvailable()) {
                QuickMagicDialog.show(MainActivity);
                // Finish is reported right after show(), not when the dialog closes.
                notifyFinish();
            } else {
                  proceed(MainActivity);
            }
        });
    }
}
