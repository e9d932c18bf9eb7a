/*
 * Shows a reminder dialog that closes when its title text is tapped, and records in
 * PreferenceStore that the hint has been read.
 */
package com.welnolix.perfectme.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.welnolix.perfectme.databinding.DialogAiprofileRemindBinding;

import app.util6.PreferenceStore;

public class AiProfileRemindDialog extends ScreenCompatDialog {

    private DialogAiprofileRemindBinding binding;

    public AiProfileRemindDialog(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public View createContentView() {
        // The third argument is false, so the root is not attached to contentContainer here; the
        // caller receives it through the return value.
        binding = DialogAiprofileRemindBinding.inflate(LayoutInflater.from(getContext()), contentContainer, false);
        return binding.getRoot();
    }

    @Override
    public void initViews() {
        binding.titleText.setOnClickListener(non -> dismiss());
    }

    @Override
    public void show() {
        super.show();
        // The flag is written after super.show(), so it is stored again on every show call;
        // apply() writes the change asynchronously.
        PreferenceStore.edit2().putBoolean("aiprofile_has_read_hint", true).apply();
    }

}
