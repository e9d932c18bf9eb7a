/*
 * Shows a fixed layout that says no gift is available. It binds no views and adds no buttons, so
 * closing it is left to the base dialog's default behaviour.
 */
package com.welnolix.perfectme.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.welnolix.perfectme.R;
import com.flyco.dialog.widget.base.BaseDialog;

public class NoGiftDialog extends BaseDialog<ConfirmDialog> {
    private Context context;

    public NoGiftDialog(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_gift, mLlControlHeight, false);
        return view;
    }

    @Override
    public void setUiBeforShow() {

    }
}
