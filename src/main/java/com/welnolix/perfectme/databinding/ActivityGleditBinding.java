/*
 * Binds a ConstraintLayout-rooted screen to typed final fields. The screen holds an
 * EditTextureView, a GLOperateView, a SelectivePointEditView, a seek bar, two recycler views,
 * eight image views and several layouts. The inflate overloads inflate the layout and hand its
 * root to bind. bind resolves each child by resource ID in a fixed order and, once all are found,
 * passes them to the private constructor. The first child found absent stops the process with an
 * exception naming its resource.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.tone.SelectivePointEditView;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.gltouch.GLOperateView;
import com.welnolix.perfectme.view.texture.EditTextureView;
import com.welnolix.photo.view.SpeedRecyclerView;

/**
 * Instances exist only through inflate or bind, since the constructor is private, and each one has
 * all twenty-three children present.
 */
public final class ActivityGleditBinding implements ViewBinding {
    /**
     * This field is reachable only through getRoot. bind's cast guarantees that it is a
     * ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout contentLayout;

    /**
     * A ConstraintLayout Barrier positions itself against the furthest edge of the views it
     * references and draws nothing. It is still a required child here.
     */
    @NonNull
    public final Barrier barrier;

    @NonNull
    public final ImageView imageView1;

    @NonNull
    public final ImageView imageView2;

    @NonNull
    public final ImageView imageView3;

    @NonNull
    public final ImageView imageView4;

    @NonNull
    public final ImageView imageView5;

    @NonNull
    public final ImageView imageView6;

    @NonNull
    public final ImageView imageView7;

    @NonNull
    public final ImageView imageView8;

    @NonNull
    public final RelativeLayout overlayLayout;

    @NonNull
    public final SelectivePointEditView selectivePointEditView;

    @NonNull
    public final EditUnlockView editUnlockView;

    @NonNull
    public final RelativeLayout bottomLayout;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final LinearLayout toolbarLayout;

    /**
     * SpeedRecyclerView comes from a different package than the other custom views. It is required
     * and resolved the same way as them.
     */
    @NonNull
    public final SpeedRecyclerView speedRecyclerView;

    @NonNull
    public final BidirectionalSeekBar seekBar;

    @NonNull
    public final View divider;

    @NonNull
    public final ConstraintLayout footerLayout;

    @NonNull
    public final EditTextureView editTextureView;

    @NonNull
    public final GLOperateView glOperateView;

    @NonNull
    public final View bottomDivider;

