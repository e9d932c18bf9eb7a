/*
 * Exposes a panel's root ConstraintLayout through the ViewBinding contract; getRoot returns the
 * privately held rootView field as is.
 */
package com.welnolix.perfectme.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class PanelEditHipBinding implements ViewBinding {
    @NonNull
    private ConstraintLayout rootView;

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
