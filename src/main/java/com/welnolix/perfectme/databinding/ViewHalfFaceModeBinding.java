/*
 * Binds the views of the view_half_face_mode layout to typed final fields, so callers can reach
 * them without repeated lookups. inflate builds the layout, optionally attaches it to a parent,
 * and passes the root to bind. bind looks up the nine required child IDs in a fixed order and
 * fails on the first one that is absent. Only after all nine are found does it call the private
 * constructor, so each field is fixed to the view tree it was built from.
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

import com.welnolix.perfectme.R;

public final class ViewHalfFaceModeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView background;

    @NonNull
    public final View firstClick;

    @NonNull
    public final View secondClick;

    @NonNull
    public final View thirdClick;

    @NonNull
    public final View firstPan;

    @NonNull
    public final View secondPan;

    @NonNull
    public final ImageView selectAllIcon;

    @NonNull
    public final ImageView selectLeftIcon;

    @NonNull
    public final ImageView selectRightIcon;

    /**
     * Private so that instances come only from bind, which has already checked that every argument
     * is non-null.
     */
    private ViewHalfFaceModeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView background,
            @NonNull View firstClick, @NonNull View secondClick, @NonNull View thirdClick,
            @NonNull View firstPan, @NonNull View secondPan, @NonNull ImageView selectAllIcon,
            @NonNull ImageView selectLeftIcon, @NonNull ImageView selectRightIcon) {
        this.rootView = rootView;
        this.background = background;
        this.firstClick = firstClick;
        this.secondClick = secondClick;
        this.thirdClick = thirdClick;
        this.firstPan = firstPan;
        this.secondPan = secondPan;
        this.selectAllIcon = selectAllIcon;
        this.selectLeftIcon = selectLeftIcon;
        this.selectRightIcon = selectRightIcon;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewHalfFaceModeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false so that the parent only supplies layout parameters;
        // attaching happens separately below, so passing true needs a non-null parent.
        View root = inflater.inflate(R.layout.view_half_face_mode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewHalfFaceModeBinding bind(@NonNull View rootView) {
        // Name of the first required view that could not be found
        String id;
        // The labelled block serves as the single failure exit. Each step records its ID name
        // before the lookup, so a break leaves id naming exactly the view that was absent. When
        // several views are missing, the order of the steps decides which one is reported.
        missingId: {
            id = "bg";
            ImageView bg = rootView.findViewById(R.id.bg);
            if (bg == null) {
                break missingId;
            }

            id = "click1";
            View click1 = rootView.findViewById(R.id.click1);
            if (click1 == null) {
                break missingId;
            }

            id = "click2";
            View click2 = rootView.findViewById(R.id.click2);
            if (click2 == null) {
                break missingId;
            }

            id = "click3";
            View click3 = rootView.findViewById(R.id.click3);
            if (click3 == null) {
                break missingId;
            }

            id = "pan1";
            View pan1 = rootView.findViewById(R.id.pan1);
            if (pan1 == null) {
                break missingId;
            }

            id = "pan2";
            View pan2 = rootView.findViewById(R.id.pan2);
            if (pan2 == null) {
                break missingId;
            }

            id = "selAll";
            ImageView selAll = rootView.findViewById(R.id.selAll);
            if (selAll == null) {
                break missingId;
            }

            id = "selLeft";
            ImageView selLeft = rootView.findViewById(R.id.selLeft);
            if (selLeft == null) {
                break missingId;
            }

            id = "selRight";
            ImageView selRight = rootView.findViewById(R.id.selRight);
            if (selRight == null) {
                break missingId;
            }

            // Reached only when all nine lookups succeeded; the cast assumes the layout root is a
            // ConstraintLayout and throws ClassCastException otherwise.
            return new ViewHalfFaceModeBinding((ConstraintLayout) rootView, bg, click1, click2,
                    click3, pan1, pan2, selAll, selLeft, selRight);
        }
        // For example, if bg is found but click1 is not, id holds click1 and the message ends with
        // that name.
        throw new NullPointerException("Missing required view with ID: ".concat(id));
    }
}
