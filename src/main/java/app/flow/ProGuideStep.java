/*
 * Guide step that opens ProGuideActivity when ProManager says a pro dialog is due and a next guide
 * exists, and otherwise forwards to the next step.
 */
package app.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welnolix.perfectme.activity.pro.ProGuideActivity;
import com.welnolix.perfectme.data.ProManager;

public class ProGuideStep extends BaseGuideStep {

    public ProGuideStep(OnFinishListener proGuideStepClass) {
        super(proGuideStepClass);
    }

    private boolean isProUser() {
        boolean showGuide = ProManager.getInstance().shouldShowProDialog()
                && ProManager.getInstance().getNextGuide() != null;
        // The guide count goes up on every call, whether or not the guide is shown.
        ProManager.getInstance().incrementGuideCount();
        return showGuide;
    }

    private void openProGuide(Context context) {
        Intent intent = new Intent(context, ProGuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void run(Activity MainActivity) {
        if (isProUser()) {
            openProGuide(MainActivity);
            notifyFinish();
        } else {
            proceed(MainActivity);
        }
    }
}
