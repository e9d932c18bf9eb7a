/*
 * Holds typed references to the child views of one layout whose root is a RelativeLayout, among
 * them three BidirectionalSeekBar controls, a HighLightTextureView and a GLHighLightTouchView. The
 * two inflate methods build the view tree from a fixed layout resource and pass its root to bind.
 * bind looks up each required child by id and either builds the binding or throws. bind can also
 * be called directly on a tree inflated elsewhere, provided that tree has a RelativeLayout root
 * and contains every id it checks. All fields are final, so one binding object stays tied to the
 * one view tree it was built from.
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
import com.welnolix.perfectme.view.gltouch.GLHighLightTouchView;
import com.welnolix.perfectme.view.texture.HighLightTextureView;

/**
 * Instances come only from bind, because the constructor is private; nothing here reassigns a
 * view, so working with a different tree means binding that tree anew.
 */
public final class ActivityGlhighLightBinding implements ViewBinding {
    /**
     * One of three BidirectionalSeekBar fields; firstSeekBar, secondSeekBar and thirdSeekBar share
     * a type and are told apart only by the id each is paired with in bind.
     */
    @NonNull
    public final BidirectionalSeekBar firstSeekBar;
    /**
     * The thirteen ImageView fields, firstIcon through thirteenthIcon, share one type, so only
     * bind's pairing of id to variable keeps them apart; the numbers in their names do not follow
     * the order in which they are declared.
     */
    @NonNull
    public final ImageView firstIcon;
    /**
     * leftLayout, rightLayout, headerLayout and overlayLayout are RelativeLayout, the same type as
     * the root, so mixing any of them up with each other or with getRoot() would still compile.
     */
    @NonNull
    public final RelativeLayout leftLayout;
    @NonNull
    public final TextView labelText;
    @NonNull
    public final ImageView secondIcon;
    /**
     * Private and reached through getRoot(); it is the same View object that was passed to bind,
     * cast to RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootView;
    /**
     * containerLayout, panelLayout and optionsLayout are ConstraintLayout children of the same
     * tree; how they nest is set by the layout resource, not by this class.
     */
    @NonNull
    public final ConstraintLayout containerLayout;
    @NonNull
    public final ImageView thirdIcon;
    @NonNull
    public final ImageView fourthIcon;
    @NonNull
    public final ImageView fifthIcon;
    public final ImageView sixthIcon;
    @NonNull
    public final ImageView seventhIcon;
    @NonNull
    public final ConstraintLayout panelLayout;
    @NonNull
    public final ConstraintLayout optionsLayout;
    @NonNull
    public final RelativeLayout headerLayout;
    @NonNull
    public final EditUnlockView unlockView;
    @NonNull
    public final RelativeLayout overlayLayout;
    @NonNull
    public final ImageView tenthIcon;
    public final ImageView ninthIcon;
    @NonNull
    public final RelativeLayout rightLayout;
    @NonNull
    public final ImageView eleventhIcon;
    @NonNull
    public final ImageView twelfthIcon;
    @NonNull
    public final ImageView thirteenthIcon;
    @NonNull
    public final LinearLayout buttonBar;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final BidirectionalSeekBar secondSeekBar;
    /**
     * A ConstraintLayout Group is a helper view that refers to other views by id, and setting its
     * visibility applies to all of them; bind only checks that the Group itself exists, not the
     * views it refers to.
     */
    @NonNull
    public final Group iconGroup;
    /**
     * Typed as plain View, like separatorView, so only base View methods are available on it
     * without a cast.
     */
    @NonNull
    public final View dividerView;
    @NonNull
    public final BidirectionalSeekBar thirdSeekBar;
    /**
     * bind only finds and stores this view; it does not connect it to touchView or set anything on
     * it.
     */
    @NonNull
    public final HighLightTextureView textureView;
    @NonNull
    public final GLHighLightTouchView touchView;
    @NonNull
    public final UnderlineView underlineView;
    @NonNull
    public final ImageView eighthIcon;
    @NonNull
    public final View separatorView;

