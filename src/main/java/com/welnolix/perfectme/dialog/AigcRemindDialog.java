/*
 * Shows the upload notice and reports the user's choice through a single callback.
 * ScreenCompatDialog builds the content through createContentView, then initViews wires the three
 * buttons to finish, which closes the dialog and passes the result on.
 */
package com.welnolix.perfectme.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.welnolix.perfectme.databinding.DialogAigcRemindBinding;

import app.util6.PreferenceStore;

/**
 * Notice shown before a photo is uploaded for AI processing. Agreeing is remembered, so callers
 * skip the dialog afterwards; cancel and close report false.
 */
public class AigcRemindDialog extends ScreenCompatDialog {

    private DialogAigcRemindBinding binding;
    private final Callback callback;

    public AigcRemindDialog(@NonNull Context context, Callback callback) {
        super(context);
        this.callback = callback;
    }

    @NonNull
    @Override
    public View createContentView() {
        // initViews reads binding, so this must run before it; the container only lends layout
        // parameters, since the view is not attached here.
        binding = DialogAigcRemindBinding.inflate(LayoutInflater.from(getContext()), contentContainer, false);
        return binding.getRoot();
    }

    @Override
    public void initViews() {
        binding.confirmText.setOnClickListener(v -> {
            // Only agreeing stores the flag; cancel and close leave it unset.
            PreferenceStore.edit2().putBoolean("aigc_has_agree_upload_remind", true).apply();
            finish(true);
        });
        binding.cancelText.setOnClickListener(v -> finish(false));
        binding.closeImage.setOnClickListener(v -> finish(false));
    }

    private void finish(boolean agree) {
        // The dialog is dismissed before the callback runs, and a null callback just closes it.
        dismiss();
        if (callback != null) {
            callback.onResult(agree);
        }
    }

    public interface Callback {
        void onResult(boolean agree);
    }
}
