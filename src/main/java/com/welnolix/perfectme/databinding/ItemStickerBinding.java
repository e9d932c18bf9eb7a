/*
 * Holds typed references to the child views of one sticker item whose root is a ConstraintLayout.
 * The static bind method looks each child up by resource ID in a fixed order and stops at the
 * first one that is absent, throwing a NullPointerException that names it. When all nine are
 * found, it casts the root and hands everything to the private constructor. Callers reach the root
 * through getRoot and the children through the public final fields, which are set once and never
 * reassigned.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.welnolix.perfectme.view.blendimage.BlendImageView;

import org.litepal.R;

public final class ItemStickerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView download;

    @NonNull
    public final BlendImageView image;

    @NonNull
    public final ImageView loading;

    @NonNull
    public final ImageView noneImage;

    @NonNull
    public final ImageView pro;

    @NonNull
    public final ImageView selectEdit;

    @NonNull
    public final ImageView selectFrame;

    @NonNull
    public final ImageView selectShadow;

    @NonNull
    public final TextView tag;

    /**
     * Private, so bind is the only way to build an instance, and bind passes nothing until every
     * lookup has returned non-null.
     */
    private ItemStickerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView download,
            @NonNull BlendImageView image, @NonNull ImageView loading,
            @NonNull ImageView noneImage, @NonNull ImageView pro, @NonNull ImageView selectEdit,
            @NonNull ImageView selectFrame, @NonNull ImageView selectShadow, @NonNull TextView tag) {
        this.rootView = rootView;
        this.download = download;
        this.image = image;
        this.loading = loading;
        this.noneImage = noneImage;
        this.pro = pro;
        this.selectEdit = selectEdit;
        this.selectFrame = selectFrame;
        this.selectShadow = selectShadow;
        this.tag = tag;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the same view that was given to bind, now typed as ConstraintLayout, so callers
        // can attach or inflate it directly.
        return rootView;
    }

    @NonNull
    public static ItemStickerBinding bind(@NonNull View rootView) {
        // The name is set before each lookup so the exception reports the first missing view.
        String missingId;
        // A break from this labeled block skips the return and lands on the throw, so the
        // exception is reached only when a lookup fails.
        missingId: {
            missingId = "download";
            ImageView download = rootView.findViewById(R.id.download);
            if (download == null) {
                break missingId;
            }

            missingId = "image";
            BlendImageView image = rootView.findViewById(R.id.image);
            if (image == null) {
                break missingId;
            }

            missingId = "loading";
            ImageView loading = rootView.findViewById(R.id.loading);
            if (loading == null) {
                break missingId;
            }

            missingId = "noneImage";
            // The exception names the Java field (noneImage), not the resource name (none_image),
            // and the same holds for the later select fields.
            ImageView noneImage = rootView.findViewById(R.id.none_image);
            if (noneImage == null) {
                break missingId;
            }

            missingId = "pro";
            ImageView pro = rootView.findViewById(R.id.pro);
            if (pro == null) {
                break missingId;
            }

            missingId = "selectEdit";
            ImageView selectEdit = rootView.findViewById(R.id.select_edit);
            if (selectEdit == null) {
                break missingId;
            }

            missingId = "selectFrame";
            ImageView selectFrame = rootView.findViewById(R.id.select_frame);
            if (selectFrame == null) {
                break missingId;
            }

            missingId = "selectShadow";
            ImageView selectShadow = rootView.findViewById(R.id.select_shadow);
            if (selectShadow == null) {
                break missingId;
            }

            missingId = "tag";
            TextView tag = rootView.findViewById(R.id.tag);
            if (tag == null) {
                break missingId;
            }

            // This cast assumes the root is a ConstraintLayout; any other root type fails here
            // with ClassCastException even though every child was found.
            return new ItemStickerBinding((ConstraintLayout) rootView, download, image, loading,
                    noneImage, pro, selectEdit, selectFrame, selectShadow, tag);
        }
        // For example, if loading is missing, download and image are found first, then the break
        // leaves missingId as "loading", and the message ends with that name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
