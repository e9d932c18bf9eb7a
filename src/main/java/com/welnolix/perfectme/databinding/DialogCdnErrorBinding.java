/*
 * Exposes a LinearLayout as this dialog binding's root view, returned unchanged by getRoot from
 * the rootView field.
 */
package com.welnolix.perfectme.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogCdnErrorBinding implements ViewBinding {
    @NonNull
    private LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
