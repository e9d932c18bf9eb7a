/*
 * Binds the views of the activity_gl_shoulder layout to typed final fields. inflate produces the
 * root and passes it to bind, and bind looks up each child by resource ID in a fixed order. It
 * then either builds the object through the private constructor or throws, naming the first
 * missing ID. The root RelativeLayout is exposed twice: as the private rootView behind getRoot and
 * as the public bottomPanel field. middlePanel is filled from the view whose ID is bottom_layout.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.gltouch.GLSimpleTouchView;
import com.welnolix.perfectme.view.texture.ShoulderTextureView;

public final class ActivityGlShoulderBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final RelativeLayout rootView;

    /**
     * Refers to the same object as rootView and is not a child lookup, so it cannot be reported
     * missing. Changes made through it apply to the layout's root view itself.
     */
    @androidx.annotation.NonNull
    public final RelativeLayout bottomPanel;

    @androidx.annotation.NonNull
    public final ConstraintLayout contentLayout;

    @androidx.annotation.NonNull
    public final View divider;

    @androidx.annotation.NonNull
    public final ImageView backIcon;

    @androidx.annotation.NonNull
    public final ImageView compareIcon;

    @androidx.annotation.NonNull
    public final ImageView confirmIcon;

    /**
     * Filled from the view whose ID is gl_touch_view, which in this layout must be a
     * GLSimpleTouchView or the implicit cast in bind throws ClassCastException.
     */
    @androidx.annotation.NonNull
    public final GLSimpleTouchView glTouchView;

    @androidx.annotation.NonNull
    public final ImageView helpIcon;

    @androidx.annotation.NonNull
    public final ImageView menuIcon;

    @androidx.annotation.NonNull
    public final LinearLayout linearPanel;

    @androidx.annotation.NonNull
    public final BidirectionalSeekBar seekBar;

    @androidx.annotation.NonNull
    public final RecyclerView recyclerView;

    @androidx.annotation.NonNull
    public final RelativeLayout topPanel;

    /**
     * Populated from R.id.bottom_layout, so the layout view backing this field is the one named
     * bottom_layout, not one named after this field.
     */
    @androidx.annotation.NonNull
    public final RelativeLayout middlePanel;

    @androidx.annotation.NonNull
    public final FrameLayout frameContainer;

    @androidx.annotation.NonNull
    public final ShoulderTextureView textureView;

    @androidx.annotation.NonNull
    public final EditUnlockView unlockView;

    @androidx.annotation.NonNull
    public final ImageView undoIcon;

    @androidx.annotation.NonNull
    public final ImageView redoIcon;

    @androidx.annotation.NonNull
    public final ImageView zoomInIcon;

    @androidx.annotation.NonNull
    public final ImageView zoomOutIcon;

    /**
     * Receives the root twice: bind passes the same RelativeLayout as the first argument and again
     * as the bottomPanel argument. Several parameters share a type (ImageView icons,
     * RelativeLayout panels), so an order mistake in the call compiles without complaint.
     */
    private ActivityGlShoulderBinding(@androidx.annotation.NonNull RelativeLayout rootView,
            @androidx.annotation.NonNull ConstraintLayout contentLayout,
            @androidx.annotation.NonNull ImageView backIcon,
            @androidx.annotation.NonNull ImageView confirmIcon,
            @androidx.annotation.NonNull ImageView helpIcon,
            @androidx.annotation.NonNull ImageView compareIcon,
            @androidx.annotation.NonNull ImageView undoIcon,
            @androidx.annotation.NonNull ImageView redoIcon,
            @androidx.annotation.NonNull ImageView zoomInIcon,
            @androidx.annotation.NonNull ImageView zoomOutIcon,
            @androidx.annotation.NonNull RelativeLayout topPanel,
            @androidx.annotation.NonNull EditUnlockView unlockView,
            @androidx.annotation.NonNull RelativeLayout middlePanel,
            @androidx.annotation.NonNull FrameLayout frameContainer,
            @androidx.annotation.NonNull ImageView menuIcon,
            @androidx.annotation.NonNull LinearLayout linearPanel,
            @androidx.annotation.NonNull RelativeLayout bottomPanel,
            @androidx.annotation.NonNull RecyclerView recyclerView,
            @androidx.annotation.NonNull BidirectionalSeekBar seekBar,
            @androidx.annotation.NonNull View divider,
            @androidx.annotation.NonNull ShoulderTextureView textureView,
            @androidx.annotation.NonNull GLSimpleTouchView glTouchView) {
        this.rootView = rootView;
        this.bottomPanel = bottomPanel;
        this.contentLayout = contentLayout;
        this.divider = divider;
        this.backIcon = backIcon;
        this.compareIcon = compareIcon;
        this.confirmIcon = confirmIcon;
        this.glTouchView = glTouchView;
        this.helpIcon = helpIcon;
        this.menuIcon = menuIcon;
        this.linearPanel = linearPanel;
        this.seekBar = seekBar;
        this.recyclerView = recyclerView;
        this.topPanel = topPanel;
        this.middlePanel = middlePanel;
        this.frameContainer = frameContainer;
        this.textureView = textureView;
        this.unlockView = unlockView;
        this.undoIcon = undoIcon;
        this.redoIcon = redoIcon;
        this.zoomInIcon = zoomInIcon;
        this.zoomOutIcon = zoomOutIcon;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGlShoulderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityGlShoulderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached on purpose. With attaching on, LayoutInflater would return parent,
        // and bind would then cast parent to RelativeLayout and store it as both root and
        // bottomPanel.
        View root = inflater.inflate(R.layout.activity_gl_shoulder, parent, false);
        // When attachToParent is true, parent must be non-null or addView throws
        // NullPointerException; the root is added before bind checks its children.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityGlShoulderBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookups start at content_layout and run in this order; the first absent ID ends the
            // search and is the only one reported.
            id = R.id.content_layout;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.back_icon;
            ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
            if (backIcon == null) {
                break missingId;
            }

            id = R.id.confirm_icon;
            ImageView confirmIcon = ViewBindings.findChildViewById(rootView, id);
            if (confirmIcon == null) {
                break missingId;
            }

            id = R.id.help_icon;
            ImageView helpIcon = ViewBindings.findChildViewById(rootView, id);
            if (helpIcon == null) {
                break missingId;
            }

            id = R.id.compare_icon;
            ImageView compareIcon = ViewBindings.findChildViewById(rootView, id);
            if (compareIcon == null) {
                break missingId;
            }

            id = R.id.undo_icon;
            ImageView undoIcon = ViewBindings.findChildViewById(rootView, id);
            if (undoIcon == null) {
                break missingId;
            }

            id = R.id.redo_icon;
            ImageView redoIcon = ViewBindings.findChildViewById(rootView, id);
            if (redoIcon == null) {
                break missingId;
            }

            id = R.id.zoom_in_icon;
            ImageView zoomInIcon = ViewBindings.findChildViewById(rootView, id);
            if (zoomInIcon == null) {
                break missingId;
            }

            id = R.id.zoom_out_icon;
            ImageView zoomOutIcon = ViewBindings.findChildViewById(rootView, id);
            if (zoomOutIcon == null) {
                break missingId;
            }

            id = R.id.top_panel;
            RelativeLayout topPanel = ViewBindings.findChildViewById(rootView, id);
            if (topPanel == null) {
                break missingId;
            }

            id = R.id.unlock_view;
            EditUnlockView unlockView = ViewBindings.findChildViewById(rootView, id);
            if (unlockView == null) {
                break missingId;
            }

            // A missing bottom_layout is reported under that ID, even though the field it fills is
            // named middlePanel.
            id = R.id.bottom_layout;
            RelativeLayout middlePanel = ViewBindings.findChildViewById(rootView, id);
            if (middlePanel == null) {
                break missingId;
            }

            id = R.id.frame_container;
            FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
            if (frameContainer == null) {
                break missingId;
            }

            id = R.id.menu_icon;
            ImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
            if (menuIcon == null) {
                break missingId;
            }

            id = R.id.linear_panel;
            LinearLayout linearPanel = ViewBindings.findChildViewById(rootView, id);
            if (linearPanel == null) {
                break missingId;
            }

            // The root view itself doubles as this panel.
            RelativeLayout bottomPanel = (RelativeLayout) rootView;

            // By now the root has already been cast to RelativeLayout. A root of another type
            // throws ClassCastException at that cast, before recycler_view and the later views are
            // checked.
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

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.textureView;
            // The declared type is ShoulderTextureView, so the view under textureView must be that
            // class or the implicit cast throws.
            ShoulderTextureView textureView = ViewBindings.findChildViewById(rootView, id);
            if (textureView == null) {
                break missingId;
            }

            // Last lookup: if only gl_touch_view is absent, id keeps R.id.gl_touch_view after the
            // break and the exception names that entry.
            id = R.id.gl_touch_view;
            GLSimpleTouchView glTouchView = ViewBindings.findChildViewById(rootView, id);
            if (glTouchView == null) {
                break missingId;
            }

            // bottomPanel appears twice because the root fills both the rootView and bottomPanel
            // parameters. Positions, not names, decide which field each view lands in.
            return new ActivityGlShoulderBinding(bottomPanel, contentLayout, backIcon,
                    confirmIcon, helpIcon, compareIcon, undoIcon, redoIcon, zoomInIcon, zoomOutIcon,
                    topPanel, unlockView, middlePanel, frameContainer, menuIcon, linearPanel,
                    bottomPanel, recyclerView, seekBar, divider, textureView, glTouchView);
        }
        // id holds the failed lookup's ID because the labeled block can only be left through a
        // break. getResourceName expands it to package, type and entry for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
