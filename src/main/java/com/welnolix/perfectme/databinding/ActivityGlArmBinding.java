/*
 * Looks up the arm screen's eight required child views under a root RelativeLayout and keeps them
 * in final fields for the screen's code to use. Callers either inflate the layout through one of
 * the two inflate methods, both of which end in bind, or hand bind a root that is already
 * inflated. bind is the only caller of the private constructor, so an instance exists only when
 * every lookup has succeeded.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLSimpleTouchView;
import com.welnolix.perfectme.view.texture.ArmTextureView;

/**
 * Holds direct references to every required view in activity_gl_arm. All fields are set once in
 * the constructor and are never null once a binding exists.
 */
public final class ActivityGlArmBinding implements ViewBinding {
    /**
     * Returned by getRoot; it is kept private so the root is reached through the ViewBinding
     * interface, while the children are public fields.
     */
    @androidx.annotation.NonNull
    private final RelativeLayout rootView;

    @androidx.annotation.NonNull
    public final ArmTextureView armTextureView;

    @androidx.annotation.NonNull
    public final GLSimpleTouchView touchView;

    @androidx.annotation.NonNull
    public final FrameLayout frameLayout;

    @androidx.annotation.NonNull
    public final RelativeLayout relativeLayout1;

    @androidx.annotation.NonNull
    public final ImageView imageView5;

    @androidx.annotation.NonNull
    public final TextView textView;

    @androidx.annotation.NonNull
    public final RecyclerView recyclerView;

    @androidx.annotation.NonNull
    public final BidirectionalSeekBar seekBar;

    private ActivityGlArmBinding(@androidx.annotation.NonNull RelativeLayout rootView,
            @androidx.annotation.NonNull ArmTextureView armTextureView,
            @androidx.annotation.NonNull GLSimpleTouchView touchView,
            @androidx.annotation.NonNull FrameLayout frameLayout,
            @androidx.annotation.NonNull RelativeLayout relativeLayout1,
            @androidx.annotation.NonNull ImageView imageView5,
            @androidx.annotation.NonNull TextView textView,
            @androidx.annotation.NonNull RecyclerView recyclerView,
            @androidx.annotation.NonNull BidirectionalSeekBar seekBar) {
        this.rootView = rootView;
        this.armTextureView = armTextureView;
        this.touchView = touchView;
        this.frameLayout = frameLayout;
        this.relativeLayout1 = relativeLayout1;
        this.imageView5 = imageView5;
        this.textView = textView;
        this.recyclerView = recyclerView;
        this.seekBar = seekBar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and is left
     * detached.
     */
    @NonNull
    public static ActivityGlArmBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityGlArmBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching lets the inflater build the root's layout
        // params for that parent. Attaching is then done by hand below, so the returned view is
        // always the inflated root and never the parent.
        View root = inflater.inflate(R.layout.activity_gl_arm, parent, false);
        // With attachToParent true, parent must be non-null or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityGlArmBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before each lookup, so after a break it names the view that failed.
        missingId: {
            id = R.id.arm_texture_view;
            // findChildViewById searches the root's descendants, not the root itself. The result
            // is cast to the declared type, so a view with this id but of another class fails with
            // a ClassCastException rather than a break.
            ArmTextureView armTextureView = ViewBindings.findChildViewById(rootView, id);
            if (armTextureView == null) {
                // Lookups run in field order and stop at the first absent view, so only that one
                // is reported even if later views are also missing.
                break missingId;
            }

            id = R.id.touch_view;
            GLSimpleTouchView touchView = ViewBindings.findChildViewById(rootView, id);
            if (touchView == null) {
                break missingId;
            }

            id = R.id.frame_layout;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }

            id = R.id.relative_layout1;
            RelativeLayout relativeLayout1 = ViewBindings.findChildViewById(rootView, id);
            if (relativeLayout1 == null) {
                break missingId;
            }

            id = R.id.image_view5;
            ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
            if (imageView5 == null) {
                break missingId;
            }

            id = R.id.text_view;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.seek_bar;
            BidirectionalSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a RelativeLayout. Any other root passed to
            // bind throws a ClassCastException here, after all lookups have passed.
            return new ActivityGlArmBinding((RelativeLayout) rootView, armTextureView, touchView,
                    frameLayout, relativeLayout1, imageView5, textView, recyclerView, seekBar);
        }
        // Turns the numeric id into its full resource name. For example, if touch_view is absent,
        // the message ends in id/touch_view, which names the view to restore in the layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
