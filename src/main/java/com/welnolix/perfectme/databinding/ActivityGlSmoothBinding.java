/*
 * Binds a RelativeLayout-rooted screen made of three BidirectionalSeekBar controls, a
 * SmoothTextureView, a GLManualSmoothTouchView, thirteen image views and several layouts to typed
 * final fields. Both inflate overloads lead into bind. bind looks up each required child by
 * resource ID. It then either builds the instance through the private constructor or throws,
 * naming the first child that is missing. Fields are set once in the constructor and never
 * reassigned, so a holder keeps the same view references for as long as it keeps the binding.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.UnderlineView;
import com.welnolix.perfectme.view.gltouch.GLManualSmoothTouchView;
import com.welnolix.perfectme.view.texture.SmoothTextureView;

/**
 * There is no public constructor, so inflate and bind are the only ways to get an instance, and
 * every instance has all of its children resolved.
 */
public final class ActivityGlSmoothBinding implements ViewBinding {
    /**
     * This field is private and is read only through getRoot. It is typed RelativeLayout because
     * bind casts the root view to that class before constructing.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final BidirectionalSeekBar seekBar;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ConstraintLayout constraintContainer;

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
    public final ConstraintLayout leftConstraintLayout;

    @NonNull
    public final ConstraintLayout rightConstraintLayout;

    @NonNull
    public final RelativeLayout topLayout;

    @NonNull
    public final EditUnlockView editUnlockView;

    @NonNull
    public final RelativeLayout middleLayout;

    @NonNull
    public final ImageView imageView9;

    @NonNull
    public final ImageView imageView10;

    @NonNull
    public final ImageView imageView11;

    @NonNull
    public final ImageView imageView12;

    @NonNull
    public final ImageView imageView13;

    @NonNull
    public final RelativeLayout bottomLayout1;

    @NonNull
    public final RelativeLayout bottomLayout2;

    @NonNull
    public final LinearLayout toolbarLayout;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final BidirectionalSeekBar secondSeekBar;

    /**
     * This is a ConstraintLayout Group, which applies visibility to the views it references as a
     * unit. bind still requires it like any other child, even though it draws nothing itself.
     */
    @NonNull
    public final Group group;

    @NonNull
    public final View divider;

    @NonNull
    public final BidirectionalSeekBar thirdSeekBar;

    /**
     * ActivityGleditBinding resolves the same ID number to an EditTextureView. Each lookup is
     * confined to its own rootView, so the two bindings never see each other's views.
     */
    @NonNull
    public final SmoothTextureView smoothTextureView;

    @NonNull
    public final GLManualSmoothTouchView manualTouchView;

    @NonNull
    public final UnderlineView underlineView;

    @NonNull
    public final View overlayView;

