/*
 * Modal two-button prompt built on the FlycoDialog BaseDialog. One button closes the dialog and
 * then runs the given OnConfirmListener; the other button only closes it.
 */
package com.welnolix.perfectme.dialog.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;

import com.welnolix.perfectme.R;

public class ActionDialog extends BaseDialog<ActionDialog> {
    private OnConfirmListener listener;

    public ActionDialog(Context context, OnConfirmListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        // Touches outside the dialog do not close it, so the user has to pick a button.
        setCanceledOnTouchOutside(false);
        return LayoutInflater.from(mContext).inflate(R.layout.dialog_action, mLlControlHeight, false);
    }

    @Override
    public void setUiBeforShow() {
        TextView btnDetect = findViewById(R.id.btn_detect);
        btnDetect.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs. If the listener is null, this
            // button acts just like the other one.
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });

        TextView btnPhoto = findViewById(R.id.btn_photo);
        btnPhoto.setOnClickListener(v -> dismiss());
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

}
