/*
 * Two-button question dialog whose subtitle, content and button texts can be set before or after
 * its views exist. Each setter stores the text and then tries to apply it. An apply step writes
 * only when the binding exists and the text is non-empty, and initViews applies all four again, so
 * texts set before showing still reach the views. Both buttons dismiss the dialog first and then
 * notify the listener.
 */
package com.welnolix.perfectme.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.welnolix.perfectme.databinding.DialogAskBinding;

public class AskDialog extends ScreenCompatDialog {

    /**
     * May be null; button clicks then only dismiss the dialog.
     */
    private AskListener listener;

    private String confirmText;
    private String cancelText;
    private String contentText;
    private String subtitleText;

    private DialogAskBinding binding;

    public AskDialog(Context context, AskListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Resolves a string resource through the dialog's context; the three setters that take
     * resource ids use it.
     */
    private String getString3(int resId) {
        return getContext().getString(resId);
    }

    private void applyCancelText() {
        // Null or empty text leaves the layout's default label in place; a null binding means
        // initViews will apply the text later.
        if (!TextUtils.isEmpty(cancelText) && binding != null) {
            binding.btnCancel.setText(cancelText);
        }
    }

    private void applyContent() {
        if (!TextUtils.isEmpty(contentText) && binding != null) {
            binding.tvContent.setText(contentText);
        }
    }

    private void applyConfirmText() {
        if (!TextUtils.isEmpty(confirmText) && binding != null) {
            binding.btnConfirm.setText(confirmText);
        }
    }

    private void applySubtitle() {
        if (!TextUtils.isEmpty(subtitleText) && binding != null) {
            binding.tvSubtitle.setText(subtitleText);
        }
    }

    @Override
    public View createContentView() {
        // Inflated without a parent, unlike the other dialogs here, which pass
        // getContentContainer().
        binding = DialogAskBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void initViews() {

        applySubtitle();
        applyContent();
        applyCancelText();
        applyConfirmText();

        // Dismissal happens before the listener runs, so the listener sees the dialog already
        // closing.
        binding.btnCancel.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
        binding.btnConfirm.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
    }

    public AskDialog setCancelText(int resId) {
        this.cancelText = getString3(resId);
        applyCancelText();
        return this;
    }

    /**
     * Unlike the other setters, this one takes a ready string rather than a resource id.
     */
    public AskDialog setContent(String content) {
        this.contentText = content;
        applyContent();
        return this;
    }

    public AskDialog setConfirmText(int resId) {
        this.confirmText = getString3(resId);
        applyConfirmText();
        return this;
    }

    public AskDialog setSubtitle(int resId)
    {
        this.subtitleText =getString3(resId);
        applySubtitle();
        return this;
    }

    public interface AskListener {

        void onConfirm();

        void onCancel();

    }
}
