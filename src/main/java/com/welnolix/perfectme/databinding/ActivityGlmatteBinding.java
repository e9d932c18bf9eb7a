/*
 * Holds typed references to the child views of one layout whose root is a RelativeLayout, among
 * them three BidirectionalSeekBar controls, a MatteTextureView and a GLMatteTouchView. Both
 * inflate overloads create the tree from a fixed layout resource and pass the root to bind. bind
 * searches the root for each required id in turn and returns a binding only when every view is
 * present; otherwise it throws. It checks the same ids, in the same order, as
 * ActivityGlhighLightBinding, and differs only in the layout resource and in the classes expected
 * for the texture and touch views.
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
import com.welnolix.perfectme.view.gltouch.GLMatteTouchView;
import com.welnolix.perfectme.view.texture.MatteTextureView;

/**
 * The private constructor leaves bind as the only way to get an instance, and the final fields
 * keep each instance tied to the tree it was bound against.
 */
public final class ActivityGlmatteBinding implements ViewBinding {
    /**
     * firstSeekBar, secondSeekBar and thirdSeekBar all have the same class; the id paired with
     * each variable in bind is the only thing that distinguishes them.
     */
    @NonNull
    public final BidirectionalSeekBar firstSeekBar;
    /**
     * All thirteen icon fields are ImageView, so the compiler cannot catch two of them being
     * swapped; bind's id-to-variable pairing is what keeps each one correct.
     */
    @NonNull
    public final ImageView firstIcon;
    @NonNull
    public final RelativeLayout leftLayout;
    @NonNull
    public final TextView labelText;
    @NonNull
    public final ImageView secondIcon;
    /**
     * The same View object passed to bind, narrowed to RelativeLayout and handed back by
     * getRoot().
     */
    @NonNull
    private final RelativeLayout rootView;
    /**
     * One of three ConstraintLayout fields, with panelLayout and optionsLayout; their placement
     * inside the tree comes from the layout resource.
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
     * bind confirms only that this Group exists; the views it lists by id, whose visibility it
     * controls, are not checked.
     */
    @NonNull
    public final Group iconGroup;
    /**
     * Declared as base View, as is separatorView, so callers reach subclass behaviour only by
     * casting.
     */
    @NonNull
    public final View dividerView;
    @NonNull
    public final BidirectionalSeekBar thirdSeekBar;
    /**
     * Differs from the highlight binding only in its class; bind stores it and does not connect it
     * to touchView.
     */
    @NonNull
    public final MatteTextureView textureView;
    @NonNull
    public final GLMatteTouchView touchView;
    @NonNull
    public final UnderlineView underlineView;
    @NonNull
    public final ImageView eighthIcon;
    @NonNull
    public final View separatorView;

    /**
     * Reachable only from bind once every lookup has produced a non-null view. The parameter order
     * matches bind's lookup order rather than the field order, and because many parameters share a
     * class, a reordered argument list could compile while binding the wrong views.
     */
    private ActivityGlmatteBinding(@NonNull RelativeLayout rootView, @NonNull BidirectionalSeekBar firstSeekBar, @NonNull TextView labelText, @NonNull ConstraintLayout containerLayout, @NonNull ImageView firstIcon, @NonNull ImageView secondIcon, @NonNull ImageView thirdIcon, @NonNull ImageView fourthIcon, @NonNull ImageView fifthIcon, @NonNull ImageView sixthIcon, @NonNull ImageView seventhIcon, @NonNull ImageView eighthIcon, @NonNull ConstraintLayout panelLayout, @NonNull ConstraintLayout optionsLayout, @NonNull RelativeLayout headerLayout, @NonNull EditUnlockView unlockView, @NonNull RelativeLayout overlayLayout, @NonNull ImageView ninthIcon, @NonNull ImageView tenthIcon, @NonNull ImageView eleventhIcon, @NonNull ImageView twelfthIcon, @NonNull ImageView thirteenthIcon, @NonNull RelativeLayout leftLayout, @NonNull RelativeLayout rightLayout, @NonNull LinearLayout buttonBar, @NonNull TextView titleText, @NonNull BidirectionalSeekBar secondSeekBar, @NonNull Group iconGroup, @NonNull View dividerView, @NonNull BidirectionalSeekBar thirdSeekBar, @NonNull MatteTextureView textureView, @NonNull GLMatteTouchView touchView, @NonNull UnderlineView underlineView, @NonNull View separatorView) {
        // Fields are assigned by name, so the order in which they are declared above does not
        // matter.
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
     * Uses a null parent and no attaching, so the returned root is detached until the caller adds
     * getRoot() somewhere.
     */
    @NonNull
    public static ActivityGlmatteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    /**
     * Inflates, optionally attaches, then binds. parent may be null only when attachToParent is
     * false, since addView is called on it without a check.
     */
    @NonNull
    public static ActivityGlmatteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false while still supplying parent lets the inflater apply the root's layout
        // attributes against parent and return the layout root itself rather than parent, so bind
        // always receives the right view.
        View root = inflater.inflate(2131558489, parent, false);
        if (attachToParent) {
            // Runs before bind, so a failing bind leaves the new root already added to parent.
            parent.addView(root);
        }
        // Any missing required view surfaces here as the NullPointerException thrown by bind.
        return bind(root);
    }

