/*
 * Finds the four required views of the ask dialog layout under a root of any view type and exposes
 * them as final fields. Both inflate methods lead to bind, and bind alone calls the private
 * constructor, only after every lookup succeeds.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;

/**
 * Binding for dialog_ask: a subtitle, a content text and the cancel and confirm buttons.
 */
public final class DialogAskBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView tvSubtitle;

    @NonNull
    public final TextView tvContent;

    @NonNull
    public final TextView btnCancel;

    @NonNull
    public final TextView btnConfirm;

    private DialogAskBinding(@NonNull View rootView, @NonNull TextView tvSubtitle,
            @NonNull TextView tvContent, @NonNull TextView btnCancel, @NonNull TextView btnConfirm) {
        this.rootView = rootView;
        this.tvSubtitle = tvSubtitle;
        this.tvContent = tvContent;
        this.btnCancel = btnCancel;
        this.btnConfirm = btnConfirm;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogAskBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root keeps no container layout params and stays unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogAskBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so that the method always returns this binding's root.
        // Attaching, when asked for, happens on the next line and needs a non-null parent.
        View root = inflater.inflate(R.layout.dialog_ask, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogAskBinding bind(@NonNull View rootView) {
        int id;
        // Leaving this block by break skips the return and falls to the error path, with id still
        // set to the first absent view. For example, if the subtitle was found but the content was
        // not, the error names tv_content.
        missingId: {
            id = R.id.tv_subtitle;
            TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (tvSubtitle == null) {
                break missingId;
            }

            id = R.id.tv_content;
            TextView tvContent = ViewBindings.findChildViewById(rootView, id);
            if (tvContent == null) {
                break missingId;
            }

            id = R.id.btn_cancel;
            TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btn_confirm;
            TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
            if (btnConfirm == null) {
                break missingId;
            }

            // No cast is applied to the root, so any View root is accepted as long as the four
            // children are found beneath it.
            return new DialogAskBinding(rootView, tvSubtitle, tvContent, btnCancel, btnConfirm);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
