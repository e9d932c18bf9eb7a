/*
 * Full-screen, non-cancelable dialog that takes text in an edit field and hands the trimmed text
 * to a ConfirmListener. The constructor sets up the window. onCreate inflates the layout, binds
 * the views, then focuses the field and raises the soft keyboard. OK passes non-blank input on
 * without closing the dialog, while cancel dismisses it.
 */
package com.welnolix.perfectme.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.util.ScreenUtil;

public class EditFolderDialog extends Dialog {
    @BindView(2131362253)
    EditText mEtCode;
    @BindView(2131363516)
    TextView mTvOK;
    private ConfirmListener confirmListener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public EditFolderDialog(Context context, ConfirmListener confirmListener) {
        super(context, 2131952436);
        this.confirmListener = confirmListener;

        // With both off, neither the back key nor a tap outside closes the dialog; only
        // clickCancel or another dismiss() call does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setWindowAnimations(2131951857);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Zero decor padding plus MATCH_PARENT size lets the content fill the whole window instead
        // of sitting in an inset dialog frame.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(attributes);
    }

    public void focusInput() {
        mEtCode.setFocusable(true);
        mEtCode.setFocusableInTouchMode(true);
        mEtCode.requestFocus();
        //调用系统输入法
        InputMethodManager inputManager = (InputMethodManager) mEtCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEtCode, 0);
    }

    @OnClick(2131363421)
    public void clickCancel() {
        dismiss();
    }

    @OnClick(2131363516)
    public void clickOK() {
        // Whitespace-only input trims to empty and is ignored, leaving the dialog open; for "
        // holiday " the listener receives "holiday".
        if (!TextUtils.isEmpty(mEtCode.getText().toString().trim())) {
            confirmListener.onConfirm(mEtCode.getText().toString().trim());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_edit_folder);
        // Must follow setContentView, since the binding's required-view lookups throw if the
        // layout is not yet inflated.
        ButterKnife.bind(this);
        // Posting defers focusing until the field is attached and laid out, when requestFocus and
        // showSoftInput can take effect.
        mEtCode.post(() -> focusInput());
        layoutListener = () -> {
            final Rect r = new Rect();
            if (getContext() == null) {
                return;
            }
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            ScreenUtil.getScreenHeight();
        };
        setupKeyboard(mEtCode);
    }

    private void setupKeyboard(EditText mEtCode) {
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(mEtCode, InputMethodManager.SHOW_IMPLICIT);
    }

    public interface ConfirmListener {
        void onConfirm(String path);
    }
}
