/*
 * Binds one inflated view hierarchy, rooted at a RelativeLayout, to typed fields so that callers
 * can reach each child view without repeated lookups. Callers either use the two inflate
 * overloads, which inflate a fixed layout resource and hand its root to bind, or call bind
 * directly on an existing root. bind looks up every required child by resource id in a fixed order
 * and throws on the first one that is absent. Only when all are found does it build the binding
 * through the private constructor. Every field is final and set once, holding references to views
 * owned by the hierarchy rather than copies.
 */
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
 * Holds one final field per required view. The root is kept private and reached through getRoot,
 * while the public fields expose children, and the same root object also appears as
 * thirdRelativeLayout.
 */
public final class ActivityGlHdPhotoBinding implements ViewBinding {
    /**
     * bind passes the cast root here, so this is the same object as the public thirdRelativeLayout
     * field.
     */
    private final RelativeLayout rootView;

    public final ConstraintLayout constraintLayout;

    public final EnhanceTextureView enhanceTextureView;

    public final MenuView btnLocal;

    public final View progressBackground;

    public final LinearLayout firstLinearLayout;

    public final RelativeLayout firstRelativeLayout;

    public final EditUnlockView editUnlockView;

    public final AigcLoadingView aigcLoadingView;

    public final GLBaseTouchView glBaseTouchView;

    public final RelativeLayout secondRelativeLayout;

    public final MenuView btnOriginal;

    public final TextView btnCancel;

    public final View progressMask;

    public final LinearLayout progressLayout;

    /**
     * Same instance as rootView, so changes made through either reference affect the one root
     * layout.
     */
    public final RelativeLayout thirdRelativeLayout;

    public final MenuView btnServer;

    public final TextView tvProgress;

    public final View thirdView;

    public final ImageView ivFailed;

    public final ImageView fifthImageView;

    public final ImageView firstImageView;

    public final TextView firstTextView;

    public final ImageView fourthImageView;

    public final ImageFilterView imageFilterView;

    public final LottieAnimationView lottieAnimationView;

    public final ImageView btnCompare;

    public final ImageView seventhImageView;

    public final ImageView sixthImageView;

    public final ImageView thirdImageView;

    /**
     * Parameters follow the order in which bind passes them, which differs from the field
     * declaration order. Many share a type (ImageView, MenuView, RelativeLayout), so swapping two
     * arguments still compiles but stores the wrong view; the call in bind and this list must
     * change together.
     */
    private ActivityGlHdPhotoBinding(RelativeLayout rootView, ConstraintLayout constraintLayout,
                                     ImageView firstImageView, ImageView btnCompare, ImageView thirdImageView,
                                     ImageView fourthImageView, ImageView fifthImageView, ImageView sixthImageView,
                                     ImageView seventhImageView, RelativeLayout firstRelativeLayout,
                                     EditUnlockView editUnlockView, RelativeLayout secondRelativeLayout,
                                     MenuView btnLocal, MenuView btnOriginal, ImageView ivFailed,
                                     ImageFilterView imageFilterView, LinearLayout firstLinearLayout,
                                     AigcLoadingView aigcLoadingView, TextView firstTextView,
                                     LottieAnimationView lottieAnimationView, MenuView btnServer,
                                     View progressBackground, LinearLayout progressLayout,
                                     RelativeLayout thirdRelativeLayout, View progressMask, TextView btnCancel,
                                     EnhanceTextureView enhanceTextureView, View thirdView,
                                     GLBaseTouchView glBaseTouchView, TextView tvProgress) {
        this.rootView = rootView;
        this.constraintLayout = constraintLayout;
        this.enhanceTextureView = enhanceTextureView;
        this.btnLocal = btnLocal;
        this.progressBackground = progressBackground;
        this.firstLinearLayout = firstLinearLayout;
        this.firstRelativeLayout = firstRelativeLayout;
        this.editUnlockView = editUnlockView;
        this.aigcLoadingView = aigcLoadingView;
        this.glBaseTouchView = glBaseTouchView;
        this.secondRelativeLayout = secondRelativeLayout;
        this.btnOriginal = btnOriginal;
        this.btnCancel = btnCancel;
        this.progressMask = progressMask;
        this.progressLayout = progressLayout;
        this.thirdRelativeLayout = thirdRelativeLayout;
        this.btnServer = btnServer;
        this.tvProgress = tvProgress;
        this.thirdView = thirdView;
        this.ivFailed = ivFailed;
        this.fifthImageView = fifthImageView;
        this.firstImageView = firstImageView;
        this.firstTextView = firstTextView;
        this.fourthImageView = fourthImageView;
        this.imageFilterView = imageFilterView;
        this.lottieAnimationView = lottieAnimationView;
        this.btnCompare = btnCompare;
        this.seventhImageView = seventhImageView;
        this.sixthImageView = sixthImageView;
        this.thirdImageView = thirdImageView;
    }