    /**
     * The constructor only assigns and does no null checks. It relies on bind having verified
     * every argument before calling it.
     */
    private ActivityGlSmoothBinding(@NonNull RelativeLayout rootView,
            @NonNull BidirectionalSeekBar seekBar, @NonNull TextView titleText,
            @NonNull ConstraintLayout constraintContainer, @NonNull ImageView imageView1,
            @NonNull ImageView imageView2, @NonNull ImageView imageView3,
            @NonNull ImageView imageView4, @NonNull ImageView imageView5,
            @NonNull ImageView imageView6, @NonNull ImageView imageView7,
            @NonNull ImageView imageView8, @NonNull ConstraintLayout leftConstraintLayout,
            @NonNull ConstraintLayout rightConstraintLayout, @NonNull RelativeLayout topLayout,
            @NonNull EditUnlockView editUnlockView, @NonNull RelativeLayout middleLayout,
            @NonNull ImageView imageView9, @NonNull ImageView imageView10,
            @NonNull ImageView imageView11, @NonNull ImageView imageView12,
            @NonNull ImageView imageView13, @NonNull RelativeLayout bottomLayout1,
            @NonNull RelativeLayout bottomLayout2, @NonNull LinearLayout toolbarLayout,
            @NonNull TextView valueText, @NonNull BidirectionalSeekBar secondSeekBar,
            @NonNull Group group, @NonNull View divider, @NonNull BidirectionalSeekBar thirdSeekBar,
            @NonNull SmoothTextureView smoothTextureView,
            @NonNull GLManualSmoothTouchView manualTouchView, @NonNull UnderlineView underlineView,
            @NonNull View overlayView) {
        this.rootView = rootView;
        this.seekBar = seekBar;
        this.titleText = titleText;
        this.constraintContainer = constraintContainer;
        this.imageView1 = imageView1;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.imageView4 = imageView4;
        this.imageView5 = imageView5;
        this.imageView6 = imageView6;
        this.imageView7 = imageView7;
        this.imageView8 = imageView8;
        this.leftConstraintLayout = leftConstraintLayout;
        this.rightConstraintLayout = rightConstraintLayout;
        this.topLayout = topLayout;
        this.editUnlockView = editUnlockView;
        this.middleLayout = middleLayout;
        this.imageView9 = imageView9;
        this.imageView10 = imageView10;
        this.imageView11 = imageView11;
        this.imageView12 = imageView12;
        this.imageView13 = imageView13;
        this.bottomLayout1 = bottomLayout1;
        this.bottomLayout2 = bottomLayout2;
        this.toolbarLayout = toolbarLayout;
        this.valueText = valueText;
        this.secondSeekBar = secondSeekBar;
        this.group = group;
        this.divider = divider;
        this.thirdSeekBar = thirdSeekBar;
        this.smoothTextureView = smoothTextureView;
        this.manualTouchView = manualTouchView;
        this.underlineView = underlineView;
        this.overlayView = overlayView;
    }

