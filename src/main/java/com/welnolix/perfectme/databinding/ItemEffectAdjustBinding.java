/*
 * Exposes a TextView as the root view of this binding, and getRoot returns that stored field
 * unchanged.
 */
package com.welnolix.perfectme.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemEffectAdjustBinding implements ViewBinding {
    @NonNull
    private TextView rootView;



    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }
}
