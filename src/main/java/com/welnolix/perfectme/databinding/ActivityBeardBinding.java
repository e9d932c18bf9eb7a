/*
 * Inflates one fixed layout resource and resolves more than fifty of its child views into typed
 * public final fields, so callers can reach each view without their own lookups. Control runs from
 * either inflate overload into bind. Bind looks up every required child by resource ID in a fixed
 * order and hands all the results to the private constructor in one call. If any lookup yields
 * null, bind stops there and throws a NullPointerException naming the resource of the first ID it
 * could not find. Once built, the object holds no other state, and its references never change.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.sticker.view.GLStickerTouchView;
import com.welnolix.perfectme.themeskin.ThemedImageView;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.gltouch.FaceTouchMaskView;
import com.welnolix.perfectme.view.texture.BeardTextureView;
import com.welnolix.photo.view.SpeedRecyclerView;

/**
 * Implements ViewBinding, so getRoot is the one required method. Every view reference is fixed at
 * construction, because all fields are final and the only constructor is private.
 */
public final class ActivityBeardBinding implements ViewBinding {
    /**
     * The layout's root view, kept private and exposed through getRoot. Bind fills it with the
     * same object it stores in rootLayout.
     */
    private final ConstraintLayout rootView;
    public final ConstraintLayout constraintLayoutOne;
    public final ConstraintLayout constraintLayoutTwo;
    public final ImageView imageViewOne;
    public final ImageView imageViewTwo;
    public final ImageView imageViewThree;
    public final ImageView imageViewFour;
    public final ThemedImageView themedImageViewOne;
    public final ThemedImageView themedImageViewTwo;
    public final ImageView imageViewFive;
    public final ImageView imageViewSix;
    public final ThemedImageView themedImageViewThree;
    public final ImageView imageViewSeven;
    public final RelativeLayout relativeLayoutOne;
    public final EditUnlockView editUnlockView;
    public final RelativeLayout relativeLayoutTwo;
    public final BidirectionalSeekBar bidirectionalSeekBarOne;
    public final View viewOne;
    public final FaceTouchMaskView faceTouchMaskView;
    public final Guideline guidelineOne;
    public final Guideline guidelineTwo;
    public final Guideline guidelineThree;
    public final ImageView imageViewEight;
    public final ImageView imageViewNine;
    public final ImageView imageViewTen;
    public final ThemedImageView themedImageViewFour;
    public final LinearLayout linearLayoutOne;
    public final LinearLayout linearLayoutTwo;
    public final BidirectionalSeekBar bidirectionalSeekBarTwo;
    /**
     * Unlike its neighbours, this field is a nested binding object, not a view. Bind builds it by
     * passing the looked-up child view to ItemFaceDetectOnlineBinding.bind, so that child's own
     * views are reached through this object rather than through this class.
     */
    public final ItemFaceDetectOnlineBinding itemFaceDetectOnlineBinding;
    public final RelativeLayout relativeLayoutThree;
    public final RelativeLayout relativeLayoutFour;
    public final RelativeLayout relativeLayoutFive;
    /**
     * Points at the very same ConstraintLayout as rootView, because bind casts the root once and
     * passes it for both parameters. It is the only field here that is not found by an ID lookup.
     */
    public final ConstraintLayout rootLayout;
    public final RecyclerView recyclerView;
    public final BidirectionalSeekBar bidirectionalSeekBarThree;
    public final BidirectionalSeekBar bidirectionalSeekBarFour;
    public final View viewTwo;
    /**
     * Typed as SpeedRecyclerView rather than the plain RecyclerView of the recyclerView field, so
     * callers get that type without a cast.
     */
    public final SpeedRecyclerView speedRecyclerView;
    public final ImageView imageViewEleven;
    public final ImageView imageViewTwelve;
    public final ImageView imageViewThirteen;
    public final BidirectionalSeekBar bidirectionalSeekBarFive;
    public final View viewThree;
    public final BeardTextureView beardTextureView;
    public final GLStickerTouchView glStickerTouchView;
    public final ImageView imageViewFourteen;
    public final TextView textViewOne;
    public final TextView textViewTwo;
    public final TextView textViewThree;
    public final ImageView imageViewFifteen;
    public final TextView textViewFour;
    public final ImageView imageViewSixteen;
    public final View viewFour;

