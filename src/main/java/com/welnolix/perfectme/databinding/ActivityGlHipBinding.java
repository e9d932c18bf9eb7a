/*
 * Gives typed references to the views of one inflated layout, so callers reach each view as a
 * field instead of looking it up by id again. Both inflate overloads inflate layout resource
 * 2131558474 and pass the resulting root to bind. bind looks up each required child by id, casts
 * the root to RelativeLayout, and passes everything to the private constructor. If any lookup
 * returns null, bind throws instead of returning a partly filled object, so every public field of
 * a returned binding is non-null. The fields are final and set once, and the instance holds no
 * state besides these view references.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.themeskin.ThemedImageView;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.MenuView;
import com.welnolix.perfectme.view.UnderlineView;
import com.welnolix.perfectme.view.gltouch.GLHipTouchView;
import com.welnolix.perfectme.view.texture.HipTextureView;
import com.welnolix.video.view.HalfBodyModeView;

/**
 * Implements ViewBinding so getRoot can be used wherever a generic binding is expected. The
 * constructor is private, so instances are created only through bind, directly or through inflate.
 */
public final class ActivityGlHipBinding implements ViewBinding {
    /**
     * Top of the inflated hierarchy, returned by getRoot. bind stores this same object again in
     * rootLayout.
     */
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final TextView textView;
    @NonNull
    public final ConstraintLayout constraintLayout;
    @NonNull
    public final ConstraintLayout constraintLayout1;
    @NonNull
    public final ImageView imageView;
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
    public final ConstraintLayout constraintLayout2;
    @NonNull
    public final ConstraintLayout constraintLayout3;
    @NonNull
    public final RelativeLayout relativeLayout;
    @NonNull
    public final EditUnlockView editUnlockView;
    @NonNull
    public final RelativeLayout relativeLayout1;
    @NonNull
    public final View view;
    /**
     * Declared with a type from another package. bind's generic lookup takes its result type from
     * the assignment target, so a view of an unrelated class at this id would throw
     * ClassCastException at that assignment rather than return null.
     */
    @NonNull
    public final HalfBodyModeView hipHelpSmallQustion;
    @NonNull
    public final ImageView imageView8;
    @NonNull
    public final ThemedImageView themedImageView;
    @NonNull
    public final ImageView imageView9;
    @NonNull
    public final ImageView imageView10;
    @NonNull
    public final MenuView menuView;
    @NonNull
    public final MenuView menuView1;
    @NonNull
    public final MenuView menuView2;
    @NonNull
    public final RelativeLayout relativeLayout2;
    @NonNull
    public final MenuView menuView3;
    @NonNull
    public final LinearLayout linearLayout;
    @NonNull
    public final MenuView menuView4;
    @NonNull
    public final BidirectionalSeekBar bidirectionalSeekBar;
    @NonNull
    public final TextView textView1;
    @NonNull
    public final ImageView imageView11;
    @NonNull
    public final ImageView imageView12;
    @NonNull
    public final MenuView menuView5;
    @NonNull
    public final MenuView menuView6;
    @NonNull
    public final MenuView menuView7;
    @NonNull
    public final MenuView menuView8;
    @NonNull
    public final MenuView menuView9;
    @NonNull
    public final ImageView imageView13;
    @NonNull
    public final RelativeLayout relativeLayout3;
    /**
     * Holds the same object as rootView. It comes from casting the root, not from an id lookup.
     */
    @NonNull
    public final RelativeLayout rootLayout;
    /**
     * Has the same type as bidirectionalSeekBar but is a separate view, found under a different
     * id.
     */
    @NonNull
    public final BidirectionalSeekBar stepDegreeSeekbar;
    @NonNull
    public final View view1;
    @NonNull
    public final ImageView imageView14;
    @NonNull
    public final ImageView imageView15;
    @NonNull
    public final View view2;
    @NonNull
    public final TextView textView2;
    /**
     * Holds whatever HipTextureView sits at this id in the layout. bind checks only that it exists
     * and has this type.
     */
    @NonNull
    public final HipTextureView viewContainer;
    /**
     * Found like every other child. A view at this id whose class is not GLHipTouchView fails the
     * implicit cast in bind.
     */
    @NonNull
    public final GLHipTouchView hipFakeTouchView;
    @NonNull
    public final TextView textView3;
    @NonNull
    public final UnderlineView tabUnderlineView;

