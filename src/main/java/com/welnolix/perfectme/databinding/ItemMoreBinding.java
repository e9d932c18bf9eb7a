/*
 * Exposes a LinearLayout root through the ViewBinding contract; getRoot returns the private
 * rootView field as stored, with no child references.
 */
package com.welnolix.perfectme.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemMoreBinding implements ViewBinding {
    @NonNull
    private LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

}
