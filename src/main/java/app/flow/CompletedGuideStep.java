/*
 * Built-in guide step that finishes the chain when the rate popup shows on the main page, and
 * otherwise forwards to the next step.
 */
package app.flow;

import android.app.Activity;

import app.ui.RatePopupDialog;

public class CompletedGuideStep extends BaseGuideStep {

    public CompletedGuideStep(OnFinishListener finishListener) {
        super(finishListener);
    }

    @Override
    public void run(Activity MainActivity) {
        if (!RatePopupDialog.showOnMainPage(MainActivity)) {
            proceed(MainActivity);
            return;
        }
        notifyFinish();
    }
}