    /**
     * Only bind calls this constructor. Many parameters share a type (16 ImageView, 10 MenuView),
     * so swapping two arguments of the same type would still compile but store views under the
     * wrong fields. The argument order in bind must therefore match this parameter list exactly.
     */
    private ActivityGlHipBinding(@NonNull RelativeLayout rootView,
                                 @NonNull TextView textView,
                                 @NonNull ConstraintLayout constraintLayout,
                                 @NonNull ConstraintLayout constraintLayout1,
                                 @NonNull ImageView imageView,
                                 @NonNull ImageView imageView1,
                                 @NonNull ImageView imageView2,
                                 @NonNull ImageView imageView3,
                                 @NonNull ImageView imageView4,
                                 @NonNull ImageView imageView5,
                                 @NonNull ImageView imageView6,
                                 @NonNull ImageView imageView7,
                                 @NonNull ConstraintLayout constraintLayout2,
                                 @NonNull ConstraintLayout constraintLayout3,
                                 @NonNull RelativeLayout relativeLayout,
                                 @NonNull EditUnlockView editUnlockView,
                                 @NonNull RelativeLayout relativeLayout1,
                                 @NonNull View view,
                                 @NonNull HalfBodyModeView hipHelpSmallQustion,
                                 @NonNull ImageView imageView8,
                                 @NonNull ThemedImageView themedImageView,
                                 @NonNull ImageView imageView9,
                                 @NonNull ImageView imageView10,
                                 @NonNull MenuView menuView,
                                 @NonNull MenuView menuView1,
                                 @NonNull MenuView menuView2,
                                 @NonNull RelativeLayout relativeLayout2,
                                 @NonNull MenuView menuView3,
                                 @NonNull LinearLayout linearLayout,
                                 @NonNull MenuView menuView4,
                                 @NonNull BidirectionalSeekBar bidirectionalSeekBar,
                                 @NonNull TextView textView1,
                                 @NonNull ImageView imageView11,
                                 @NonNull ImageView imageView12,
                                 @NonNull MenuView menuView5,
                                 @NonNull MenuView menuView6,
                                 @NonNull MenuView menuView7,
                                 @NonNull MenuView menuView8,
                                 @NonNull MenuView menuView9,
                                 @NonNull ImageView imageView13,
                                 @NonNull RelativeLayout relativeLayout3,
                                 @NonNull RelativeLayout rootLayout,
                                 @NonNull BidirectionalSeekBar stepDegreeSeekbar,
                                 @NonNull View view1,
                                 @NonNull ImageView imageView14,
                                 @NonNull ImageView imageView15,
                                 @NonNull View view2,
                                 @NonNull TextView textView2,
                                 @NonNull HipTextureView viewContainer,
                                 @NonNull GLHipTouchView hipFakeTouchView,
                                 @NonNull TextView textView3,
                                 @NonNull UnderlineView tabUnderlineView) {
        // Each line only stores a reference. No view is changed, so creating a binding has no
        // visible effect on the hierarchy.
        this.rootView = rootView;
        this.textView = textView;
        this.constraintLayout = constraintLayout;
        this.constraintLayout1 = constraintLayout1;
        this.imageView = imageView;
        this.imageView1 = imageView1;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.imageView4 = imageView4;
        this.imageView5 = imageView5;
        this.imageView6 = imageView6;
        this.imageView7 = imageView7;
        this.constraintLayout2 = constraintLayout2;
        this.constraintLayout3 = constraintLayout3;
        this.relativeLayout = relativeLayout;
        this.editUnlockView = editUnlockView;
        this.relativeLayout1 = relativeLayout1;
        this.view = view;
        this.hipHelpSmallQustion = hipHelpSmallQustion;
        this.imageView8 = imageView8;
        this.themedImageView = themedImageView;
        this.imageView9 = imageView9;
        this.imageView10 = imageView10;
        this.menuView = menuView;
        this.menuView1 = menuView1;
        this.menuView2 = menuView2;
        this.relativeLayout2 = relativeLayout2;
        this.menuView3 = menuView3;
        this.linearLayout = linearLayout;
        this.menuView4 = menuView4;
        this.bidirectionalSeekBar = bidirectionalSeekBar;
        this.textView1 = textView1;
        this.imageView11 = imageView11;
        this.imageView12 = imageView12;
        this.menuView5 = menuView5;
        this.menuView6 = menuView6;
        this.menuView7 = menuView7;
        this.menuView8 = menuView8;
        this.menuView9 = menuView9;
        this.imageView13 = imageView13;
        this.relativeLayout3 = relativeLayout3;
        // Stores the same reference already held by rootView, because bind passes its cast root in
        // both positions.
        this.rootLayout = rootLayout;
        this.stepDegreeSeekbar = stepDegreeSeekbar;
        this.view1 = view1;
        this.imageView14 = imageView14;
        this.imageView15 = imageView15;
        this.view2 = view2;
        this.textView2 = textView2;
        this.viewContainer = viewContainer;
        this.hipFakeTouchView = hipFakeTouchView;
        this.textView3 = textView3;
        this.tabUnderlineView = tabUnderlineView;
    }

