/*
 * Shows a dialog inflated from dialog_unlock, whose title view displays the string passed to the
 * constructor.
 */
package com.welnolix.perfectme.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welnolix.perfectme.R;
import com.flyco.dialog.widget.base.BaseDialog;

public class UnlockDoneDialog extends BaseDialog<ConfirmDialog> {

    private Context context;
    /**
     * Holds the whole formatted message, not only a pack name; UnlockDialogHelper passes the
     * filled tips_unlock_done text.
     */
    private String pack;

    public UnlockDoneDialog(Context context, String pack) {
        super(context);
        this.context = context;
        this.pack = pack;
    }

    @Override
    public View onCreateView() {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_unlock, mLlControlHeight, false);

        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        TextView txtTitle = (TextView)findViewById(R.id.txt_title);
        txtTitle.setText(pack);
    }
}
