/*
 * Wraps sixteen views of one layout in a holder, using only platform and ConstraintLayout view
 * types. inflate builds the tree from a fixed layout resource and hands the root to bind. bind
 * checks each child in ascending ID order and constructs the holder only when all are present;
 * otherwise it throws, naming the first missing ID. The fields are final, so a holder never
 * changes the views it points at.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityAiProfileProBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * A ConstraintLayout Group whose visibility applies to the views it references rather than to
     * content of its own.
     */
    @NonNull
    public final Group group;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final ImageView imageView2;

    @NonNull
    public final ImageView imageView3;

    @NonNull
    public final ImageView imageView4;

    @NonNull
    public final ImageView imageView5;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final TextView textView;

    @NonNull
    public final TextView textView2;

    @NonNull
    public final TextView textView3;

    @NonNull
    public final TextView textView4;

    @NonNull
    public final TextView textView5;

    @NonNull
    public final TextView textView6;

    @NonNull
    public final TextView textView7;

    /**
     * Typed as plain View, so any view class at its ID passes; only an absent ID makes its lookup
     * fail.
     */
    @NonNull
    public final View view;

    /**
     * Private, so bind is the only way in, and bind reaches this only after every check passed;
     * arguments follow lookup order.
     */
    private ActivityAiProfileProBinding(@NonNull ConstraintLayout rootView, @NonNull Group group,
                                        @NonNull ImageView imageView, @NonNull ImageView imageView2,
                                        @NonNull ImageView imageView3, @NonNull ImageView imageView4,
                                        @NonNull LinearLayout linearLayout, @NonNull ImageView imageView5,
                                        @NonNull TextView textView, @NonNull TextView textView2,
                                        @NonNull TextView textView3, @NonNull TextView textView4,
                                        @NonNull TextView textView5, @NonNull TextView textView6,
                                        @NonNull TextView textView7, @NonNull View view) {
        this.rootView = rootView;
        this.group = group;
        this.imageView = imageView;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.imageView4 = imageView4;
        this.linearLayout = linearLayout;
        this.imageView5 = imageView5;
        this.textView = textView;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.textView4 = textView4;
        this.textView5 = textView5;
        this.textView6 = textView6;
        this.textView7 = textView7;
        this.view = view;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the root bind received, which is the view to pass to setContentView or add to a
        // container.
        return rootView;
    }

    @NonNull
    public static ActivityAiProfileProBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root's layout_ attributes go unused until the view is added
        // somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAiProfileProBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        // Inflates against parent without attaching; the add below happens only when
        // attachToParent is true, and then parent must be non-null.
        View root = inflater.inflate(2131558437, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAiProfileProBinding bind(@NonNull View rootView) {
        // id is overwritten before each lookup and read only by the throw, so the error names the
        // first child that was not found.
        int id = 2131362586;
        missingId: {
            // The lookup skips the root itself and returns null for an absent ID; a view of
            // another class throws ClassCastException at this assignment instead.
            Group group = ViewBindings.findChildViewById(rootView, id);
            if (group == null) {
                break missingId;
            }
            id = 2131362754;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }
            id = 2131362755;
            ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
            if (imageView2 == null) {
                break missingId;
            }
            id = 2131362905;
            ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
            if (imageView3 == null) {
                break missingId;
            }
            id = 2131362932;
            ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
            if (imageView4 == null) {
                break missingId;
            }
            id = 2131362983;
            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout == null) {
                break missingId;
            }
            id = 2131363268;
            ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
            if (imageView5 == null) {
                break missingId;
            }
            id = 2131363753;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }
            id = 2131363819;
            TextView textView2 = ViewBindings.findChildViewById(rootView, id);
            if (textView2 == null) {
                break missingId;
            }
            id = 2131364029;
            TextView textView3 = ViewBindings.findChildViewById(rootView, id);
            if (textView3 == null) {
                break missingId;
            }
            id = 2131364036;
            TextView textView4 = ViewBindings.findChildViewById(rootView, id);
            if (textView4 == null) {
                break missingId;
            }
            id = 2131364041;
            TextView textView5 = ViewBindings.findChildViewById(rootView, id);
            if (textView5 == null) {
                break missingId;
            }
            id = 2131364049;
            TextView textView6 = ViewBindings.findChildViewById(rootView, id);
            if (textView6 == null) {
                break missingId;
            }
            id = 2131364060;
            TextView textView7 = ViewBindings.findChildViewById(rootView, id);
            if (textView7 == null) {
                break missingId;
            }
            id = 2131364167;
            View view = ViewBindings.findChildViewById(rootView, id);
            if (view == null) {
                break missingId;
            }
            // Every check passed; the cast throws ClassCastException if the layout's top view is
            // not a ConstraintLayout.
            return new ActivityAiProfileProBinding((ConstraintLayout) rootView, group, imageView, imageView2, imageView3, imageView4, linearLayout, imageView5, textView, textView2, textView3, textView4, textView5, textView6, textView7, view);
        }
        // Turns the stored numeric ID into a resource name so the exception message identifies the
        // missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
