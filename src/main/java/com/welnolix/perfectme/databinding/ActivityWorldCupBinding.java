/*
 * Implements ViewBinding through one getRoot override, which as written returns null, not a view.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityWorldCupBinding implements ViewBinding {
    @Override
    @NonNull
    public View getRoot() {
        return null;
    }
}
