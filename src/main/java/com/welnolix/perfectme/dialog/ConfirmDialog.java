/*
 * Builds a reusable two-button confirmation from a title, a message and a callback, with optional
 * chained setters for the button labels, the message size and cancelability. The setters only
 * store values, and setUiBeforShow applies them when the library shows the dialog, so they take
 * effect only if called before show. Each button reports its choice to the callback and then
 * dismisses.
 */
package com.welnolix.perfectme.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welnolix.perfectme.R;
import com.flyco.dialog.widget.base.BaseDialog;

/**
 * A generic Yes/No dialog. Yes reaches the callback with true, No with false (the callers'
 * cancel branches read false).
 */
public class ConfirmDialog extends BaseDialog<ConfirmDialog> {
    private Context context;

    /**
     * Must not be null, because both button handlers call it without a check.
     */
    private Callback<Boolean> callback;

    private String title;
    private String text;

    private TextView txtTitle;
    private TextView txtText;

    private View btnNo;
    private View btnYes;

    /**
     * Null, the default, leaves the layout's own label in place.
     */
    private String confirmText;
    private String cancelText;
    /**
     * Zero, the default, or any negative value keeps the layout's text size.
     */
    private int textSize;

    public ConfirmDialog(Context context, String title, String text, Callback<Boolean> callback) {
        super(context);
        this.context = context;

        this.title = title;
        this.text = text;

        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_confirm, mLlControlHeight, false);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTitle.setText(title);

        txtText = (TextView) findViewById(R.id.txt_text);
        txtText.setText(text);
        if (textSize > 0) {
            txtText.setTextSize(textSize);
        }


        btnNo = findViewById(R.id.btn_no);
        // The cast is needed because the button is held as a plain View, so the layout's btn_no
        // must be a TextView or a subclass such as Button.
        if (cancelText != null) {
            ((TextView) btnNo).setText(cancelText);
        }
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it runs while the dialog is still showing.
                callback.onCallback(false);
                dismiss();
            }
        });

        btnYes = findViewById(R.id.btn_yes);
        if (confirmText != null) {
            ((TextView) btnYes).setText(confirmText);
        }
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCallback(true);
                dismiss();
            }
        });

    }

    public ConfirmDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public ConfirmDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    /** Message text size in sp. */
    public ConfirmDialog setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    /**
     * Delegates to the platform setCancelable, which decides whether the back key closes the
     * dialog, and returns this for chaining.
     */
    public ConfirmDialog cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    /**
     * A single-method result hook, also used by UnlockConfirmDialog.
     */
    public interface Callback<T> {
        void onCallback(T t);
    }
}
