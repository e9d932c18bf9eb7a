/*
 * Shows a full-screen dialog with a message and a close button. The binding is inflated in the
 * constructor, so setMessage works both before and after onCreate.
 */
package com.welnolix.perfectme.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.ui.window.FullScreenDialog;

import com.welnolix.perfectme.databinding.DialogWinVipSucBinding;

public class VipSuccessDialog extends FullScreenDialog {

    private DialogWinVipSucBinding binding;
    private String message;

    public VipSuccessDialog(Context context) {
        super(context, 2131952074);
        binding = DialogWinVipSucBinding.inflate(getLayoutInflater());
        if (context instanceof Activity) {
            // The owner activity is set only when the context is an Activity.
            setOwnerActivity((Activity) context);
        }
    }

    private void setupViews() {
        binding.closeButton.setOnClickListener(v -> dismiss());
        // Applies a message set before onCreate, once the content view exists.
        if (message != null) {
            binding.messageText.setText(message);
        }
    }

    public void setMessage(String message) {
        this.message = message;
        if (binding != null) {
            // Also updates the view directly, so a message set after the dialog is created shows
            // at once.
            binding.messageText.setText(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the root inflated in the constructor rather than inflating again.
        setContentView(binding.getRoot());
        setupViews();
    }
}