    /**
     * Returns the top view typed as RelativeLayout, narrowing the View return type declared by
     * ViewBinding.
     */
    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and does not attach. Because no container is given, the inflater
     * does not resolve the root's layout_ attributes into LayoutParams.
     */
    @NonNull
    public static ActivityGlHipBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When a parent is given, the inflater uses it to build the root's LayoutParams. Passing false
     * here and attaching by hand below makes the inflater return the layout's own root rather than
     * the parent, which is what bind expects.
     */
    @NonNull
    public static ActivityGlHipBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(2131558474, parent, false);
        // Attaching calls addView on parent, so a caller passing true must also pass a non-null
        // parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after any attachment, so the lookups see the same subtree whether or not
        // the root was added to a parent.
        return bind(root);
    }

    /**
     * Accepts any root view holding this layout, whether it came from inflate or was inflated
     * elsewhere. The root must be a RelativeLayout and must contain every id looked up below, each
     * with a view of the declared type.
     */
    @NonNull
    public static ActivityGlHipBinding bind(@NonNull View rootView) {
        // Every child view is required; the first missing one is reported by its resource name.
        int id;
        // Each failed lookup breaks out of this labeled block. That skips the constructor call and
        // falls through to the throw, with id still holding the value that failed.
        missingId:
        {
            // Each step stores the id before looking it up, so if the lookup returns null, the
            // throw reports exactly this id. For example, if this first lookup fails, no later id
            // is tried and the message names this one.
            id = 2131362007;
            // findChildViewById searches the root's children and their subtrees, but not the root
            // itself. A null result means no descendant has this id.
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            // The lookups run in ascending id order. When several views are missing, only the one
            // with the lowest id is reported.
            id = 2131362076;
            ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout == null) {
                break missingId;
            }

            id = 2131362077;
            ConstraintLayout constraintLayout1 = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout1 == null) {
                break missingId;
            }

            id = 2131362081;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = 2131362082;
            ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
            if (imageView1 == null) {
                break missingId;
            }

            id = 2131362128;
            ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
            if (imageView2 == null) {
                break missingId;
            }

            id = 2131362137;
            ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
            if (imageView3 == null) {
                break missingId;
            }

            id = 2131362148;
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

            id = 2131362191;
            ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
            if (imageView7 == null) {
                break missingId;
            }

            id = 2131362241;
            ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout2 == null) {
                break missingId;
            }

            id = 2131362269;
            ConstraintLayout constraintLayout3 = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout3 == null) {
                break missingId;
            }

            id = 2131362317;
            RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
            if (relativeLayout == null) {
                break missingId;
            }

            id = 2131362428;
            EditUnlockView editUnlockView = ViewBindings.findChildViewById(rootView, id);
            if (editUnlockView == null) {
                break missingId;
            }

            id = 2131362430;
            RelativeLayout relativeLayout1 = ViewBindings.findChildViewById(rootView, id);
            if (relativeLayout1 == null) {
                break missingId;
            }

            id = 2131362549;
            // Typed as plain View, so a view of any class passes here. For this field, bind checks
            // only that a view with the id exists.
            View view = ViewBindings.findChildViewById(rootView, id);
            if (view == null) {
                break missingId;
            }

            id = 2131362608;
            HalfBodyModeView hipHelpSmallQustion = ViewBindings.findChildViewById(rootView, id);
            if (hipHelpSmallQustion == null) {
                break missingId;
            }

            id = 2131362754;
            ImageView imageView8 = ViewBindings.findChildViewById(rootView, id);
            if (imageView8 == null) {
                break missingId;
            }

            id = 2131362817;
            ThemedImageView themedImageView = ViewBindings.findChildViewById(rootView, id);
            if (themedImageView == null) {
                break missingId;
            }

            id = 2131362818;
            ImageView imageView9 = ViewBindings.findChildViewById(rootView, id);
            if (imageView9 == null) {
                break missingId;
            }

            id = 2131362822;
            ImageView imageView10 = ViewBindings.findChildViewById(rootView, id);
            if (imageView10 == null) {
                break missingId;
            }

            id = 2131362981;
            // The first of ten MenuView lookups. Each is checked separately, so a layout missing
            // any one of them fails to bind as a whole.
            MenuView menuView = ViewBindings.findChildViewById(rootView, id);
            if (menuView == null) {
                break missingId;
            }

            id = 2131362998;
            MenuView menuView1 = ViewBindings.findChildViewById(rootView, id);
            if (menuView1 == null) {
                break missingId;
            }

            id = 2131363017;
            MenuView menuView2 = ViewBindings.findChildViewById(rootView, id);
            if (menuView2 == null) {
                break missingId;
            }

            id = 2131363035;
            RelativeLayout relativeLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (relativeLayout2 == null) {
                break missingId;
            }

            id = 2131363065;
            MenuView menuView3 = ViewBindings.findChildViewById(rootView, id);
            if (menuView3 == null) {
                break missingId;
            }

            id = 2131363068;
            // Declared as LinearLayout. A layout that puts another ViewGroup at this id would fail
            // the implicit cast, not the null check.
            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout == null) {
                break missingId;
            }

            id = 2131363069;
            MenuView menuView4 = ViewBindings.findChildViewById(rootView, id);
            if (menuView4 == null) {
                break missingId;
            }

            id = 2131363079;
            // One of two BidirectionalSeekBar lookups. Each is matched by its own id, and no
            // position or order among siblings is used.
            BidirectionalSeekBar bidirectionalSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (bidirectionalSeekBar == null) {
                break missingId;
            }

            id = 2131363116;
            TextView textView1 = ViewBindings.findChildViewById(rootView, id);
            if (textView1 == null) {
                break missingId;
            }

            id = 2131363129;
            ImageView imageView11 = ViewBindings.findChildViewById(rootView, id);
            if (imageView11 == null) {
                break missingId;
            }

            id = 2131363131;
            ImageView imageView12 = ViewBindings.findChildViewById(rootView, id);
            if (imageView12 == null) {
                break missingId;
            }

            id = 2131363132;
            MenuView menuView5 = ViewBindings.findChildViewById(rootView, id);
            if (menuView5 == null) {
                break missingId;
            }

            id = 2131363133;
            MenuView menuView6 = ViewBindings.findChildViewById(rootView, id);
            if (menuView6 == null) {
                break missingId;
            }

            id = 2131363135;
            MenuView menuView7 = ViewBindings.findChildViewById(rootView, id);
            if (menuView7 == null) {
                break missingId;
            }

            id = 2131363138;
            MenuView menuView8 = ViewBindings.findChildViewById(rootView, id);
            if (menuView8 == null) {
                break missingId;
            }

            id = 2131363139;
            MenuView menuView9 = ViewBindings.findChildViewById(rootView, id);
            if (menuView9 == null) {
                break missingId;
            }

            id = 2131363272;
            ImageView imageView13 = ViewBindings.findChildViewById(rootView, id);
            if (imageView13 == null) {
                break missingId;
            }

            id = 2131363353;
            RelativeLayout relativeLayout3 = ViewBindings.findChildViewById(rootView, id);
            if (relativeLayout3 == null) {
                break missingId;
            }

            // The root is cast instead of looked up, because findChildViewById never returns the
            // root itself. If the root is not a RelativeLayout, this throws ClassCastException
            // after the lookups above have succeeded and before those below run.
            RelativeLayout rootLayout = (RelativeLayout) rootView;

            id = 2131363527;
            BidirectionalSeekBar stepDegreeSeekbar = ViewBindings.findChildViewById(rootView, id);
            if (stepDegreeSeekbar == null) {
                break missingId;
            }

            id = 2131363602;
            View view1 = ViewBindings.findChildViewById(rootView, id);
            if (view1 == null) {
                break missingId;
            }

            id = 2131363685;
            ImageView imageView14 = ViewBindings.findChildViewById(rootView, id);
            if (imageView14 == null) {
                break missingId;
            }

            id = 2131363686;
            ImageView imageView15 = ViewBindings.findChildViewById(rootView, id);
            if (imageView15 == null) {
                break missingId;
            }

            id = 2131363691;
            View view2 = ViewBindings.findChildViewById(rootView, id);
            if (view2 == null) {
                break missingId;
            }

            id = 2131363692;
            TextView textView2 = ViewBindings.findChildViewById(rootView, id);
            if (textView2 == null) {
                break missingId;
            }

            id = 2131363745;
            // The check succeeds as soon as a HipTextureView with this id exists. Its state and
            // contents are not checked.
            HipTextureView viewContainer = ViewBindings.findChildViewById(rootView, id);
            if (viewContainer == null) {
                break missingId;
            }

            id = 2131363790;
            GLHipTouchView hipFakeTouchView = ViewBindings.findChildViewById(rootView, id);
            if (hipFakeTouchView == null) {
                break missingId;
            }

            id = 2131364032;
            TextView textView3 = ViewBindings.findChildViewById(rootView, id);
            if (textView3 == null) {
                break missingId;
            }

            id = 2131364101;
            // This is the last lookup, with the highest id. Reaching the next statement means all
            // fifty lookups succeeded.
            UnderlineView tabUnderlineView = ViewBindings.findChildViewById(rootView, id);
            if (tabUnderlineView == null) {
                break missingId;
            }

            // Reached only when every lookup found a view. rootLayout is passed as the first
            // argument and again near the end, so rootView and rootLayout refer to the same view.
            return new ActivityGlHipBinding(rootLayout, textView,
                    constraintLayout, constraintLayout1, imageView, imageView1, imageView2,
                    imageView3, imageView4, imageView5, imageView6, imageView7,
                    constraintLayout2, constraintLayout3, relativeLayout, editUnlockView,
                    relativeLayout1, view, hipHelpSmallQustion, imageView8, themedImageView,
                    imageView9, imageView10, menuView, menuView1, menuView2,
                    relativeLayout2, menuView3, linearLayout, menuView4, bidirectionalSeekBar,
                    textView1, imageView11, imageView12, menuView5, menuView6,
                    menuView7, menuView8, menuView9, imageView13, relativeLayout3,
                    rootLayout, stepDegreeSeekbar, view1, imageView14, imageView15,
                    view2, textView2, viewContainer, hipFakeTouchView, textView3,
                    tabUnderlineView);
        }
        // getResourceName turns the numeric id into its package:type/entry name for the message.
        // An id absent from the resources would make this call throw Resources.NotFoundException
        // before the intended exception.
        String missingId = rootView.getResources().getResourceName(id);
        // The views found before the failure were held only in local variables and are dropped.
        // The caller gets an exception, never a binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
