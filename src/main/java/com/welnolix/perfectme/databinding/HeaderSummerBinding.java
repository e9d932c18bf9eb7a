/*
 * Gathers six child views of a header layout whose root is a ConstraintLayout into final typed
 * fields. There is no inflate method, so a caller must pass an already built view tree to bind.
 * bind looks each child up by ID in a fixed order; the first lookup that returns null ends the
 * labeled block and throws NullPointerException naming that ID. Otherwise the private constructor
 * stores the views and the cast root, which getRoot returns. The resource IDs come from the
 * imported butterknife.R class.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import butterknife.R;

import com.welnolix.perfectme.view.NetImageView;

public final class HeaderSummerBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView bottomBar;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final ImageView iconBack;

    @NonNull
    public final NetImageView image;

    @NonNull
    public final ImageView sizeWrapper;

    @NonNull
    public final TextView titleText;

    private HeaderSummerBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull ImageView bottomBar,
        @NonNull TextView descriptionText,
        @NonNull ImageView iconBack,
        @NonNull NetImageView image,
        @NonNull ImageView sizeWrapper,
        @NonNull TextView titleText
    ) {
        this.rootView = rootView;
        this.bottomBar = bottomBar;
        this.descriptionText = descriptionText;
        this.iconBack = iconBack;
        this.image = image;
        this.sizeWrapper = sizeWrapper;
        this.titleText = titleText;
    }

    /**
     * rootView must be a ConstraintLayout, or the cast in the constructor call throws
     * ClassCastException.
     */
    @NonNull
    public static HeaderSummerBinding bind(@NonNull View rootView) {
        // Every child view is required; the first one missing is reported by its ID name.
        String missingId;
        missing_id: {
            int id;
            id = R.id.bottomBar;
            ImageView bottomBar = rootView.findViewById(id);
            if (bottomBar == null) {
                missingId = "bottomBar";
                break missing_id;
            }

            id = R.id.description;
            TextView descriptionText = rootView.findViewById(id);
            if (descriptionText == null) {
                missingId = "description";
                break missing_id;
            }

            id = R.id.iconBack;
            ImageView iconBack = rootView.findViewById(id);
            if (iconBack == null) {
                missingId = "iconBack";
                break missing_id;
            }

            id = R.id.img;
            // The generic findViewById casts the result to NetImageView on assignment, so a plain
            // ImageView carrying the ID img fails with ClassCastException, not with the
            // missing-view error.
            NetImageView image = rootView.findViewById(id);
            if (image == null) {
                missingId = "img";
                break missing_id;
            }

            id = R.id.sizeWrapper;
            ImageView sizeWrapper = rootView.findViewById(id);
            if (sizeWrapper == null) {
                missingId = "sizeWrapper";
                break missing_id;
            }

            id = R.id.title;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                missingId = "title";
                break missing_id;
            }

            // Reached only when all six lookups succeeded; the arguments must stay in the
            // constructor's parameter order.
            return new HeaderSummerBinding((ConstraintLayout) rootView, bottomBar, descriptionText,
                iconBack, image, sizeWrapper, titleText);
        }
        // Only a break gets here, so missingId is set; for example, a layout lacking img produces
        // "Missing required view with ID: img".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Returns the root typed as ConstraintLayout, the narrower type that this binding declares in
     * place of View.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