    private ActivityGlhighLightBinding(@NonNull RelativeLayout rootView, @NonNull BidirectionalSeekBar firstSeekBar, @NonNull TextView labelText, @NonNull ConstraintLayout containerLayout, @NonNull ImageView firstIcon, @NonNull ImageView secondIcon, @NonNull ImageView thirdIcon, @NonNull ImageView fourthIcon, @NonNull ImageView fifthIcon, @NonNull ImageView sixthIcon, @NonNull ImageView seventhIcon, @NonNull ImageView eighthIcon, @NonNull ConstraintLayout panelLayout, @NonNull ConstraintLayout optionsLayout, @NonNull RelativeLayout headerLayout, @NonNull EditUnlockView unlockView, @NonNull RelativeLayout overlayLayout, @NonNull ImageView ninthIcon, @NonNull ImageView tenthIcon, @NonNull ImageView eleventhIcon, @NonNull ImageView twelfthIcon, @NonNull ImageView thirteenthIcon, @NonNull RelativeLayout leftLayout, @NonNull RelativeLayout rightLayout, @NonNull LinearLayout buttonBar, @NonNull TextView titleText, @NonNull BidirectionalSeekBar secondSeekBar, @NonNull Group iconGroup, @NonNull View dividerView, @NonNull BidirectionalSeekBar thirdSeekBar, @NonNull HighLightTextureView textureView, @NonNull GLHighLightTouchView touchView, @NonNull UnderlineView underlineView, @NonNull View separatorView) {
        // Each assignment pairs a parameter with the field of the same name, so the differing
        // order of the field declarations has no effect.
        this.rootView = rootView;
        this.firstSeekBar = firstSeekBar;
        this.labelText = labelText;
        this.containerLayout = containerLayout;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.thirdIcon = thirdIcon;
        this.fourthIcon = fourthIcon;
        this.fifthIcon = fifthIcon;
        this.sixthIcon = sixthIcon;
        this.seventhIcon = seventhIcon;
        this.eighthIcon = eighthIcon;
        this.panelLayout = panelLayout;
        this.optionsLayout = optionsLayout;
        this.headerLayout = headerLayout;
        this.unlockView = unlockView;
        this.overlayLayout = overlayLayout;
        this.ninthIcon = ninthIcon;
        this.tenthIcon = tenthIcon;
        this.eleventhIcon = eleventhIcon;
        this.twelfthIcon = twelfthIcon;
        this.thirteenthIcon = thirteenthIcon;
        this.leftLayout = leftLayout;
        this.rightLayout = rightLayout;
        this.buttonBar = buttonBar;
        this.titleText = titleText;
        this.secondSeekBar = secondSeekBar;
        this.iconGroup = iconGroup;
        this.dividerView = dividerView;
        this.thirdSeekBar = thirdSeekBar;
        this.textureView = textureView;
        this.touchView = touchView;
        this.underlineView = underlineView;
        this.separatorView = separatorView;
    }

