/*
 * Asks the user to confirm an unlock, showing a given title and message in its own layout. It
 * reuses ConfirmDialog's Callback type, but only the Yes button reports, and it reports true. No
 * just dismisses, so the callback never receives false, and a caller learns of a refusal only by
 * getting no call.
 */
package com.welnolix.perfectme.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welnolix.perfectme.R;
import com.flyco.dialog.widget.base.BaseDialog;

public class UnlockConfirmDialog extends BaseDialog<UnlockConfirmDialog> {
    private Context context;

    /**
     * Must not be null when Yes is tapped, since it is called without a check.
     */
    private ConfirmDialog.Callback<Boolean> callback;

    private String title;
    private String text;

    private TextView txtTitle;
    private TextView txtText;

    private View btnNo;
    private View btnYes;

    public UnlockConfirmDialog(Context context, String title, String text, ConfirmDialog.Callback<Boolean> callback) {
        super(context);
        this.context = context;

        this.title = title;
        this.text = text;

        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_confirm_unlock, mLlControlHeight, false);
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
                callback.onCallback(true);
                dismiss();
            }
        });

    }

    /**
     * The empty body replaces the base class's onStop, so the base class's stop handling does not
     * run.
     */
    @Override
    public void onStop() {

    }

}
