/*
 * Defers dialog dismissal while the host is stopped and swallows exceptions from show and dismiss.
 * onStop sets the stopped flag. A dismiss called in that window only records a pending request,
 * and onResume clears the flag and replays it. Subclasses store their ButterKnife Unbinder in
 * unbinder, and onDestroyView releases it.
 */
package com.welnolix.perfectme.festival.dialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.Unbinder;

public class BaseDialogFragment extends DialogFragment {
    /**
     * Set in onStop and cleared in onResume; while true, dismiss only marks dismissPending.
     */
    private boolean stopped = false;
    private boolean dismissPending = false;

    protected Unbinder unbinder;

    @Override
    public void dismiss() {
        // A dismiss that arrives after onStop is held back and replayed by onResume, so the
        // fragment is not removed while the host is stopped.
        if (stopped) {
            dismissPending = true;
            return;
        }
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stays null in subclasses that never bound views.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        stopped = false;
        if (dismissPending) {
            // The flag is cleared before the call, and stopped is already false, so this dismiss
            // goes straight to super.dismiss.
            dismissPending = false;
            dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * Removes the fragment first if it is already added, then shows it again.
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            // An instance that is already added is removed first, so super.show can add it again;
            // an exception from either step is printed and swallowed.
            if (isAdded()) {
                manager.beginTransaction().remove(this).commit();
            }
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
