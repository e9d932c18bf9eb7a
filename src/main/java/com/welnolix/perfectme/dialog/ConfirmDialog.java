package com.welnolix.perfectme.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welnolix.perfectme.R;
import com.flyco.dialog.widget.base.BaseDialog;

/**
 * A generic Yes/No dialog. Only Yes reaches the callback, with true, and No dismisses without
 * calling it, so callers never receive false.
 */
public class ConfirmDialog extends BaseDialog<ConfirmDialog> {
    private Context context;

    private Callback<Boolean> callback;

    private String title;
    private String text;

    private TextView txtTitle;
    private TextView txtText;

    private View btnNo;
    private View btnYes;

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


        btnNo = findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnYes = findViewById(R.id.btn_yes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it sees the dialog still showing. A null
                // callback makes Yes throw.
                callback.onCallback(true);
                dismiss();
            }
        });

    }

    /**
     * This single-method listener is shared with UnlockConfirmDialog.
     */
    public interface Callback<T> {
        void onCallback(T t);
    }
}
