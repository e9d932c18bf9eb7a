/*
 * Offers VIP state in exchange for watching an ad. Yes tries to pop up an ad: VIP is granted when
 * the ad closes, or at once if no ad could be shown. In both cases the watermark is switched off
 * at once and the dialog is dismissed. No only dismisses the dialog.
 */
package com.welnolix.perfectme.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.util.BillingUtil;
import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.ad.AdManager;
import com.prilaren.ad.popad.OnPopAdWindowCloseListener;

public class WatchAdConfirmDialog extends BaseDialog<WatchAdConfirmDialog> {

    private Context context;
    private View btnNo;
    private View btnYes;
    private TextView txtPrice;

    public WatchAdConfirmDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateView() {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_watch_ad_remove, mLlControlHeight, false);
        return inflate;
    }

    @Override
    public void onStop() {
    }

    @Override
    public void setUiBeforShow() {

        btnNo = findViewById(R.id.btn_no);
        btnYes = findViewById(R.id.btn_yes);
        txtPrice = (TextView) findViewById(R.id.txt_price);
        btnYes.setOnClickListener(new View.OnClickListener() {
            // Starts as true and is overwritten on every click with the result of the ad request.
            boolean isShowAdSuccess = true;
            @Override
            public void onClick(View v) {
                // The No button serves only as the anchor view for the ad popup window.
                isShowAdSuccess = AdManager.getInstance().popupNextAd(btnNo, null, new OnPopAdWindowCloseListener() {
                    @Override
                    public void onPopAdWindowClose() {
                        BillingUtil.updateVipState(true);
                    }
                });

                if (!isShowAdSuccess) {
                    BillingUtil.updateVipState(true);
                }
                // Runs right away, even while the ad is still showing, whereas VIP waits for the
                // ad to close.
                BillingUtil.updateShowWatermarkState(false);
                WatchAdConfirmDialog.this.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WatchAdConfirmDialog.this.dismiss();
            }
        });
    }
}