    /**
     * Only bind calls this constructor, and only after every lookup has returned non-null, so each
     * field set here is non-null. The parameter list must stay in the same order as bind's
     * argument list. Many neighbouring parameters share a type, so swapping two of them would
     * still compile and would bind the wrong views.
     */
    private ActivityBeardBinding(ConstraintLayout rootView, ConstraintLayout constraintLayoutOne, ConstraintLayout constraintLayoutTwo, ImageView imageViewOne, ImageView imageViewTwo, ImageView imageViewThree, ImageView imageViewFour, ThemedImageView themedImageViewOne, ThemedImageView themedImageViewTwo, ImageView imageViewFive, ImageView imageViewSix, ThemedImageView themedImageViewThree, ImageView imageViewSeven, RelativeLayout relativeLayoutOne, EditUnlockView editUnlockView, RelativeLayout relativeLayoutTwo, BidirectionalSeekBar bidirectionalSeekBarOne, View viewOne, FaceTouchMaskView faceTouchMaskView, Guideline guidelineOne, Guideline guidelineTwo, Guideline guidelineThree, ImageView imageViewEight, ImageView imageViewNine, ImageView imageViewTen, ThemedImageView themedImageViewFour, LinearLayout linearLayoutOne, LinearLayout linearLayoutTwo, BidirectionalSeekBar bidirectionalSeekBarTwo, ItemFaceDetectOnlineBinding itemFaceDetectOnlineBinding, RelativeLayout relativeLayoutThree, RelativeLayout relativeLayoutFour, RelativeLayout relativeLayoutFive, ConstraintLayout rootLayout, RecyclerView recyclerView, BidirectionalSeekBar bidirectionalSeekBarThree, BidirectionalSeekBar bidirectionalSeekBarFour, View viewTwo, SpeedRecyclerView speedRecyclerView, ImageView imageViewEleven, ImageView imageViewTwelve, ImageView imageViewThirteen, BidirectionalSeekBar bidirectionalSeekBarFive, View viewThree, BeardTextureView beardTextureView, GLStickerTouchView glStickerTouchView, ImageView imageViewFourteen, TextView textViewOne, TextView textViewTwo, TextView textViewThree, ImageView imageViewFifteen, TextView textViewFour, ImageView imageViewSixteen, View viewFour) {
        this.rootView = rootView;
        this.constraintLayoutOne = constraintLayoutOne;
        this.constraintLayoutTwo = constraintLayoutTwo;
        this.imageViewOne = imageViewOne;
        this.imageViewTwo = imageViewTwo;
        this.imageViewThree = imageViewThree;
        this.imageViewFour = imageViewFour;
        this.themedImageViewOne = themedImageViewOne;
        this.themedImageViewTwo = themedImageViewTwo;
        this.imageViewFive = imageViewFive;
        this.imageViewSix = imageViewSix;
        this.themedImageViewThree = themedImageViewThree;
        this.imageViewSeven = imageViewSeven;
        this.relativeLayoutOne = relativeLayoutOne;
        this.editUnlockView = editUnlockView;
        this.relativeLayoutTwo = relativeLayoutTwo;
        this.bidirectionalSeekBarOne = bidirectionalSeekBarOne;
        this.viewOne = viewOne;
        this.faceTouchMaskView = faceTouchMaskView;
        this.guidelineOne = guidelineOne;
        this.guidelineTwo = guidelineTwo;
        this.guidelineThree = guidelineThree;
        this.imageViewEight = imageViewEight;
        this.imageViewNine = imageViewNine;
        this.imageViewTen = imageViewTen;
        this.themedImageViewFour = themedImageViewFour;
        this.linearLayoutOne = linearLayoutOne;
        this.linearLayoutTwo = linearLayoutTwo;
        this.bidirectionalSeekBarTwo = bidirectionalSeekBarTwo;
        this.itemFaceDetectOnlineBinding = itemFaceDetectOnlineBinding;
        this.relativeLayoutThree = relativeLayoutThree;
        this.relativeLayoutFour = relativeLayoutFour;
        this.relativeLayoutFive = relativeLayoutFive;
        this.rootLayout = rootLayout;
        this.recyclerView = recyclerView;
        this.bidirectionalSeekBarThree = bidirectionalSeekBarThree;
        this.bidirectionalSeekBarFour = bidirectionalSeekBarFour;
        this.viewTwo = viewTwo;
        this.speedRecyclerView = speedRecyclerView;
        this.imageViewEleven = imageViewEleven;
        this.imageViewTwelve = imageViewTwelve;
        this.imageViewThirteen = imageViewThirteen;
        this.bidirectionalSeekBarFive = bidirectionalSeekBarFive;
        this.viewThree = viewThree;
        this.beardTextureView = beardTextureView;
        this.glStickerTouchView = glStickerTouchView;
        this.imageViewFourteen = imageViewFourteen;
        this.textViewOne = textViewOne;
        this.textViewTwo = textViewTwo;
        this.textViewThree = textViewThree;
        this.imageViewFifteen = imageViewFifteen;
        this.textViewFour = textViewFour;
        this.imageViewSixteen = imageViewSixteen;
        this.viewFour = viewFour;
    }

