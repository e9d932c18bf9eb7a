/*
 * Collects typed references to the eleven child views of an auto skin-color item, each looked up
 * by ID under the given root. bind checks them one at a time in field order through nested null
 * checks. The first ID that resolves to null falls out of every enclosing if to the throw at the
 * end, which names that ID. On success the holder keeps rootView as a ConstraintLayout for
 * getRoot.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.blendimage.BlendImageView;

public final class ItemAutoSkinColorBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView firstColorImage;

    @NonNull
    public final ImageView fourthColorImage;

    /**
     * The only child typed as BlendImageView, so the layout must place that view class at
     * second_color_image or the cast in bind fails.
     */
    @NonNull
    public final BlendImageView secondColorImage;

    @NonNull
    public final ImageView selectedImage;

    @NonNull
    public final ImageView thirdColorImage;

    /**
     * Typed as a plain View, so any view class at overlay_view is accepted without a cast.
     */
    @NonNull
    public final View overlayView;

    @NonNull
    public final ImageView overlayImage;

    // Views AutoSkinColorAdapter binds: thumbnail, pro icon, selection frame and name.
    @NonNull
    public final ImageView imageView;

    @NonNull
    public final ImageView vipIcon;

    /**
     * Like overlayView, bound as a plain View, so bind accepts any view type at select_frame.
     */
    @NonNull
    public final View selectFrame;

    @NonNull
    public final TextView nameText;

    /**
     * Parameters arrive in lookup order, which here matches the field order. Because many of them
     * are ImageViews, a misplaced argument still compiles.
     */
    private ItemAutoSkinColorBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView firstColorImage, @NonNull ImageView fourthColorImage, @NonNull BlendImageView secondColorImage, @NonNull ImageView selectedImage, @NonNull ImageView thirdColorImage, @NonNull View overlayView, @NonNull ImageView overlayImage, @NonNull ImageView imageView, @NonNull ImageView vipIcon, @NonNull View selectFrame, @NonNull TextView nameText) {
        this.rootView = rootView;
        this.firstColorImage = firstColorImage;
        this.fourthColorImage = fourthColorImage;
        this.secondColorImage = secondColorImage;
        this.selectedImage = selectedImage;
        this.thirdColorImage = thirdColorImage;
        this.overlayView = overlayView;
        this.overlayImage = overlayImage;
        this.imageView = imageView;
        this.vipIcon = vipIcon;
        this.selectFrame = selectFrame;
        this.nameText = nameText;
    }

    @NonNull
    public static ItemAutoSkinColorBinding bind(@NonNull View rootView) {
        // Holds the ID of the current lookup. Since it is reassigned just before each search, on
        // failure it holds the first missing ID.
        int id;
        ImageView firstColorImage;
        id = R.id.first_color_image;
        firstColorImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (firstColorImage != null) {
            id = R.id.fourth_color_image;
            ImageView fourthColorImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (fourthColorImage != null) {
                id = R.id.second_color_image;
                BlendImageView secondColorImage = (BlendImageView) ViewBindings.findChildViewById(rootView, id);
                if (secondColorImage != null) {
                    id = R.id.selected_image;
                    ImageView selectedImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
                    if (selectedImage != null) {
                        id = R.id.third_color_image;
                        ImageView thirdColorImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
                        if (thirdColorImage != null) {
                            id = R.id.overlay_view;
                            // No cast is needed because the field is a View, so only a null result
                            // can stop the chain here.
                            View overlayView = ViewBindings.findChildViewById(rootView, id);
                            if (overlayView != null) {
                                id = R.id.overlay_image;
                                ImageView overlayImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                if (overlayImage != null) {
                                    id = R.id.image_view;
                                    ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                    if (imageView != null) {
                                        id = R.id.icon_vip;
                                        ImageView vipIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                        if (vipIcon != null) {
                                            id = R.id.select_frame;
                                            View selectFrame = ViewBindings.findChildViewById(rootView, id);
                                            if (selectFrame != null) {
                                                id = R.id.name_text;
                                                TextView nameText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (nameText != null) {
                                                    // Reached only when all eleven lookups succeeded.
                                                    // The ConstraintLayout cast throws
                                                    // ClassCastException for any other root type.
                                                    return new ItemAutoSkinColorBinding((ConstraintLayout) rootView, firstColorImage, fourthColorImage, secondColorImage, selectedImage, thirdColorImage, overlayView, overlayImage, imageView, vipIcon, selectFrame, nameText);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // No nested if has an else, so each null result drops straight here with id still set to
        // the missing view. For example, a missing select_frame is reported by name even though
        // the nine views before it were found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
