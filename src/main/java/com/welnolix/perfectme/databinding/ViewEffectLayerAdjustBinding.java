/*
 * Binds a small ConstraintLayout-rooted layout holding a BidirectionalSeekBar and an
 * AppCompatTextView as public final fields. inflate builds the tree and calls bind, which looks up
 * the seek bar and then the text view and constructs the binding only when both are found; a
 * missing one raises NullPointerException carrying its resource name.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.BidirectionalSeekBar;

public final class ViewEffectLayerAdjustBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final BidirectionalSeekBar sbEffectLayerAdjust;

    @NonNull
    public final AppCompatTextView tvSbProgress;

    private ViewEffectLayerAdjustBinding(@NonNull ConstraintLayout rootView,
            @NonNull BidirectionalSeekBar sbEffectLayerAdjust, @NonNull AppCompatTextView tvSbProgress) {
        this.rootView = rootView;
        this.sbEffectLayerAdjust = sbEffectLayerAdjust;
        this.tvSbProgress = tvSbProgress;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewEffectLayerAdjustBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies layout parameters only; attaching is done by addView below, which needs
        // a non-null parent.
        View root = inflater.inflate(2131558889, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewEffectLayerAdjustBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required child that is missing.
        int id;
        // If both children are missing only the seek bar's id, 2131361874, is reported, since the
        // block is left at the first failure.
        missingId: {
            // The generic lookup result is cast on assignment, so a view of another class under
            // this id throws ClassCastException instead of taking the missing-view path.
            BidirectionalSeekBar sbEffectLayerAdjust = ViewBindings.findChildViewById(rootView, 2131361874);
            if (sbEffectLayerAdjust == null) {
                id = 2131361874;
                break missingId;
            }

            AppCompatTextView tvSbProgress = ViewBindings.findChildViewById(rootView, 2131361875);
            if (tvSbProgress == null) {
                id = 2131361875;
                break missingId;
            }

            return new ViewEffectLayerAdjustBinding((ConstraintLayout) rootView, sbEffectLayerAdjust,
                    tvSbProgress);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
