/*
 * Holds typed references to a summer item's five child views under a ConstraintLayout root: a text
 * label, a network-loaded image, two image views and a video texture view. bind finds them in a
 * fixed order using literal integer IDs, throws a NullPointerException naming the first one that
 * is missing, and otherwise casts the root and builds the binding through the private constructor.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.welnolix.perfectme.view.NetImageView;
import com.welnolix.video.view.video.VideoTextureView;

public final class ItemSummerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView displayName;

    @NonNull
    public final NetImageView img;

    @NonNull
    public final ImageView mask;

    @NonNull
    public final ImageView tryBtn;

    @NonNull
    public final VideoTextureView videoView;

    /**
     * Private, so instances only come from bind, after all five views have been found.
     */
    private ItemSummerBinding(@NonNull ConstraintLayout rootView, @NonNull TextView displayName,
            @NonNull NetImageView img, @NonNull ImageView mask, @NonNull ImageView tryBtn,
            @NonNull VideoTextureView videoView) {
        this.rootView = rootView;
        this.displayName = displayName;
        this.img = img;
        this.mask = mask;
        this.tryBtn = tryBtn;
        this.videoView = videoView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSummerBinding bind(@NonNull View rootView) {
        // The name is set before each lookup so the exception reports the first missing view.
        String missingId;
        missingId: {
            missingId = "displayName";
            // The IDs here are integer literals rather than named constants, so they must equal
            // the IDs in the inflated layout; if one differs, findViewById returns null and bind
            // throws for that field.
            TextView displayName = rootView.findViewById(2131362208);
            if (displayName == null) {
                break missingId;
            }

            missingId = "img";
            NetImageView img = rootView.findViewById(2131362463);
            if (img == null) {
                break missingId;
            }

            missingId = "mask";
            ImageView mask = rootView.findViewById(2131362769);
            if (mask == null) {
                break missingId;
            }

            missingId = "tryBtn";
            ImageView tryBtn = rootView.findViewById(2131363385);
            if (tryBtn == null) {
                break missingId;
            }

            missingId = "videoView";
            VideoTextureView videoView = rootView.findViewById(2131363637);
            if (videoView == null) {
                break missingId;
            }

            // The cast assumes the root is a ConstraintLayout; any other root type throws
            // ClassCastException here.
            return new ItemSummerBinding((ConstraintLayout) rootView, displayName, img, mask, tryBtn, videoView);
        }
        // Reached only through a break; missingId holds the field name whose lookup returned null,
        // for example "tryBtn".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
