package com.welnolix.perfectme.config;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.core.util.Consumer;

import com.prilaren.jalrodex.JalroDexManager;
import com.welnolix.perfectme.activity.PMResearchActivity;
import com.welnolix.perfectme.databinding.DialogResearchAskBinding;

import app.util6.PreferenceStore;

/**
 * User-research prompts; they are offered from the second app open on, read once per start.
 */
public class ResearchConfig {

    public static boolean enabled;

    public static void init() {
        // Greater than 1 means the second open or later. Until init() runs, enabled stays false
        // and nothing is offered.
        enabled = PreferenceStore.prefs.getInt("open_app_count", 0) > 1;
    }

    /**
     * dialog_research_ask offers the survey while one is ready; with once set, key marks it as
     * offered so it is not asked again. onDone runs when the page may go on (at once when nothing
     * is shown); onFinished gets the survey's status.
     */
    public static void showResearch(String key, boolean once, Activity activity, Runnable onDone,
                                    Consumer<Integer> onFinished) {
        if (!enabled || PreferenceStore.prefs.getBoolean(key, false)
                || !JalroDexManager.getInstance().isReady()) {
            if (onDone != null) {
                onDone.run();
            }
            return;
        }
        if (once) {
            // Marked before the dialog shows, so a cancelled prompt also counts as offered.
            // Without once, key blocks the prompt only when it is set elsewhere.
            PreferenceStore.prefsEditor.putBoolean(key, true).apply();
        }
        DialogResearchAskBinding binding = DialogResearchAskBinding.inflate(activity.getLayoutInflater());
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(binding.getRoot()).create();
        binding.tvCancel.setOnClickListener(v -> dialog.dismiss());
        binding.tvConfirm.setOnClickListener(v -> {
            dialog.dismiss();
            JalroDexManager.getInstance().showSurvey(activity, PMResearchActivity.class, false, null, onFinished);
        });
        // Both buttons dismiss, so onDone runs for cancel, confirm or back alike. On confirm it
        // does not wait for the survey.
        dialog.setOnDismissListener(d -> {
            if (onDone != null) {
                onDone.run();
            }
        });
        dialog.show();
    }
}
