/*
 * Asks the user to confirm paying to remove the watermark. Both buttons log a pair of analytics
 * events under the save_page category, and only Yes starts the billing purchase before closing.
 * The dialog library calls onCreateView to inflate the layout and then setUiBeforShow to bind the
 * buttons and the shown price, so the views exist only after inflation.
 */
package com.welnolix.perfectme.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.util.BillingUtil;
import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.googleanalysis.GaManager;

public class BuyConfirmDialog extends BaseDialog<BuyConfirmDialog> {
    /**
     * Kept apart from the library's mContext because the Yes handler casts it to Activity for
     * billing, so the dialog must be built with an Activity.
     */
    private Context context;

    private View btnNo;
    private View btnYes;

    private TextView txtPrice;


    public BuyConfirmDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_buy_remove, mLlControlHeight, false);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        btnNo = findViewById(R.id.btn_no);
        btnYes = findViewById(R.id.btn_yes);

        txtPrice = (TextView) findViewById(R.id.txt_price);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaManager.sendEvent("save_page", "watermarkclose_remove");
                // The second event appends the price, giving the label watermarkclose_remove_1.99,
                // since concatenating the double 1.99 prints as 1.99.
                GaManager.sendEvent("save_page", "watermarkclose_remove_" + 1.99);
                BillingUtil.pay((Activity) context, "com.welnolix.perfectme.removewatermark1");
                dismiss();
            }
        });

        txtPrice.setText("$1.99");

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaManager.sendEvent("save_page", "watermarkclose_close");
                GaManager.sendEvent("save_page", "watermarkclose_close_" + 1.99);
                dismiss();
            }
        });
    }

    /**
     * The empty body replaces the base class's onStop, so whatever the base class would do at stop
     * is skipped.
     */
    @Override
    public void onStop() {

    }
}
