/*
 * Binds four children of a ConstraintLayout item: an ImageView, a NetImageView, a TextView and a
 * ThemedImageView. The private constructor is reached only through bind, which searches below the
 * given root for each id in ascending order and stops at the first null with a
 * NullPointerException carrying that id's resource name. Its lookups match
 * ItemRvAutobeautyPresetBinding.bind id for id, and each search covers only the root passed in.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.themeskin.ThemedImageView;
import com.welnolix.perfectme.view.NetImageView;

public final class ItemRvAutobeautySubBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView image;

    @NonNull
    public final NetImageView netImage;

    @NonNull
    public final TextView label;

    @NonNull
    public final ThemedImageView icon;

    private ItemRvAutobeautySubBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView image,
            @NonNull NetImageView netImage, @NonNull TextView label,
            @NonNull ThemedImageView icon) {
        this.rootView = rootView;
        this.image = image;
        this.netImage = netImage;
        this.label = label;
        this.icon = icon;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemRvAutobeautySubBinding bind(@NonNull View rootView) {
        // Updated before each lookup, so at the throw it equals the failing id. For example, if
        // image is missing, the message names 2131362695 and no later id is queried.
        int id;
        missingId: {
            id = 2131362695;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image != null) {
                id = 2131362707;
                NetImageView netImage = ViewBindings.findChildViewById(rootView, id);
                if (netImage != null) {
                    id = 2131363172;
                    TextView label = ViewBindings.findChildViewById(rootView, id);
                    if (label != null) {
                        id = 2131363537;
                        ThemedImageView icon = ViewBindings.findChildViewById(rootView, id);
                        if (icon != null) {
                            // Casts the root only after every child is found, so a root of another
                            // type raises ClassCastException here.
                            return new ItemRvAutobeautySubBinding((ConstraintLayout) rootView, image,
                                    netImage, label, icon);
                        }
                    }
                }
            }
            // Runs only on a failed lookup and skips straight to the throw below.
            break missingId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

}
