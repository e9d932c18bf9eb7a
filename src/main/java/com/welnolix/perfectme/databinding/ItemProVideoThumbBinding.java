/*
 * Binds a video thumbnail item to typed fields: a RelativeLayout root with a background image, an
 * icon image and a name label. bind looks up the three children in order and constructs the
 * binding only if all are present, so callers can use ivBg, ivIcon and tvName without null checks.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemProVideoThumbBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView ivBg;

    @NonNull
    public final ImageView ivIcon;

    @NonNull
    public final TextView tvName;

    private ItemProVideoThumbBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivBg,
                                     @NonNull ImageView ivIcon, @NonNull TextView tvName) {
        this.rootView = rootView;
        this.ivBg = ivBg;
        this.ivIcon = ivIcon;
        this.tvName = tvName;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Each failed lookup breaks out of the labeled block with missingId already set, so the
     * exception names the first absent child. If ivBg and ivIcon are found but tvName is not, the
     * message ends in "tvName". The root must be a RelativeLayout or the final cast throws.
     */
    @NonNull
    public static ItemProVideoThumbBinding bind(@NonNull View rootView) {
        // Holds the name of the view being looked up, reported if it is missing.
        String missingId;
        missingId:
        {
            missingId = "ivBg";
            ImageView ivBg = rootView.findViewById(2131362496);
            if (ivBg == null) {
                break missingId;
            }

            missingId = "ivIcon";
            ImageView ivIcon = rootView.findViewById(2131362487);
            if (ivIcon == null) {
                break missingId;
            }

            missingId = "tvName";
            TextView tvName = rootView.findViewById(2131363392);
            if (tvName == null) {
                break missingId;
            }

            return new ItemProVideoThumbBinding((RelativeLayout) rootView, ivBg, ivIcon, tvName);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