    /**
     * The covariant return type narrows ViewBinding's View to RelativeLayout, so callers can use
     * layout-specific methods without casting.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Passing a null parent means the root's own layout_ attributes get no parent to build params
     * from. The returned root is left detached, so the caller must add it to a hierarchy.
     */
    @NonNull
    public static ActivityGlSmoothBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityGlSmoothBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false is passed on purpose so that inflate returns the layout's own root rather than the
        // parent, and bind needs that root. The parent is still passed so that the root's layout
        // params are created for that parent type.
        View root = inflater.inflate(2131558481, parent, false);
        // Attachment is done by hand here. When attachToParent is true the parent must be
        // non-null, because parent.addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after attaching. If a child is missing, the exception propagates with the
        // root already added to the parent.
        return bind(root);
    }

    /**
     * This is the public entry point for a view inflated elsewhere. rootView must be a
     * RelativeLayout that contains every ID looked up below, otherwise the cast or the
     * missing-view throw ends the call.
     */
    @NonNull
    public static ActivityGlSmoothBinding bind(@NonNull View rootView) {
        // Every child is required; the first one missing is reported by its resource name.
        int id;
        // The labelled block lets any failed lookup jump straight to the throw, with id still
        // holding the ID just tried. The block's last statement returns, so the code after the
        // block runs only through a break.
        missingId: {
            id = 2131362006;
            // ViewBindings.findChildViewById searches the children of rootView and their
            // descendants, and returns null when the ID is absent. That null is what each check
            // tests.
            BidirectionalSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }

            // Example: the seek bar is found but this lookup returns null. The break leaves id at
            // 2131362007, and the exception message names that resource.
            id = 2131362007;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131362076;
            ConstraintLayout constraintContainer = ViewBindings.findChildViewById(rootView, id);
            if (constraintContainer == null) {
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

            id = 2131362148;
            ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
            if (imageView5 == null) {
                break missingId;
            }

            id = 2131362152;
            ImageView imageView6 = ViewBindings.findChildViewById(rootView, id);
            if (imageView6 == null) {
                break missingId;
            }

            id = 2131362168;
            ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
            if (imageView7 == null) {
                break missingId;
            }

            id = 2131362191;
            ImageView imageView8 = ViewBindings.findChildViewById(rootView, id);
            if (imageView8 == null) {
                break missingId;
            }

            id = 2131362241;
            ConstraintLayout leftConstraintLayout = ViewBindings.findChildViewById(rootView, id);
            if (leftConstraintLayout == null) {
                break missingId;
            }

            id = 2131362269;
            ConstraintLayout rightConstraintLayout = ViewBindings.findChildViewById(rootView, id);
            if (rightConstraintLayout == null) {
                break missingId;
            }

            id = 2131362317;
            RelativeLayout topLayout = ViewBindings.findChildViewById(rootView, id);
            if (topLayout == null) {
                break missingId;
            }

            id = 2131362428;
            EditUnlockView editUnlockView = ViewBindings.findChildViewById(rootView, id);
            if (editUnlockView == null) {
                break missingId;
            }

            id = 2131362430;
            RelativeLayout middleLayout = ViewBindings.findChildViewById(rootView, id);
            if (middleLayout == null) {
                break missingId;
            }

            id = 2131362452;
            ImageView imageView9 = ViewBindings.findChildViewById(rootView, id);
            if (imageView9 == null) {
                break missingId;
            }

            id = 2131362681;
            ImageView imageView10 = ViewBindings.findChildViewById(rootView, id);
            if (imageView10 == null) {
                break missingId;
            }

            id = 2131362794;
            ImageView imageView11 = ViewBindings.findChildViewById(rootView, id);
            if (imageView11 == null) {
                break missingId;
            }

            id = 2131362822;
            ImageView imageView12 = ViewBindings.findChildViewById(rootView, id);
            if (imageView12 == null) {
                break missingId;
            }

            id = 2131362871;
            ImageView imageView13 = ViewBindings.findChildViewById(rootView, id);
            if (imageView13 == null) {
                break missingId;
            }

            id = 2131363013;
            RelativeLayout bottomLayout1 = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout1 == null) {
                break missingId;
            }

            id = 2131363043;
            RelativeLayout bottomLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout2 == null) {
                break missingId;
            }

            id = 2131363068;
            LinearLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
            if (toolbarLayout == null) {
                break missingId;
            }

            id = 2131363116;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            id = 2131363289;
            BidirectionalSeekBar secondSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (secondSeekBar == null) {
                break missingId;
            }

            id = 2131363375;
            Group group = ViewBindings.findChildViewById(rootView, id);
            if (group == null) {
                break missingId;
            }

            id = 2131363602;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = 2131363637;
            BidirectionalSeekBar thirdSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (thirdSeekBar == null) {
                break missingId;
            }

            id = 2131363745;
            SmoothTextureView smoothTextureView = ViewBindings.findChildViewById(rootView, id);
            if (smoothTextureView == null) {
                break missingId;
            }

            id = 2131363790;
            GLManualSmoothTouchView manualTouchView = ViewBindings.findChildViewById(rootView, id);
            if (manualTouchView == null) {
                break missingId;
            }

            id = 2131364101;
            UnderlineView underlineView = ViewBindings.findChildViewById(rootView, id);
            if (underlineView == null) {
                break missingId;
            }

            id = 2131364114;
            View overlayView = ViewBindings.findChildViewById(rootView, id);
            if (overlayView == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a RelativeLayout. Arguments
            // must follow the constructor's parameter order exactly, because many share the
            // ImageView, RelativeLayout or BidirectionalSeekBar type and would be swapped without
            // any compile error.
            return new ActivityGlSmoothBinding((RelativeLayout) rootView, seekBar, titleText,
                    constraintContainer, imageView1, imageView2, imageView3, imageView4, imageView5,
                    imageView6, imageView7, imageView8, leftConstraintLayout, rightConstraintLayout,
                    topLayout, editUnlockView, middleLayout, imageView9, imageView10, imageView11,
                    imageView12, imageView13, bottomLayout1, bottomLayout2, toolbarLayout,
                    valueText, secondSeekBar, group, divider, thirdSeekBar, smoothTextureView,
                    manualTouchView, underlineView, overlayView);
        }
        // getResourceName turns the integer ID into its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing rather than returning null means callers never receive a partly bound instance.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