    /**
     * The constructor only stores its arguments and checks none of them. bind is responsible for
     * making sure each one is non-null.
     */
    private ActivityGleditBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout contentLayout, @NonNull Barrier barrier,
            @NonNull ImageView imageView1, @NonNull ImageView imageView2,
            @NonNull ImageView imageView3, @NonNull ImageView imageView4,
            @NonNull ImageView imageView5, @NonNull ImageView imageView6,
            @NonNull ImageView imageView7, @NonNull ImageView imageView8,
            @NonNull RelativeLayout overlayLayout,
            @NonNull SelectivePointEditView selectivePointEditView,
            @NonNull EditUnlockView editUnlockView, @NonNull RelativeLayout bottomLayout,
            @NonNull RecyclerView recyclerView, @NonNull LinearLayout toolbarLayout,
            @NonNull SpeedRecyclerView speedRecyclerView, @NonNull BidirectionalSeekBar seekBar,
            @NonNull View divider, @NonNull ConstraintLayout footerLayout,
            @NonNull EditTextureView editTextureView, @NonNull GLOperateView glOperateView,
            @NonNull View bottomDivider) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.barrier = barrier;
        this.imageView1 = imageView1;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.imageView4 = imageView4;
        this.imageView5 = imageView5;
        this.imageView6 = imageView6;
        this.imageView7 = imageView7;
        this.imageView8 = imageView8;
        this.overlayLayout = overlayLayout;
        this.selectivePointEditView = selectivePointEditView;
        this.editUnlockView = editUnlockView;
        this.bottomLayout = bottomLayout;
        this.recyclerView = recyclerView;
        this.toolbarLayout = toolbarLayout;
        this.speedRecyclerView = speedRecyclerView;
        this.seekBar = seekBar;
        this.divider = divider;
        this.footerLayout = footerLayout;
        this.editTextureView = editTextureView;
        this.glOperateView = glOperateView;
        this.bottomDivider = bottomDivider;
    }

    /**
     * The return type narrows ViewBinding's View to ConstraintLayout, so callers get the root
     * without casting.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the inflated root's layout_ attributes have no parent to produce params for.
     * The view comes back unattached.
     */
    @NonNull
    public static ActivityGleditBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityGleditBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated with attachToRoot false, so the call yields the layout's
        // root instead of the parent. The parent still shapes the root's layout params.
        View root = inflater.inflate(2131558484, parent, false);
        // A true flag needs a non-null parent, since addView is invoked on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after attaching. A missing child therefore throws while the root is already
        // inside the parent.
        return bind(root);
    }

    /**
     * rootView must be a ConstraintLayout containing all of the IDs below. Otherwise this throws,
     * either from the cast or from the missing-view path.
     */
    @NonNull
    public static ActivityGleditBinding bind(@NonNull View rootView) {
        // Every child is required; the first one missing is reported by its resource name.
        int id;
        // Every failed lookup breaks out of this labelled block to the throw, leaving id set to
        // the ID that was just tried. Normal completion always returns from inside the block.
        missingId: {
            id = 2131362076;
            // findChildViewById searches rootView's children and everything beneath them. It
            // returns null when no view carries the ID.
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            // Example: the content layout is found but no view has this ID. id stays 2131362078,
            // and the message names that resource.
            id = 2131362078;
            Barrier barrier = ViewBindings.findChildViewById(rootView, id);
            if (barrier == null) {
                break missingId;
            }

            id = 2131362081;
            ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
            if (imageView1 == null) {
                break missingId;
            }

            id = 2131362082;
            ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
            if (imageView2 == null) {
                break missingId;
            }

            id = 2131362128;
            ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
            if (imageView3 == null) {
                break missingId;
            }

            id = 2131362137;
            ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
            if (imageView4 == null) {
                break missingId;
            }

            id = 2131362152;
            ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
            if (imageView5 == null) {
                break missingId;
            }

            id = 2131362168;
            ImageView imageView6 = ViewBindings.findChildViewById(rootView, id);
            if (imageView6 == null) {
                break missingId;
            }

            id = 2131362179;
            ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
            if (imageView7 == null) {
                break missingId;
            }

            id = 2131362191;
            ImageView imageView8 = ViewBindings.findChildViewById(rootView, id);
            if (imageView8 == null) {
                break missingId;
            }

            id = 2131362317;
            RelativeLayout overlayLayout = ViewBindings.findChildViewById(rootView, id);
            if (overlayLayout == null) {
                break missingId;
            }

            id = 2131362426;
            SelectivePointEditView selectivePointEditView = ViewBindings.findChildViewById(rootView, id);
            if (selectivePointEditView == null) {
                break missingId;
            }

            id = 2131362428;
            EditUnlockView editUnlockView = ViewBindings.findChildViewById(rootView, id);
            if (editUnlockView == null) {
                break missingId;
            }

            id = 2131362430;
            RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = 2131362580;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = 2131363068;
            LinearLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
            if (toolbarLayout == null) {
                break missingId;
            }

            id = 2131363411;
            SpeedRecyclerView speedRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (speedRecyclerView == null) {
                break missingId;
            }

            id = 2131363527;
            BidirectionalSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }

            id = 2131363602;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = 2131363684;
            ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            id = 2131363745;
            EditTextureView editTextureView = ViewBindings.findChildViewById(rootView, id);
            if (editTextureView == null) {
                break missingId;
            }

            id = 2131363790;
            GLOperateView glOperateView = ViewBindings.findChildViewById(rootView, id);
            if (glOperateView == null) {
                break missingId;
            }

            id = 2131364111;
            View bottomDivider = ViewBindings.findChildViewById(rootView, id);
            if (bottomDivider == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout fails here with ClassCastException. The
            // argument order must match the constructor's parameter list, since eight ImageViews
            // and two RelativeLayouts would otherwise be swapped without any compile error.
            return new ActivityGleditBinding((ConstraintLayout) rootView, contentLayout, barrier,
                    imageView1, imageView2, imageView3, imageView4, imageView5, imageView6,
                    imageView7, imageView8, overlayLayout, selectivePointEditView, editUnlockView,
                    bottomLayout, recyclerView, toolbarLayout, speedRecyclerView, seekBar, divider,
                    footerLayout, editTextureView, glOperateView, bottomDivider);
        }
        // Reached only by a break. getResourceName converts the ID into its package:type/entry
        // form.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception is thrown instead of returning null, so no partly filled binding ever
        // escapes.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
