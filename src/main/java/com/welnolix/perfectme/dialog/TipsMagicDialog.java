/*
 * Shows a tip layout that closes on a tap anywhere: outside the dialog through
 * setCanceledOnTouchOutside, and inside through a click listener on the layout's bg view.
 */
package com.welnolix.perfectme.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.welnolix.perfectme.R;
import com.flyco.dialog.widget.base.BaseDialog;

public class TipsMagicDialog extends BaseDialog<TipsMagicDialog> {
    private Context context;

    public TipsMagicDialog(Context context) {
        super(context);
        this.context = context;

        setCanceledOnTouchOutside(true);
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_tips_magic, mLlControlHeight, false);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        // Any tap that reaches the bg view dismisses the dialog, but a child view that handles its
        // own clicks keeps the tap and does not pass it here.
        findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
