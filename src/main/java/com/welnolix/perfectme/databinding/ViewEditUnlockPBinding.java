/*
 * Binds a ConstraintLayout-rooted layout made of four image views and two text views, one of them
 * an AppCompatTextView, and exposes them as public final fields. inflate builds the view tree and
 * defers to bind, which resolves each child by id in a fixed order. The binding is constructed
 * only after every lookup succeeds, and the first missing child aborts with a NullPointerException
 * that names its resource, so callers never see a partly filled binding.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewEditUnlockPBinding implements ViewBinding {
    /**
     * The tree's top view as handed to bind, returned unchanged by getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView icPro;

    @NonNull
    public final ImageView icUnlock1;

    @NonNull
    public final ImageView icUnlock2;

    /**
     * Typed as AppCompatTextView, so the view found under its id must be that class or a subclass,
     * or the assignment in bind fails with ClassCastException.
     */
    @NonNull
    public final AppCompatTextView tvUnlockMorePro;

    @NonNull
    public final ImageView icUnlock4;

    @NonNull
    public final TextView tvUnlockMorePro4;

    private ViewEditUnlockPBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icPro,
            @NonNull ImageView icUnlock1, @NonNull ImageView icUnlock2,
            @NonNull AppCompatTextView tvUnlockMorePro, @NonNull ImageView icUnlock4,
            @NonNull TextView tvUnlockMorePro4) {
        this.rootView = rootView;
        this.icPro = icPro;
        this.icUnlock1 = icUnlock1;
        this.icUnlock2 = icUnlock2;
        this.tvUnlockMorePro = tvUnlockMorePro;
        this.icUnlock4 = icUnlock4;
        this.tvUnlockMorePro4 = tvUnlockMorePro4;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewEditUnlockPBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater gets parent only for layout parameters; addView below performs any
        // attaching and needs parent to be non-null.
        View root = inflater.inflate(2131558888, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewEditUnlockPBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required child that is missing.
        int id;
        // Lookups run from icPro first to tvUnlockMorePro4 last; e.g. if only icUnlock4 is absent,
        // id becomes 2131363323 and tvUnlockMorePro4 is never checked.
        missingId: {
            ImageView icPro = ViewBindings.findChildViewById(rootView, 2131362217);
            if (icPro == null) {
                id = 2131362217;
                break missingId;
            }

            ImageView icUnlock1 = ViewBindings.findChildViewById(rootView, 2131362695);
            if (icUnlock1 == null) {
                id = 2131362695;
                break missingId;
            }

            ImageView icUnlock2 = ViewBindings.findChildViewById(rootView, 2131362957);
            if (icUnlock2 == null) {
                id = 2131362957;
                break missingId;
            }

            AppCompatTextView tvUnlockMorePro = ViewBindings.findChildViewById(rootView, 2131363089);
            if (tvUnlockMorePro == null) {
                id = 2131363089;
                break missingId;
            }

            ImageView icUnlock4 = ViewBindings.findChildViewById(rootView, 2131363323);
            if (icUnlock4 == null) {
                id = 2131363323;
                break missingId;
            }

            TextView tvUnlockMorePro4 = ViewBindings.findChildViewById(rootView, 2131363743);
            if (tvUnlockMorePro4 == null) {
                id = 2131363743;
                break missingId;
            }

            return new ViewEditUnlockPBinding((ConstraintLayout) rootView, icPro, icUnlock1,
                    icUnlock2, tvUnlockMorePro, icUnlock4, tvUnlockMorePro4);
        }
        // Turns the stored numeric id into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
