/*
 * Binds a quick-magic item whose RelativeLayout root holds a NetImageView and a VideoTextureView.
 * inflate creates the layout from a resource and passes the new root to bind. bind resolves both
 * children by R.id constants and builds the instance, so both paths share one lookup and failure
 * rule.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.welnolix.perfectme.view.NetImageView;
import com.welnolix.video.view.video.VideoTextureView;

import org.litepal.R;

public final class ItemQuickMagicBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final NetImageView image;

    @NonNull
    public final VideoTextureView video;

    private ItemQuickMagicBinding(@NonNull RelativeLayout rootView, @NonNull NetImageView image,
            @NonNull VideoTextureView video) {
        this.rootView = rootView;
        this.image = image;
        this.video = video;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemQuickMagicBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with false returns the new item root itself rather than the parent, which is
        // what bind needs; attaching is done by hand below only when the caller asks.
        View root = inflater.inflate(R.layout.item_quick_magic, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemQuickMagicBinding bind(@NonNull View rootView) {
        // Holds the name of the view being looked up, reported if it is missing.
        String missingId;
        // If image is missing, the block is left with missingId "image"; if only video is missing,
        // it holds "video".
        missingId: {
            missingId = "image";
            NetImageView image = rootView.findViewById(R.id.image);
            if (image == null) {
                break missingId;
            }

            missingId = "video";
            VideoTextureView video = rootView.findViewById(R.id.video);
            if (video == null) {
                break missingId;
            }

            return new ItemQuickMagicBinding((RelativeLayout) rootView, image, video);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