    /**
     * Satisfies ViewBinding with a covariant RelativeLayout return type, so callers can use
     * layout-specific methods without a cast.
     */
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Passes no parent, so the root's layout attributes are not resolved against a container and
     * the view is not attached; the caller must add getRoot to a container or window itself.
     */
    public static ActivityGlHdPhotoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityGlHdPhotoBinding inflate(LayoutInflater inflater,
                                                   ViewGroup parent, boolean attachToParent) {
        // Always inflated with attachToRoot false, even when attaching is requested, so inflate
        // returns the layout's own root rather than the parent. A non-null parent is still used to
        // generate layout params for that root.
        View root = inflater.inflate(2131558473, parent, false);
        // Attaching is done by hand after inflation. parent must be non-null when attachToParent
        // is true, or addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after attachment, so if a required child is missing the exception is thrown
        // while the root stays added to parent.
        return bind(root);
    }

    /**
     * Fails fast: the first id that resolves to null ends the labeled block. Each cast assumes its
     * id maps to the declared view type; a view of another type throws ClassCastException instead
     * of the missing-view error.
     */
    public static ActivityGlHdPhotoBinding bind(View rootView) {
        // Declared outside the labeled block so the value last assigned survives the break and
        // names the view that was not found.
        int id;
        // The labeled block acts as a forward jump: break missingId skips construction and falls
        // through to the error path below. Normal completion never reaches that path, because the
        // block ends with a return.
        missingId:
        {
            // Lookups run in ascending id order, which decides which view is reported when several
            // are absent. For example, if both this one and tvProgress are missing, only this id
            // appears in the message.
            id = 2131362076;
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
            ImageView btnCompare = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (btnCompare == null) {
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
            MenuView btnLocal = (MenuView) ViewBindings.findChildViewById(rootView, id);
            if (btnLocal == null) {
                break missingId;
            }

            id = 2131362612;
            MenuView btnOriginal = (MenuView) ViewBindings.findChildViewById(rootView, id);
            if (btnOriginal == null) {
                break missingId;
            }

            id = 2131362822;
            ImageView ivFailed = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivFailed == null) {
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
            MenuView btnServer = (MenuView) ViewBindings.findChildViewById(rootView, id);
            if (btnServer == null) {
                break missingId;
            }

            id = 2131363238;
            // Plain View lookups need no cast, so any view type carrying this id is accepted.
            View progressBackground = ViewBindings.findChildViewById(rootView, id);
            if (progressBackground == null) {
                break missingId;
            }

            id = 2131363277;
            LinearLayout progressLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (progressLayout == null) {
                break missingId;
            }

            // The root itself is also exposed as a child layout field
            RelativeLayout thirdRelativeLayout = (RelativeLayout) rootView;

            // Lookups resume after the root cast. That cast cannot break out of the block; a root
            // that is not a RelativeLayout fails there with ClassCastException instead.
            id = 2131363602;
            View progressMask = ViewBindings.findChildViewById(rootView, id);
            if (progressMask == null) {
                break missingId;
            }

            id = 2131363725;
            TextView btnCancel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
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

            // Last lookup; reaching the return below means every required view was found.
            id = 2131364041;
            TextView tvProgress = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvProgress == null) {
                break missingId;
            }

            // The cast root is passed twice, as the private root and as thirdRelativeLayout, so
            // both arguments refer to one view.
            return new ActivityGlHdPhotoBinding(thirdRelativeLayout, constraintLayout,
                    firstImageView, btnCompare, thirdImageView, fourthImageView,
                    fifthImageView, sixthImageView, seventhImageView, firstRelativeLayout,
                    editUnlockView, secondRelativeLayout, btnLocal, btnOriginal,
                    ivFailed, imageFilterView, firstLinearLayout, aigcLoadingView,
                    firstTextView, lottieAnimationView, btnServer, progressBackground,
                    progressLayout, thirdRelativeLayout, progressMask, btnCancel,
                    enhanceTextureView, thirdView, glBaseTouchView, tvProgress);
        }
        // Reached only through a break. getResourceName turns the saved id into its resource name
        // for the message, and it throws Resources.NotFoundException itself if these resources do
        // not know the id.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing rather than returning null means callers of bind and inflate never receive a
        // partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
