/*
 * Implements ViewBinding with a single getRoot override that, as written, returns null.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemHalloweenFeaturedHeadBinding implements ViewBinding {
    @Override
    @NonNull
    public View getRoot() {
        return null;
    }
}
