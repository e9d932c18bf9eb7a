package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.AigcLoadingView;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.MenuView;
import com.welnolix.perfectme.view.gltouch.GLBaseTouchView;
import com.welnolix.perfectme.view.texture.EnhanceTextureView;
import com.airbnb.lottie.LottieAnimationView;

/**
 * Holds direct references to the views of the HD photo editing layout so callers avoid repeated id
 * lookups; every field except the root is resolved once in bind() and never reassigned.
 */
public final class ActivityGlHdPhotoBinding implements ViewBinding {
    private final RelativeLayout rootView;

    public final ConstraintLayout constraintLayout;

    public final EnhanceTextureView enhanceTextureView;

    public final MenuView firstMenuView;

    public final View firstView;

    public final LinearLayout firstLinearLayout;

    public final RelativeLayout firstRelativeLayout;

    public final EditUnlockView editUnlockView;

    public final AigcLoadingView aigcLoadingView;

    public final GLBaseTouchView glBaseTouchView;

    public final RelativeLayout secondRelativeLayout;

    public final MenuView secondMenuView;

    public final TextView secondTextView;

    public final View secondView;

    public final LinearLayout secondLinearLayout;

    public final RelativeLayout thirdRelativeLayout;

    public final MenuView thirdMenuView;

    public final TextView thirdTextView;

    public final View thirdView;

    public final ImageView eighthImageView;

    public final ImageView fifthImageView;

    public final ImageView firstImageView;

    public final TextView firstTextView;

    public final ImageView fourthImageView;

    public final ImageFilterView imageFilterView;

    public final LottieAnimationView lottieAnimationView;

    public final ImageView secondImageView;

    public final ImageView seventhImageView;

    public final ImageView sixthImageView;

    public final ImageView thirdImageView;

