package com.welnolix.perfectme.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.welnolix.perfectme.view.NetImageView;

import org.litepal.R;

/**
 * Binding holding the root ConstraintLayout and a single network image.
 */
public final class ItemImageBinding implements ViewBinding {
    @NonNull
    public final NetImageView image;
    @NonNull
    private final ConstraintLayout rootView;

    private ItemImageBinding(@NonNull ConstraintLayout rootView, @NonNull NetImageView image) {
        this.rootView = rootView;
        this.image = image;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * The image id is taken from the imported org.litepal.R class; the root must be a
     * ConstraintLayout or the cast throws.
     */
    @NonNull
    public static ItemImageBinding bind(@NonNull View rootView) {
        NetImageView image = (NetImageView) rootView.findViewById(R.id.image);
        if (image != null) {
            return new ItemImageBinding((ConstraintLayout) rootView, image);
        }
        throw new NullPointerException("Missing required view with ID: ".concat("image"));
    }
}
