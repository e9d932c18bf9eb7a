/*
 * Finds the model download dialog's title, its image with the image's background view, the
 * download button and the close button, beneath a root of any type. Both inflate methods end in
 * bind. bind fills local views in order and calls the private constructor only if all five were
 * found; otherwise it throws, naming the first one missing.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;

/**
 * Binding for dialog_model_download: a title, an image over its background, the download button
 * and the close button.
 */
public final class DialogModelDownloadBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView downloadButton;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final ImageView imageView;

    /**
     * Typed only as View, so any view class with the id image_background fits.
     */
    @NonNull
    public final View imageBackground;

    @NonNull
    public final ImageView closeButton;

    private DialogModelDownloadBinding(@NonNull View rootView, @NonNull TextView downloadButton,
            @NonNull TextView titleView, @NonNull ImageView imageView, @NonNull View imageBackground,
            @NonNull ImageView closeButton) {
        this.rootView = rootView;
        this.downloadButton = downloadButton;
        this.titleView = titleView;
        this.imageView = imageView;
        this.imageBackground = imageBackground;
        this.closeButton = closeButton;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogModelDownloadBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is neither attached nor given a container's layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogModelDownloadBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching by hand after inflating keeps the return value the dialog root. It also means
        // that attachToParent true with a null parent throws.
        View root = inflater.inflate(R.layout.dialog_model_download, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogModelDownloadBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The download button is checked first, then the title, image, background and close
            // button. The error path reports whichever of these is first absent.
            id = R.id.download_button;
            TextView downloadButton = ViewBindings.findChildViewById(rootView, id);
            if (downloadButton == null) {
                break missingId;
            }

            id = R.id.title_view;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            // A view with this id whose class is not ImageView throws a ClassCastException on
            // assignment, not the missing-view error.
            id = R.id.image_view;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.image_background;
            View imageBackground = ViewBindings.findChildViewById(rootView, id);
            if (imageBackground == null) {
                break missingId;
            }

            id = R.id.close_button;
            ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            return new DialogModelDownloadBinding(rootView, downloadButton, titleView, imageView,
                    imageBackground, closeButton);
        }
        // getResourceName gives the full package:type/entry name, for example ending in
        // id/close_button if only the close button is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