    /**
     * Parameter order differs from field order, so any change must keep the bind() call's
     * arguments in this exact order; a swapped pair of the same type, such as two ImageViews or
     * MenuViews, compiles but binds the wrong views.
     */
    private ActivityGlHdPhotoBinding(RelativeLayout rootView, ConstraintLayout constraintLayout,
                                     ImageView firstImageView, ImageView secondImageView, ImageView thirdImageView,
                                     ImageView fourthImageView, ImageView fifthImageView, ImageView sixthImageView,
                                     ImageView seventhImageView, RelativeLayout firstRelativeLayout,
                                     EditUnlockView editUnlockView, RelativeLayout secondRelativeLayout,
                                     MenuView firstMenuView, MenuView secondMenuView, ImageView eighthImageView,
                                     ImageFilterView imageFilterView, LinearLayout firstLinearLayout,
                                     AigcLoadingView aigcLoadingView, TextView firstTextView,
                                     LottieAnimationView lottieAnimationView, MenuView thirdMenuView,
                                     View firstView, LinearLayout secondLinearLayout,
                                     RelativeLayout thirdRelativeLayout, View secondView, TextView secondTextView,
                                     EnhanceTextureView enhanceTextureView, View thirdView,
                                     GLBaseTouchView glBaseTouchView, TextView thirdTextView) {
        this.rootView = rootView;
        this.constraintLayout = constraintLayout;
        this.enhanceTextureView = enhanceTextureView;
        this.firstMenuView = firstMenuView;
        this.firstView = firstView;
        this.firstLinearLayout = firstLinearLayout;
        this.firstRelativeLayout = firstRelativeLayout;
        this.editUnlockView = editUnlockView;
        this.aigcLoadingView = aigcLoadingView;
        this.glBaseTouchView = glBaseTouchView;
        this.secondRelativeLayout = secondRelativeLayout;
        this.secondMenuView = secondMenuView;
        this.secondTextView = secondTextView;
        this.secondView = secondView;
        this.secondLinearLayout = secondLinearLayout;
        this.thirdRelativeLayout = thirdRelativeLayout;
        this.thirdMenuView = thirdMenuView;
        this.thirdTextView = thirdTextView;
        this.thirdView = thirdView;
        this.eighthImageView = eighthImageView;
        this.fifthImageView = fifthImageView;
        this.firstImageView = firstImageView;
        this.firstTextView = firstTextView;
        this.fourthImageView = fourthImageView;
        this.imageFilterView = imageFilterView;
        this.lottieAnimationView = lottieAnimationView;
        this.secondImageView = secondImageView;
        this.seventhImageView = seventhImageView;
        this.sixthImageView = sixthImageView;
        this.thirdImageView = thirdImageView;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root gets no layout params from a container until it is
     * added to one.
     */
    public static ActivityGlHdPhotoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityGlHdPhotoBinding inflate(LayoutInflater inflater,
                                                   ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false and adding the root afterwards lets the parent's
        // layout params apply while still returning the inflated root rather than the parent; if
        // attachToParent is true, parent must not be null or addView throws.
        View root = inflater.inflate(2131558473, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts a root that is already inflated, for example from setContentView; the root must be a
     * RelativeLayout, otherwise the cast below throws ClassCastException.
     */
    public static ActivityGlHdPhotoBinding bind(View rootView) {
        int id;
        // Every lookup breaks out of this labelled block on a null result, so a binding is only
        // ever built when all required views are present; there is no partially filled binding.
        missingId:
        {
            // Lookups run in ascending id order, and the first missing view is the one reported,
            // even if several are absent.
            id = 2131362076;
            // A view whose id matches but whose class differs from the cast type throws
            // ClassCastException here rather than the missing-view exception below.
            ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout == null) {
                break missingId;
            }

            id = 2131362081;
            ImageView firstImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (firstImageView == null) {
                break missingId;
            }

            id = 2131362082;
            ImageView secondImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (secondImageView == null) {
                break missingId;
            }

            id = 2131362128;
            ImageView thirdImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (thirdImageView == null) {
                break missingId;
            }

            id = 2131362137;
            ImageView fourthImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (fourthImageView == null) {
                break missingId;
            }

            id = 2131362152;
            ImageView fifthImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (fifthImageView == null) {
                break missingId;
            }

            id = 2131362168;
            ImageView sixthImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (sixthImageView == null) {
                break missingId;
            }

            id = 2131362191;
            ImageView seventhImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (seventhImageView == null) {
                break missingId;
            }

            id = 2131362317;
            RelativeLayout firstRelativeLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (firstRelativeLayout == null) {
                break missingId;
            }

            id = 2131362428;
            EditUnlockView editUnlockView = (EditUnlockView) ViewBindings.findChildViewById(rootView, id);
            if (editUnlockView == null) {
                break missingId;
            }

            id = 2131362430;
            RelativeLayout secondRelativeLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (secondRelativeLayout == null) {
                break missingId;
            }

            id = 2131362611;
            MenuView firstMenuView = (MenuView) ViewBindings.findChildViewById(rootView, id);
            if (firstMenuView == null) {
                break missingId;
            }

            id = 2131362612;
            MenuView secondMenuView = (MenuView) ViewBindings.findChildViewById(rootView, id);
            if (secondMenuView == null) {
                break missingId;
            }

            id = 2131362822;
            ImageView eighthImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (eighthImageView == null) {
                break missingId;
            }

            id = 2131362860;
            ImageFilterView imageFilterView = (ImageFilterView) ViewBindings.findChildViewById(rootView, id);
            if (imageFilterView == null) {
                break missingId;
            }

            id = 2131363068;
            LinearLayout firstLinearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (firstLinearLayout == null) {
                break missingId;
            }

            id = 2131363076;
            AigcLoadingView aigcLoadingView = (AigcLoadingView) ViewBindings.findChildViewById(rootView, id);
            if (aigcLoadingView == null) {
                break missingId;
            }

            id = 2131363077;
            TextView firstTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (firstTextView == null) {
                break missingId;
            }

            id = 2131363080;
            LottieAnimationView lottieAnimationView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
            if (lottieAnimationView == null) {
                break missingId;
            }

            id = 2131363221;
            MenuView thirdMenuView = (MenuView) ViewBindings.findChildViewById(rootView, id);
            if (thirdMenuView == null) {
                break missingId;
            }

            id = 2131363238;
            // Bound as a plain View with no cast, so any view type carrying this id is accepted.
            View firstView = ViewBindings.findChildViewById(rootView, id);
            if (firstView == null) {
                break missingId;
            }

            id = 2131363277;
            LinearLayout secondLinearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (secondLinearLayout == null) {
                break missingId;
            }

            // The root itself is also exposed as a child layout field
            RelativeLayout thirdRelativeLayout = (RelativeLayout) rootView;

            // This lookup comes after the root cast, so a root of the wrong type fails with
            // ClassCastException before any later missing view could be reported.
            id = 2131363602;
            View secondView = ViewBindings.findChildViewById(rootView, id);
            if (secondView == null) {
                break missingId;
            }

            id = 2131363725;
            TextView secondTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (secondTextView == null) {
                break missingId;
            }

            id = 2131363745;
            EnhanceTextureView enhanceTextureView = (EnhanceTextureView) ViewBindings.findChildViewById(rootView, id);
            if (enhanceTextureView == null) {
                break missingId;
            }

            id = 2131363782;
            View thirdView = ViewBindings.findChildViewById(rootView, id);
            if (thirdView == null) {
                break missingId;
            }

            id = 2131363790;
            GLBaseTouchView glBaseTouchView = (GLBaseTouchView) ViewBindings.findChildViewById(rootView, id);
            if (glBaseTouchView == null) {
                break missingId;
            }

            // The last required view; only after this check passes is the binding constructed.
            id = 2131364041;
            TextView thirdTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (thirdTextView == null) {
                break missingId;
            }

            // thirdRelativeLayout is passed twice, once as the private root and once as the public
            // field, so getRoot() and thirdRelativeLayout always refer to the same view.
            return new ActivityGlHdPhotoBinding(thirdRelativeLayout, constraintLayout,
                    firstImageView, secondImageView, thirdImageView, fourthImageView,
                    fifthImageView, sixthImageView, seventhImageView, firstRelativeLayout,
                    editUnlockView, secondRelativeLayout, firstMenuView, secondMenuView,
                    eighthImageView, imageFilterView, firstLinearLayout, aigcLoadingView,
                    firstTextView, lottieAnimationView, thirdMenuView, firstView,
                    secondLinearLayout, thirdRelativeLayout, secondView, secondTextView,
                    enhanceTextureView, thirdView, glBaseTouchView, thirdTextView);
        }
        // The id variable still holds the last id looked up, so the exception names the first
        // required view that could not be found; getResourceName throws its own exception if that
        // id is not a resource in this package.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
