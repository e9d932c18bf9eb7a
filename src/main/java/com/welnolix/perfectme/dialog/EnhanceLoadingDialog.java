/*
 * Shows a loading dialog that the user cannot cancel. It starts a spinner animation when its views
 * are set up and clears that animation before it is dismissed.
 */
package com.welnolix.perfectme.dialog;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;

import com.welnolix.perfectme.databinding.DialogEnhanceLoadingBinding;

import app.util6.ToastUtil;

public class EnhanceLoadingDialog extends ScreenCompatDialog {

    private DialogEnhanceLoadingBinding binding;

    public EnhanceLoadingDialog(@NonNull Context context) {
        super(context);
        // Because the dialog is not cancelable, the back key and outside touches leave it open;
        // onBackPressed below only shows a toast.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @NonNull
    @Override
    public View createContentView() {
        binding = DialogEnhanceLoadingBinding.inflate(getLayoutInflater(), contentContainer, false);
        return binding.getRoot();
    }

    @Override
    public void dismiss() {
        // Needs createContentView to have run first, because binding is only set there.
        binding.spinnerView.clearAnimation();
        super.dismiss();
    }

    @Override
    public void initViews() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), 2130771981);
        binding.spinnerView.startAnimation(animation);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed does not dismiss a non-cancelable dialog, so this toast is the only
        // response to the back key.
        ToastUtil.showRes(2131886488);
    }

}