    /**
     * Requires rootView to be a RelativeLayout containing each checked id, with each id naming a
     * view of the expected class; a missing id throws NullPointerException, and a mismatched class
     * fails with ClassCastException.
     */
    @NonNull
    public static ActivityGlmatteBinding bind(@NonNull View rootView) {
        // id records which lookup is running. If thirdSeekBar were the only view missing, every
        // step before it would succeed and id would be 2131363637 when the throw builds its
        // message.
        int id = 2131362006;
        // findChildViewById returns null when rootView has no descendant with this id. That null
        // skips all inner blocks and falls through to the throw.
        BidirectionalSeekBar firstSeekBar = ViewBindings.findChildViewById(rootView, 2131362006);
        // The ifs nest one per lookup, so the search stops at the first absent view.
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
                                                                                                                Group iconGroup = ViewBindings.findChildViewById(rootView, 2131363375);
                                                                                                                if (iconGroup != null) {
                                                                                                                    id = 2131363602;
                                                                                                                    View dividerView = ViewBindings.findChildViewById(rootView, 2131363602);
                                                                                                                    if (dividerView != null) {
                                                                                                                        id = 2131363637;
                                                                                                                        BidirectionalSeekBar thirdSeekBar = ViewBindings.findChildViewById(rootView, 2131363637);
                                                                                                                        if (thirdSeekBar != null) {
                                                                                                                            id = 2131363745;
                                                                                                                            // The same id the highlight binding reads as
                                                                                                                            // HighLightTextureView is expected here to be a
                                                                                                                            // MatteTextureView. Binding the wrong layout with
                                                                                                                            // this class therefore fails at this assignment with
                                                                                                                            // ClassCastException.
                                                                                                                            MatteTextureView textureView = ViewBindings.findChildViewById(rootView, 2131363745);
                                                                                                                            if (textureView != null) {
                                                                                                                                id = 2131363790;
                                                                                                                                // The same pairing as above, with GLMatteTouchView
                                                                                                                                // in place of GLHighLightTouchView.
                                                                                                                                GLMatteTouchView touchView = ViewBindings.findChildViewById(rootView, 2131363790);
                                                                                                                                if (touchView != null) {
                                                                                                                                    id = 2131364101;
                                                                                                                                    UnderlineView underlineView = ViewBindings.findChildViewById(rootView, 2131364101);
                                                                                                                                    if (underlineView != null) {
                                                                                                                                        id = 2131364114;
                                                                                                                                        // The final lookup; a non-null result here means
                                                                                                                                        // every required child exists.
                                                                                                                                        View separatorView = ViewBindings.findChildViewById(rootView, 2131364114);
                                                                                                                                        if (separatorView != null) {
                                                                                                                                            // The cast of rootView happens only after all
                                                                                                                                            // lookups succeed, so a non-RelativeLayout root
                                                                                                                                            // still passes every child check before failing
                                                                                                                                            // here.
                                                                                                                                            return new ActivityGlmatteBinding((RelativeLayout) rootView, firstSeekBar, labelText, containerLayout, firstIcon, secondIcon, thirdIcon, fourthIcon, fifthIcon, sixthIcon, seventhIcon, eighthIcon, panelLayout, optionsLayout, headerLayout, unlockView, overlayLayout, ninthIcon, tenthIcon, eleventhIcon, twelfthIcon, thirteenthIcon, leftLayout, rightLayout, buttonBar, titleText, secondSeekBar, iconGroup, dividerView, thirdSeekBar, textureView, touchView, underlineView, separatorView);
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
        // Only reached after a null lookup. getResourceName converts the numeric id into its
        // package:type/entry name, and throws Resources.NotFoundException itself if the id is
        // unknown to these resources.
        String missingId = rootView.getResources().getResourceName(id);
        // The message carries the resource name, so the exception type alone does not say which
        // view was missing.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Narrows ViewBinding's View return type to RelativeLayout.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
