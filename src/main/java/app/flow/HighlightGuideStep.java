/*
 * Guide step that, while a stored preference flag is unset, shows a series of highlight views
 * obtained from a locator by step index and then sets that flag, so later runs forward to the next
 * step.
 */
package app.flow;

import android.app.Activity;

import com.welnolix.perfectme.view.mask.HighlightView;

import app.util6.PreferenceStore;

public class HighlightGuideStep extends BaseGuideStep {
    private final ViewLocator mLocator;
    private int mStep = 0;

    // Shows the next highlight once the current one is dismissed
    private final HighlightView.DetachListener mDetachListener = () -> {
        // Advancing the index before showing lets locate return the next view; a null result ends
        // the series.
        mStep++;
        showHighlight();
    };

    public HighlightGuideStep(OnFinishListener finishListener, ViewLocator locator) {
        super(finishListener);
        this.mLocator = locator;
    }

    private void showHighlight() {
        if (mLocator != null) {
            HighlightView currentHighlight = mLocator.locate(mStep);
            if (currentHighlight == null) {
                return;
            }

            currentHighlight.setDetachListener(mDetachListener);
            currentHighlight.show();
        }
    }

    @Override
    public void run(Activity MainActivity) {
        if (!PreferenceStore.getPrefs().getBoolean("has_pop_main_guide", false)) {
            showHighlight();
            PreferenceStore.getPrefs().edit().putBoolean("has_pop_main_guide", true).apply();

            // Finish is reported at once, while highlights are still showing, and the flag is
            // already stored.
            notifyFinish();
        } else {

            proceed(MainActivity);
        }
    }

    public interface ViewLocator {
        HighlightView locate(int step);
    }
}
