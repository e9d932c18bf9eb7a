/*
 * Provides a RelativeLayout root for the ViewBinding getRoot contract, without child fields or
 * factory methods.
 */
package com.welnolix.perfectme.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityGlskinBinding implements ViewBinding {
    private RelativeLayout root;

    @Override
    public RelativeLayout getRoot() {
        return this.root;
    }
}
