/*
 * Single-button message dialog for a BasicsActivity. The message is shown with a TextTouchHelper
 * touch listener, and the confirm button reports TRUE to the callback before dismissing. Neither
 * back presses nor outside touches close it. show makes the window non-focusable while it is added
 * and swallows any exception.
 */
package com.welnolix.perfectme.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnolix.perfectme.R;
import com.welnolix.video.activity.BasicsActivity;

import util.TextTouchHelper;

public class ConfirmDialog2 extends ScreenCompatDialog {

    /**
     * Must be non-null, since the confirm click calls it without a check.
     */
    protected ConfirmCallback callback;

    private BasicsActivity activity;
    private TextView messageView;

    private CharSequence message;
    private TextView confirmButton;

    public ConfirmDialog2(BasicsActivity activity, CharSequence message, ConfirmCallback callback) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.callback = callback;

        setCanceledOnTouchOutside(false);
    }

    @Override
    public View createContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm_2, getContentContainer(), false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void initViews() {
        // Together with setCanceledOnTouchOutside(false) in the constructor, this leaves the
        // confirm button as the user's only way to close the dialog.
        setCancelable(false);

        messageView = findViewById(R.id.message_text2);
        messageView.setText(message);
        messageView.setOnTouchListener(TextTouchHelper.Holder.get());

        confirmButton = findViewById(R.id.confirm_btn2);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs while the dialog is still showing; dismissal follows it.
                callback.onConfirm(Boolean.TRUE);
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // An exception from showing is only printed, so in that case the dialog may not appear and
        // the caller is not told.
        try {

            // Show the window without focus first, then make it focusable again
            if (getWindow() != null) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }

            super.show();

            if (getWindow() != null) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ConfirmCallback {
        /**
         * This class only ever passes Boolean.TRUE.
         */
        void onConfirm(Boolean confirmed);
    }

}
