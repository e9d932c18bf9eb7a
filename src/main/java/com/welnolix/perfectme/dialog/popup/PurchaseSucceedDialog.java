/*
 * Shows a looping Lottie animation with a completion button, controlled by a one-shot session
 * flag. showIfNeeded creates and shows the dialog only while SessionFlag is set. show clears the
 * flag before it displays the dialog, so each time the flag is set, the two methods together show
 * at most one dialog. The animation keeps playing until the complete button cancels it and closes
 * the dialog.
 */
package com.welnolix.perfectme.dialog.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.flyco.dialog.widget.base.BaseDialog;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.config.SessionFlag;
import com.airbnb.lottie.LottieAnimationView;

public class PurchaseSucceedDialog extends BaseDialog<PurchaseSucceedDialog> {

    public PurchaseSucceedDialog(Context context) {
        super(context);
    }

    @Override
    public View onCreateView() {
        setCanceledOnTouchOutside(false);
        return LayoutInflater.from(mContext).inflate(R.layout.dialog_purchase_succeed, mLlControlHeight, false);
    }

    @Override
    public void setUiBeforShow() {
        LottieAnimationView animationView = findViewById(R.id.lottie);
        // The animation JSON loads its images from this assets folder.
        animationView.setImageAssetsFolder("lottie/images");
        animationView.setAnimation("lottie/purchase_succeed.json");
        // loop forever
        animationView.setRepeatCount(-1);
        animationView.playAnimation();
        findViewById(R.id.btn_complete).setOnClickListener(v -> {
            // Cancelled before dismissing, so the endless loop stops along with the dialog.
            animationView.cancelAnimation();
            dismiss();
        });
    }

    @Override
    public void show() {
        SessionFlag.getInstance().setFlag(false);   //每次show之前都应该先把flag置false
        super.show();
    }

    public static void showIfNeeded(Context context) {
        if (SessionFlag.getInstance().getFlag()) {
            PurchaseSucceedDialog purchaseSucceedDialog = new PurchaseSucceedDialog(context);
            purchaseSucceedDialog.show();
        }
    }
}
