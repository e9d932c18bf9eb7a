/*
 * Holds the cancel and download buttons of the update-model confirmation dialog, found beneath a
 * root of any view type. Both inflate methods end in bind, which builds the binding only after
 * both buttons are found.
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
 * Binding for dialog_confirm_update_model: the cancel and download buttons.
 */
public final class DialogConfirmUpdateModelBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView btnCancel;

    @NonNull
    public final TextView btnDownload;

    private DialogConfirmUpdateModelBinding(@NonNull View rootView, @NonNull TextView btnCancel,
            @NonNull TextView btnDownload) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnDownload = btnDownload;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogConfirmUpdateModelBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and no attaching, the root gets no container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogConfirmUpdateModelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is done by hand below so that the returned view is the inflated root. With
        // attachToParent true, a null parent would throw.
        View root = inflater.inflate(R.layout.dialog_confirm_update_model, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogConfirmUpdateModelBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Cancel is checked first, so when both ids are absent the error names btn_cancel
            // only.
            id = R.id.btn_cancel;
            TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btn_download;
            TextView btnDownload = ViewBindings.findChildViewById(rootView, id);
            if (btnDownload == null) {
                break missingId;
            }

            return new DialogConfirmUpdateModelBinding(rootView, btnCancel, btnDownload);
        }
        // The message carries the full resource name, for example ending in id/btn_download when
        // only the download button is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