    /**
     * Returns the root passed in at construction, typed as ConstraintLayout rather than View,
     * which narrows the return type of the ViewBinding method.
     */
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with a null parent and attachToParent false, so the root is left unattached and no
     * container supplies its layout parameters. The caller decides where the view goes.
     */
    public static ActivityBeardBinding inflate(LayoutInflater inflater) {
        return ActivityBeardBinding.inflate(inflater, null, false);
    }

    /**
     * Inflates the layout, using the parent if given for layout parameters, and optionally adds
     * the result to it. When attachToParent is true, parent must be non-null, because it is used
     * directly in addView.
     */
    public static ActivityBeardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passes false to the inflater even when attaching, so inflate returns the inflated root
        // itself rather than the parent. If the parent is non-null, it still supplies layout
        // parameters for that root. The integer is the layout resource ID.
        View view = inflater.inflate(2131558444, parent, false);
        if (attachToParent) {
            // Attaching by hand after inflation gives the same parent-child result as letting the
            // inflater attach. It also keeps view pointing at the inflated root, which is what
            // bind needs.
            parent.addView(view);
        }
        // If any required view is missing from the inflated tree, bind throws. This method
        // therefore either returns a complete binding or propagates that exception, and in the
        // attaching case the view has already been added to parent by then.
        return ActivityBeardBinding.bind(view);
    }

    /**
     * Resolves each required view below rootView and fails fast on the first absent one.
     * ViewBindings.findChildViewById searches below the root and returns null when nothing
     * matches. Its result is cast to whatever type the local variable declares, so a view whose ID
     * matches but whose class differs fails with a ClassCastException at that assignment.
     */
    public static ActivityBeardBinding bind(View rootView) {
        // Holds the ID of the lookup in progress. It is read only after a break, to name the view
        // that was missing.
        int id;
        // The labeled block lets any failed check jump past the constructor call to the error path
        // with a single break, instead of nesting over fifty if statements.
        missingId: {
            // Each id assignment must come before its lookup; if one were dropped, a failure at
            // that step would report the previous view's name. For example, if the lookup just
            // below returns null, id still equals 2131362076, and the exception names that
            // resource.
            id = 2131362076;
            ConstraintLayout constraintLayoutOne = ViewBindings.findChildViewById(rootView, 2131362076);
            // The first null ends the search, so later IDs are never looked up. Only one missing
            // view is reported, even if several are absent.
            if (constraintLayoutOne == null) break missingId;
            id = 2131362077;
            ConstraintLayout constraintLayoutTwo = ViewBindings.findChildViewById(rootView, 2131362077);
            if (constraintLayoutTwo == null) break missingId;
            id = 2131362081;
            ImageView imageViewOne = ViewBindings.findChildViewById(rootView, 2131362081);
            if (imageViewOne == null) break missingId;
            id = 2131362082;
            ImageView imageViewTwo = ViewBindings.findChildViewById(rootView, 2131362082);
            if (imageViewTwo == null) break missingId;
            id = 2131362128;
            ImageView imageViewThree = ViewBindings.findChildViewById(rootView, 2131362128);
            if (imageViewThree == null) break missingId;
            id = 2131362137;
            ImageView imageViewFour = ViewBindings.findChildViewById(rootView, 2131362137);
            if (imageViewFour == null) break missingId;
            id = 2131362139;
            ThemedImageView themedImageViewOne = ViewBindings.findChildViewById(rootView, 2131362139);
            if (themedImageViewOne == null) break missingId;
            id = 2131362143;
            ThemedImageView themedImageViewTwo = ViewBindings.findChildViewById(rootView, 2131362143);
            if (themedImageViewTwo == null) break missingId;
            id = 2131362152;
            ImageView imageViewFive = ViewBindings.findChildViewById(rootView, 2131362152);
            if (imageViewFive == null) break missingId;
            id = 2131362168;
            ImageView imageViewSix = ViewBindings.findChildViewById(rootView, 2131362168);
            if (imageViewSix == null) break missingId;
            id = 2131362172;
            ThemedImageView themedImageViewThree = ViewBindings.findChildViewById(rootView, 2131362172);
            if (themedImageViewThree == null) break missingId;
            id = 2131362191;
            ImageView imageViewSeven = ViewBindings.findChildViewById(rootView, 2131362191);
            if (imageViewSeven == null) break missingId;
            id = 2131362317;
            RelativeLayout relativeLayoutOne = ViewBindings.findChildViewById(rootView, 2131362317);
            if (relativeLayoutOne == null) break missingId;
            id = 2131362428;
            EditUnlockView editUnlockView = ViewBindings.findChildViewById(rootView, 2131362428);
            if (editUnlockView == null) break missingId;
            id = 2131362430;
            RelativeLayout relativeLayoutTwo = ViewBindings.findChildViewById(rootView, 2131362430);
            if (relativeLayoutTwo == null) break missingId;
            id = 2131362451;
            BidirectionalSeekBar bidirectionalSeekBarOne = ViewBindings.findChildViewById(rootView, 2131362451);
            if (bidirectionalSeekBarOne == null) break missingId;
            id = 2131362453;
            // A field declared as plain View accepts any view class at its ID, so this step cannot
            // throw a ClassCastException; only a null result stops bind here.
            View viewOne = ViewBindings.findChildViewById(rootView, 2131362453);
            if (viewOne == null) break missingId;
            id = 2131362484;
            FaceTouchMaskView faceTouchMaskView = ViewBindings.findChildViewById(rootView, 2131362484);
            if (faceTouchMaskView == null) break missingId;
            id = 2131362597;
            Guideline guidelineOne = ViewBindings.findChildViewById(rootView, 2131362597);
            if (guidelineOne == null) break missingId;
            id = 2131362598;
            Guideline guidelineTwo = ViewBindings.findChildViewById(rootView, 2131362598);
            if (guidelineTwo == null) break missingId;
            id = 2131362599;
            Guideline guidelineThree = ViewBindings.findChildViewById(rootView, 2131362599);
            if (guidelineThree == null) break missingId;
            id = 2131362671;
            ImageView imageViewEight = ViewBindings.findChildViewById(rootView, 2131362671);
            if (imageViewEight == null) break missingId;
            id = 2131362676;
            ImageView imageViewNine = ViewBindings.findChildViewById(rootView, 2131362676);
            if (imageViewNine == null) break missingId;
            id = 2131362681;
            ImageView imageViewTen = ViewBindings.findChildViewById(rootView, 2131362681);
            if (imageViewTen == null) break missingId;
            id = 2131362825;
            ThemedImageView themedImageViewFour = ViewBindings.findChildViewById(rootView, 2131362825);
            if (themedImageViewFour == null) break missingId;
            id = 2131363013;
            LinearLayout linearLayoutOne = ViewBindings.findChildViewById(rootView, 2131363013);
            if (linearLayoutOne == null) break missingId;
            id = 2131363068;
            LinearLayout linearLayoutTwo = ViewBindings.findChildViewById(rootView, 2131363068);
            if (linearLayoutTwo == null) break missingId;
            id = 2131363215;
            BidirectionalSeekBar bidirectionalSeekBarTwo = ViewBindings.findChildViewById(rootView, 2131363215);
            if (bidirectionalSeekBarTwo == null) break missingId;
            id = 2131363346;
            // The included layout is found first as a plain View, since what gets stored is its
            // binding object, not the view.
            View itemFaceDetectView = ViewBindings.findChildViewById(rootView, 2131363346);
            if (itemFaceDetectView == null) break missingId;
            // The included child has already been null-checked, so this call never receives null
            // from the lookup above. Whatever this call throws escapes bind at this point, before
            // the remaining lookups run.
            ItemFaceDetectOnlineBinding itemFaceDetectOnlineBinding = ItemFaceDetectOnlineBinding.bind(itemFaceDetectView);
            id = 2131363349;
            RelativeLayout relativeLayoutThree = ViewBindings.findChildViewById(rootView, 2131363349);
            if (relativeLayoutThree == null) break missingId;
            id = 2131363367;
            RelativeLayout relativeLayoutFour = ViewBindings.findChildViewById(rootView, 2131363367);
            if (relativeLayoutFour == null) break missingId;
            id = 2131363368;
            RelativeLayout relativeLayoutFive = ViewBindings.findChildViewById(rootView, 2131363368);
            if (relativeLayoutFive == null) break missingId;
            // The root is cast rather than looked up, so a root that is not a ConstraintLayout
            // fails here with a ClassCastException. Id is not updated because no lookup happens at
            // this step, and the cast runs only after all earlier lookups have succeeded.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;
            id = 2131363435;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, 2131363435);
            if (recyclerView == null) break missingId;
            id = 2131363486;
            BidirectionalSeekBar bidirectionalSeekBarThree = ViewBindings.findChildViewById(rootView, 2131363486);
            if (bidirectionalSeekBarThree == null) break missingId;
            id = 2131363490;
            BidirectionalSeekBar bidirectionalSeekBarFour = ViewBindings.findChildViewById(rootView, 2131363490);
            if (bidirectionalSeekBarFour == null) break missingId;
            id = 2131363602;
            View viewTwo = ViewBindings.findChildViewById(rootView, 2131363602);
            if (viewTwo == null) break missingId;
            id = 2131363633;
            // Looked up under its own ID, separately from the RecyclerView above. The declared
            // subclass type means a plain RecyclerView at this ID would fail the cast.
            SpeedRecyclerView speedRecyclerView = ViewBindings.findChildViewById(rootView, 2131363633);
            if (speedRecyclerView == null) break missingId;
            id = 2131363685;
            ImageView imageViewEleven = ViewBindings.findChildViewById(rootView, 2131363685);
            if (imageViewEleven == null) break missingId;
            id = 2131363686;
            ImageView imageViewTwelve = ViewBindings.findChildViewById(rootView, 2131363686);
            if (imageViewTwelve == null) break missingId;
            id = 2131363687;
            ImageView imageViewThirteen = ViewBindings.findChildViewById(rootView, 2131363687);
            if (imageViewThirteen == null) break missingId;
            id = 2131363689;
            BidirectionalSeekBar bidirectionalSeekBarFive = ViewBindings.findChildViewById(rootView, 2131363689);
            if (bidirectionalSeekBarFive == null) break missingId;
            id = 2131363691;
            View viewThree = ViewBindings.findChildViewById(rootView, 2131363691);
            if (viewThree == null) break missingId;
            id = 2131363745;
            BeardTextureView beardTextureView = ViewBindings.findChildViewById(rootView, 2131363745);
            if (beardTextureView == null) break missingId;
            id = 2131363790;
            GLStickerTouchView glStickerTouchView = ViewBindings.findChildViewById(rootView, 2131363790);
            if (glStickerTouchView == null) break missingId;
            id = 2131363835;
            ImageView imageViewFourteen = ViewBindings.findChildViewById(rootView, 2131363835);
            if (imageViewFourteen == null) break missingId;
            id = 2131363916;
            TextView textViewOne = ViewBindings.findChildViewById(rootView, 2131363916);
            if (textViewOne == null) break missingId;
            id = 2131363944;
            TextView textViewTwo = ViewBindings.findChildViewById(rootView, 2131363944);
            if (textViewTwo == null) break missingId;
            id = 2131364077;
            TextView textViewThree = ViewBindings.findChildViewById(rootView, 2131364077);
            if (textViewThree == null) break missingId;
            id = 2131364078;
            ImageView imageViewFifteen = ViewBindings.findChildViewById(rootView, 2131364078);
            if (imageViewFifteen == null) break missingId;
            id = 2131364086;
            TextView textViewFour = ViewBindings.findChildViewById(rootView, 2131364086);
            if (textViewFour == null) break missingId;
            id = 2131364093;
            ImageView imageViewSixteen = ViewBindings.findChildViewById(rootView, 2131364093);
            if (imageViewSixteen == null) break missingId;
            id = 2131364111;
            View viewFour = ViewBindings.findChildViewById(rootView, 2131364111);
            if (viewFour == null) break missingId;
            // Reached only when every check above has passed. RootLayout is passed twice, as the
            // private root and as the public rootLayout field, so both names refer to one object.
            return new ActivityBeardBinding(rootLayout, constraintLayoutOne, constraintLayoutTwo, imageViewOne, imageViewTwo, imageViewThree, imageViewFour, themedImageViewOne, themedImageViewTwo, imageViewFive, imageViewSix, themedImageViewThree, imageViewSeven, relativeLayoutOne, editUnlockView, relativeLayoutTwo, bidirectionalSeekBarOne, viewOne, faceTouchMaskView, guidelineOne, guidelineTwo, guidelineThree, imageViewEight, imageViewNine, imageViewTen, themedImageViewFour, linearLayoutOne, linearLayoutTwo, bidirectionalSeekBarTwo, itemFaceDetectOnlineBinding, relativeLayoutThree, relativeLayoutFour, relativeLayoutFive, rootLayout, recyclerView, bidirectionalSeekBarThree, bidirectionalSeekBarFour, viewTwo, speedRecyclerView, imageViewEleven, imageViewTwelve, imageViewThirteen, bidirectionalSeekBarFive, viewThree, beardTextureView, glStickerTouchView, imageViewFourteen, textViewOne, textViewTwo, textViewThree, imageViewFifteen, textViewFour, imageViewSixteen, viewFour);
        }
        // Control reaches this line only through a break. getResourceName turns the stored integer
        // into the resource's full name, in the form package:type/entry, and itself throws
        // Resources.NotFoundException if the ID is unknown.
        String missingId = rootView.getResources().getResourceName(id);
        // Callers of bind and of both inflate overloads see a plain NullPointerException, not a
        // custom type, for a missing view. The message ends with the resource name built on the
        // line above.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
