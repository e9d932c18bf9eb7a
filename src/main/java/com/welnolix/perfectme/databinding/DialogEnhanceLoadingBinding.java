/*
 * Binds the single spinner image of the enhance loading dialog. inflate inflates the layout and
 * calls bind, which checks for the spinner and then builds the binding.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;

/**
 * Binding for dialog_enhance_loading: the spinning image shown while an enhancement runs.
 */
public final class DialogEnhanceLoadingBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView spinnerView;

    private DialogEnhanceLoadingBinding(@NonNull View rootView, @NonNull ImageView spinnerView) {
        this.rootView = rootView;
        this.spinnerView = spinnerView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogEnhanceLoadingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so that the loading root itself is returned. If attachToParent is
        // true, parent must then be non-null.
        View root = inflater.inflate(R.layout.dialog_enhance_loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogEnhanceLoadingBinding bind(@NonNull View rootView) {
        // With only one view, no labeled block is needed: the only id that can be missing is
        // spinner_view.
        int id = R.id.spinner_view;
        // A view with this id that is not an ImageView throws a ClassCastException here instead of
        // the missing-view error.
        ImageView spinnerView = ViewBindings.findChildViewById(rootView, id);
        if (spinnerView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new DialogEnhanceLoadingBinding(rootView, spinnerView);
    }
}
