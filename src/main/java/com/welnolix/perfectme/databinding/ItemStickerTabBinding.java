/*
 * bind makes its single lookup under R.id.icon, referenced by symbol rather than as a number, and
 * builds the binding only if that view is found. Otherwise it throws a NullPointerException
 * carrying the resource name. Since the constructor is private, bind is the only way in, and
 * getRoot returns the same RelativeLayout.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;

/**
 * Binds the RelativeLayout root and the tab's icon.
 */
public final class ItemStickerTabBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView icon;

    private ItemStickerTabBinding(@NonNull RelativeLayout rootView, @NonNull ImageView icon) {
        this.rootView = rootView;
        this.icon = icon;
    }

    @NonNull
    public static ItemStickerTabBinding bind(@NonNull View rootView) {
        int id;
        id = R.id.icon;
        ImageView icon = ViewBindings.findChildViewById(rootView, id);
        if (icon != null) {
            // The cast to RelativeLayout follows the successful lookup, so a root of another type
            // fails with ClassCastException.
            return new ItemStickerTabBinding((RelativeLayout) rootView, icon);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

}
