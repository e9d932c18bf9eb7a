/*
 * Binds a ConstraintLayout-rooted layout containing an image view, five plain divider views and
 * three ThemedImageView children, exposing each as a public final field. inflate creates the tree
 * and forwards it to bind. bind searches for the nine children one at a time in field order and
 * calls the private constructor only when all have been found, so each field of an instance is
 * non-null. The first child that cannot be found ends the search with a NullPointerException
 * naming its resource entry.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.themeskin.ThemedImageView;

public final class ViewHalfBodyModeBinding implements ViewBinding {
    /**
     * The root handed to bind, cast to ConstraintLayout, and returned by getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView ivHalfbodyMode;

    /**
     * The five divider fields are typed as plain View, so any view class under their ids is
     * accepted without a cast failure.
     */
    @NonNull
    public final View vDivider1;

    @NonNull
    public final View vDivider2;

    @NonNull
    public final View vDivider3;

    @NonNull
    public final View vDivider4;

    @NonNull
    public final View vDivider5;

    /**
     * Typed as ThemedImageView, so the view found under this id must be that class or a subclass,
     * else the assignment in bind throws ClassCastException.
     */
    @NonNull
    public final ThemedImageView vHalfbodyPro1;

    @NonNull
    public final ThemedImageView vHalfbodyPro2;

    @NonNull
    public final ThemedImageView vHalfbodyPro3;

    private ViewHalfBodyModeBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView ivHalfbodyMode, @NonNull View vDivider1, @NonNull View vDivider2,
            @NonNull View vDivider3, @NonNull View vDivider4, @NonNull View vDivider5,
            @NonNull ThemedImageView vHalfbodyPro1, @NonNull ThemedImageView vHalfbodyPro2,
            @NonNull ThemedImageView vHalfbodyPro3) {
        this.rootView = rootView;
        this.ivHalfbodyMode = ivHalfbodyMode;
        this.vDivider1 = vDivider1;
        this.vDivider2 = vDivider2;
        this.vDivider3 = vDivider3;
        this.vDivider4 = vDivider4;
        this.vDivider5 = vDivider5;
        this.vHalfbodyPro1 = vHalfbodyPro1;
        this.vHalfbodyPro2 = vHalfbodyPro2;
        this.vHalfbodyPro3 = vHalfbodyPro3;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewHalfBodyModeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching lets parent supply layout parameters; a true
        // attachToParent then requires a non-null parent for addView.
        View root = inflater.inflate(2131558894, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewHalfBodyModeBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required child that is missing.
        int id;
        // Every branch records its id just before breaking, e.g. a layout lacking vDivider4 leaves
        // id at 2131363236, and vDivider5 and the three themed views are never searched.
        missingId: {
            ImageView ivHalfbodyMode = ViewBindings.findChildViewById(rootView, 2131362043);
            if (ivHalfbodyMode == null) {
                id = 2131362043;
                break missingId;
            }

            View vDivider1 = ViewBindings.findChildViewById(rootView, 2131362297);
            if (vDivider1 == null) {
                id = 2131362297;
                break missingId;
            }

            View vDivider2 = ViewBindings.findChildViewById(rootView, 2131362298);
            if (vDivider2 == null) {
                id = 2131362298;
                break missingId;
            }

            View vDivider3 = ViewBindings.findChildViewById(rootView, 2131362299);
            if (vDivider3 == null) {
                id = 2131362299;
                break missingId;
            }

            View vDivider4 = ViewBindings.findChildViewById(rootView, 2131363236);
            if (vDivider4 == null) {
                id = 2131363236;
                break missingId;
            }

            View vDivider5 = ViewBindings.findChildViewById(rootView, 2131363237);
            if (vDivider5 == null) {
                id = 2131363237;
                break missingId;
            }

            ThemedImageView vHalfbodyPro1 = ViewBindings.findChildViewById(rootView, 2131363533);
            if (vHalfbodyPro1 == null) {
                id = 2131363533;
                break missingId;
            }

            ThemedImageView vHalfbodyPro2 = ViewBindings.findChildViewById(rootView, 2131363534);
            if (vHalfbodyPro2 == null) {
                id = 2131363534;
                break missingId;
            }

            ThemedImageView vHalfbodyPro3 = ViewBindings.findChildViewById(rootView, 2131363536);
            if (vHalfbodyPro3 == null) {
                id = 2131363536;
                break missingId;
            }

            // Reached only after all nine lookups returned views.
            return new ViewHalfBodyModeBinding((ConstraintLayout) rootView, ivHalfbodyMode, vDivider1,
                    vDivider2, vDivider3, vDivider4, vDivider5, vHalfbodyPro1, vHalfbodyPro2,
                    vHalfbodyPro3);
        }
        // The resource name, not the raw integer, goes into the message, so the failing child can
        // be identified from the log.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