    /**
     * Passes a null parent and no attaching, so the root comes back detached and the caller has to
     * place getRoot() into a hierarchy itself.
     */
    @NonNull
    public static ActivityGlhighLightBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    /**
     * Inflates a new tree, optionally adds its root to parent, then binds it. When attachToParent
     * is true, parent must be non-null, because addView is called on it directly.
     */
    @NonNull
    public static ActivityGlhighLightBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is passed as false even when attaching. A non-null parent still lets the
        // inflater build the root's layout params from the layout's attributes, and inflate then
        // returns the layout's own root rather than parent, which is what bind needs. With a null
        // parent those root layout attributes are not applied.
        View root = inflater.inflate(2131558488, parent, false);
        if (attachToParent) {
            // Attaching happens before bind, so if bind throws for a missing view, the root is
            // already a child of parent.
            parent.addView(root);
        }
        // The returned binding's getRoot() is this inflated root, never parent.
        return bind(root);
    }

    /**
     * Looks up each required child of rootView by id in a fixed order and builds the binding only
     * if all are found; the first missing id ends the search with a NullPointerException that
     * names that id's resource. Each id must also name a view of the declared variable's class, or
     * the assignment from the generic lookup fails with ClassCastException.
     */
    @NonNull
    public static ActivityGlhighLightBinding bind(@NonNull View rootView) {
        // id always holds the id of the lookup in progress. Each step sets it before searching, so
        // when a lookup returns null the throw below reports exactly that id. For example, if
        // firstSeekBar and labelText are found but containerLayout is not, id is 2131362076 when
        // control reaches the throw.
        int id = 2131362006;
        // ViewBindings.findChildViewById searches the descendants of rootView for the id and
        // yields null when none matches. A null sends control past every remaining check straight
        // to the throw.
        BidirectionalSeekBar firstSeekBar = ViewBindings.findChildViewById(rootView, 2131362006);
        // Each nested if guards one lookup, so no later id is searched once an earlier view is
        // missing.
        if (firstSeekBar != null) {
            id = 2131362007;
            TextView labelText = ViewBindings.findChildViewById(rootView, 2131362007);
            if (labelText != null) {
                id = 2131362076;
                ConstraintLayout containerLayout = ViewBindings.findChildViewById(rootView, 2131362076);
                if (containerLayout != null) {
                    id = 2131362081;
                    ImageView firstIcon = ViewBindings.findChildViewById(rootView, 2131362081);
                    if (firstIcon != null) {
                        id = 2131362082;
                        ImageView secondIcon = ViewBindings.findChildViewById(rootView, 2131362082);
                        if (secondIcon != null) {
                            id = 2131362128;
                            ImageView thirdIcon = ViewBindings.findChildViewById(rootView, 2131362128);
                            if (thirdIcon != null) {
                                id = 2131362137;
                                ImageView fourthIcon = ViewBindings.findChildViewById(rootView, 2131362137);
                                if (fourthIcon != null) {
                                    id = 2131362148;
                                    ImageView fifthIcon = ViewBindings.findChildViewById(rootView, 2131362148);
                                    if (fifthIcon != null) {
                                        id = 2131362152;
                                        ImageView sixthIcon = ViewBindings.findChildViewById(rootView, 2131362152);
                                        if (sixthIcon != null) {
                                            id = 2131362168;
                                            ImageView seventhIcon = ViewBindings.findChildViewById(rootView, 2131362168);
                                            if (seventhIcon != null) {
                                                id = 2131362191;
                                                ImageView eighthIcon = ViewBindings.findChildViewById(rootView, 2131362191);
                                                if (eighthIcon != null) {
                                                    id = 2131362241;
                                                    ConstraintLayout panelLayout = ViewBindings.findChildViewById(rootView, 2131362241);
                                                    if (panelLayout != null) {
                                                        id = 2131362269;
                                                        ConstraintLayout optionsLayout = ViewBindings.findChildViewById(rootView, 2131362269);
                                                        if (optionsLayout != null) {
                                                            id = 2131362317;
                                                            RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, 2131362317);
                                                            if (headerLayout != null) {
                                                                id = 2131362428;
                                                                // The lookups are spelled out one by one rather than
                                                                // in a loop because each result goes into a variable
                                                                // of its own declared class.
                                                                EditUnlockView unlockView = ViewBindings.findChildViewById(rootView, 2131362428);
                                                                if (unlockView != null) {
                                                                    id = 2131362430;
                                                                    RelativeLayout overlayLayout = ViewBindings.findChildViewById(rootView, 2131362430);
                                                                    if (overlayLayout != null) {
                                                                        id = 2131362452;
                                                                        ImageView ninthIcon = ViewBindings.findChildViewById(rootView, 2131362452);
                                                                        if (ninthIcon != null) {
                                                                            id = 2131362681;
                                                                            ImageView tenthIcon = ViewBindings.findChildViewById(rootView, 2131362681);
                                                                            if (tenthIcon != null) {
                                                                                id = 2131362794;
                                                                                ImageView eleventhIcon = ViewBindings.findChildViewById(rootView, 2131362794);
                                                                                if (eleventhIcon != null) {
                                                                                    id = 2131362822;
                                                                                    ImageView twelfthIcon = ViewBindings.findChildViewById(rootView, 2131362822);
                                                                                    if (twelfthIcon != null) {
                                                                                        id = 2131362871;
                                                                                        ImageView thirteenthIcon = ViewBindings.findChildViewById(rootView, 2131362871);
                                                                                        if (thirteenthIcon != null) {
                                                                                            id = 2131363013;
                                                                                            RelativeLayout leftLayout = ViewBindings.findChildViewById(rootView, 2131363013);
                                                                                            if (leftLayout != null) {
                                                                                                id = 2131363043;
                                                                                                RelativeLayout rightLayout = ViewBindings.findChildViewById(rootView, 2131363043);
                                                                                                if (rightLayout != null) {
                                                                                                    id = 2131363068;
                                                                                                    LinearLayout buttonBar = ViewBindings.findChildViewById(rootView, 2131363068);
                                                                                                    if (buttonBar != null) {
                                                                                                        id = 2131363116;
                                                                                                        TextView titleText = ViewBindings.findChildViewById(rootView, 2131363116);
                                                                                                        if (titleText != null) {
                                                                                                            id = 2131363289;
                                                                                                            BidirectionalSeekBar secondSeekBar = ViewBindings.findChildViewById(rootView, 2131363289);
                                                                                                            if (secondSeekBar != null) {
                                                                                                                id = 2131363375;
                                                                                                                // A Group is a View subclass, so it is found like
                                                                                                                // any other child; finding it says nothing about
                                                                                                                // whether the views it refers to exist.
                                                                                                                Group iconGroup = ViewBindings.findChildViewById(rootView, 2131363375);
                                                                                                                if (iconGroup != null) {
                                                                                                                    id = 2131363602;
                                                                                                                    View dividerView = ViewBindings.findChildViewById(rootView, 2131363602);
                                                                                                                    if (dividerView != null) {
                                                                                                                        id = 2131363637;
                                                                                                                        BidirectionalSeekBar thirdSeekBar = ViewBindings.findChildViewById(rootView, 2131363637);
                                                                                                                        if (thirdSeekBar != null) {
                                                                                                                            id = 2131363745;
                                                                                                                            // The declared class HighLightTextureView is where
                                                                                                                            // this binding differs from ActivityGlmatteBinding,
                                                                                                                            // which looks up the same id as a MatteTextureView.
                                                                                                                            // The layout each binding inflates decides which
                                                                                                                            // class actually sits under that id.
                                                                                                                            HighLightTextureView textureView = ViewBindings.findChildViewById(rootView, 2131363745);
                                                                                                                            if (textureView != null) {
                                                                                                                                id = 2131363790;
                                                                                                                                // In the same way, this id is typed
                                                                                                                                // GLHighLightTouchView here and GLMatteTouchView in
                                                                                                                                // the matte binding.
                                                                                                                                GLHighLightTouchView touchView = ViewBindings.findChildViewById(rootView, 2131363790);
                                                                                                                                if (touchView != null) {
                                                                                                                                    id = 2131364101;
                                                                                                                                    UnderlineView underlineView = ViewBindings.findChildViewById(rootView, 2131364101);
                                                                                                                                    if (underlineView != null) {
                                                                                                                                        id = 2131364114;
                                                                                                                                        // The last lookup; reaching its non-null branch
                                                                                                                                        // means all thirty-three child views were found.
                                                                                                                                        View separatorView = ViewBindings.findChildViewById(rootView, 2131364114);
                                                                                                                                        if (separatorView != null) {
                                                                                                                                            // rootView is cast to RelativeLayout only here,
                                                                                                                                            // after every child lookup has succeeded, so a root
                                                                                                                                            // of another type fails with ClassCastException
                                                                                                                                            // rather than with the missing-view message. The
                                                                                                                                            // arguments must stay in the constructor's parameter
                                                                                                                                            // order.
                                                                                                                                            return new ActivityGlhighLightBinding((RelativeLayout) rootView, firstSeekBar, labelText, containerLayout, firstIcon, secondIcon, thirdIcon, fourthIcon, fifthIcon, sixthIcon, seventhIcon, eighthIcon, panelLayout, optionsLayout, headerLayout, unlockView, overlayLayout, ninthIcon, tenthIcon, eleventhIcon, twelfthIcon, thirteenthIcon, leftLayout, rightLayout, buttonBar, titleText, secondSeekBar, iconGroup, dividerView, thirdSeekBar, textureView, touchView, underlineView, separatorView);
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. getResourceName turns the int id into its
        // package:type/entry name for the message, and it throws Resources.NotFoundException
        // itself if rootView's resources do not know the id.
        String missingId = rootView.getResources().getResourceName(id);
        // Every missing view produces the same exception type, so callers can tell which view
        // failed only from the message text.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Meets ViewBinding with a narrower RelativeLayout return type, so callers get RelativeLayout
     * methods without a cast.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
