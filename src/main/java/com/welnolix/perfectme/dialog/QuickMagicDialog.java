package com.welnolix.perfectme.dialog;

import android.app.Activity;
import android.view.View;

import com.welnolix.perfectme.bean.QuickMagicBean;
import com.welnolix.perfectme.databinding.DialogQuickMagicBinding;
import com.welnolix.perfectme.manager.QuickMagicManager;

/**
 * Pops the "quick magic" card on the home screen when QuickMagicManager has an eligible entry;
 * each kind shows once per session.
 */
public class QuickMagicDialog extends ScreenCompatDialog {

    private DialogQuickMagicBinding binding;

    public QuickMagicDialog(Activity activity) {
        super(activity);
    }

    public static void show(Activity activity) {
        QuickMagicBean bean = QuickMagicManager.getInstance().findFirstEligible();
        // The method returns without marking or reporting when nothing is eligible or the activity
        // is going away. Showing a dialog on a finishing or destroyed activity fails.
        if (bean == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The entry is marked shown and the pop is reported before the dialog opens, so the same
        // entry is not picked again this session.
        QuickMagicManager.getInstance().markShown(bean);
        QuickMagicManager.getInstance().reportPop();
        new QuickMagicDialog(activity).show();
    }

    /**
     * Returns true when the card was shown. exitAfter is the caller's flag for a later resume; the
     * card shows the same way.
     */
    public static boolean showIfNeeded(Activity activity, boolean exitAfter) {
        // This returns true once the manager is available, whatever show() then decides.
        if (!QuickMagicManager.getInstance().isAvailable()) {
            return false;
        }
        show(activity);
        return true;
    }

    @Override
    public View createContentView() {
        binding = DialogQuickMagicBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void initViews() {
        binding.iconBack.setOnClickListener(v -> dismiss());
        binding.tryIt.setOnClickListener(v -> {
            // The try is reported first, and then the card closes.
            QuickMagicManager.getInstance().reportTry();
            dismiss();
        });
    }
}
