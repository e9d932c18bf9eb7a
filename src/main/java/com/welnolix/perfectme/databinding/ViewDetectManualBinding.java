/*
 * Satisfies the ViewBinding contract for a ConstraintLayout-rooted layout; getRoot returns the
 * stored rootView field as is.
 */
package com.welnolix.perfectme.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ViewDetectManualBinding implements ViewBinding {
    private ConstraintLayout rootView;

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
