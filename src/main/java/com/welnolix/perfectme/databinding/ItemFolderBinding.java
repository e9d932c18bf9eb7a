/*
 * Exposes a RelativeLayout as the root view of this binding, and getRoot returns that stored field
 * unchanged to callers.
 */
package com.welnolix.perfectme.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemFolderBinding implements ViewBinding {
    @NonNull
    private RelativeLayout rootView;



    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
