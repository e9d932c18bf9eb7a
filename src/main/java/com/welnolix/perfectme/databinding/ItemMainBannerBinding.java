/*
 * Implements ViewBinding by returning its stored RelativeLayout field from getRoot; it declares no
 * bind method and no child view fields.
 */
package com.welnolix.perfectme.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemMainBannerBinding implements ViewBinding {
    @NonNull
    private RelativeLayout rootView;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
