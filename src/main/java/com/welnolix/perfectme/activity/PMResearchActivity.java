/*
 * Survey screen that asks before it closes: both back and the survey's own close path show a
 * cancel-confirm dialog, which finishes the screen on confirm. After a submit it finishes at once,
 * and onDestroy shows the success dialog on the activity ActivityStack reports as top.
 */
package com.welnolix.perfectme.activity;

import android.app.Activity;

import com.welnolix.perfectme.dialog.ResearchCancelAskDialog;
import com.welnolix.perfectme.dialog.ResearchSuccessDialog;
import com.welnolix.perfectme.util.ActivityStack;
import com.prilaren.jalrodex.JalroDexActivity;

public class PMResearchActivity extends JalroDexActivity {
    /**
     * Set only after a submit, so a cancelled survey shows no success dialog.
     */
    private boolean shouldShowExitDialog;

    @Override
    protected void finishSurvey() {
        ResearchCancelAskDialog dialog = new ResearchCancelAskDialog(this);
        dialog.setOnConfirmListener(this::finish);
        dialog.show();
    }

    @Override
    protected void showSubmitResult() {
        shouldShowExitDialog = true;
        finish();
    }

    @Override
    public void onBackPressed() {
        finishSurvey();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shouldShowExitDialog) {
            Activity top = ActivityStack.getTopActivity();
            if (top != null) {
                ResearchSuccessDialog dialog = new ResearchSuccessDialog(top);
                dialog.show();
            }
        }
    }
}
