/*
 * Binds a screen whose root is a RelativeLayout to typed references for twenty-four child views,
 * so activity code can reach them as public final fields. Callers either inflate the layout
 * resource through one of the two inflate methods, which both end in bind, or pass an already
 * inflated root to bind directly. bind looks up every child in a fixed order, casts each one to
 * its declared type and passes them all to the private constructor. An instance therefore exists
 * only when every lookup succeeded. Its fields are set once in the constructor and never
 * reassigned, so the object carries no changing state.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.gltouch.GLRemoveTouchView;
import com.welnolix.perfectme.view.texture.RemoveTextureView;

public final class ActivityGlremoveBinding implements ViewBinding {
    /**
     * The view handed to bind, cast to RelativeLayout. It is reachable only through getRoot and
     * not as a public field like the children.
     */
    private final RelativeLayout root;
    public final ConstraintLayout container;
    public final ImageView undoButton;
    public final ImageView redoButton;
    public final ImageView compareButton;
    public final ImageView zoomInButton;
    public final ImageView zoomOutButton;
    public final ImageView maskButton;
    public final ImageView resetButton;
    public final RelativeLayout contentLayout;
    public final EditUnlockView editUnlockView;
    public final RelativeLayout bottomLayout;
    /**
     * Both guidelines are looked up and kept like any other child, so the layout must give them
     * ids even though a Guideline draws nothing on screen.
     */
    public final Guideline leftGuideline;
    public final Guideline rightGuideline;
    public final ImageView previewButton;
    public final ImageView saveButton;
    public final TextView titleText;
    public final ImageView closeButton;
    public final TextView valueText;
    public final LinearLayout controlsLayout;
    public final BidirectionalSeekBar seekBar;
    /**
     * Declared as a plain View because bind applies no cast to this entry, so any view class
     * carrying that id is accepted.
     */
    public final View divider;
    public final RemoveTextureView textureView;
    public final TextView statusText;
    public final GLRemoveTouchView touchView;

    /**
     * Private, so the only way to get an instance is through bind, which has already null-checked
     * every argument. Parameters map one-to-one and in order onto the fields, so adding or
     * removing a view means changing the field list, this parameter list, these assignments and
     * the single constructor call in bind together, keeping the positions aligned.
     */
    private ActivityGlremoveBinding(RelativeLayout relativeLayout, ConstraintLayout constraintLayout, ImageView imageView, ImageView imageView2, ImageView imageView3, ImageView imageView4, ImageView imageView5, ImageView imageView6, ImageView imageView7, RelativeLayout relativeLayout2, EditUnlockView editUnlockView2, RelativeLayout relativeLayout3, Guideline guideline, Guideline guideline2, ImageView imageView8, ImageView imageView9, TextView textView, ImageView imageView10, TextView textView2, LinearLayout linearLayout, BidirectionalSeekBar bidirectionalSeekBar, View view, RemoveTextureView removeTextureView, TextView textView3, GLRemoveTouchView gLRemoveTouchView) {
        this.root = relativeLayout;
        this.container = constraintLayout;
        this.undoButton = imageView;
        this.redoButton = imageView2;
        this.compareButton = imageView3;
        this.zoomInButton = imageView4;
        this.zoomOutButton = imageView5;
        this.maskButton = imageView6;
        this.resetButton = imageView7;
        this.contentLayout = relativeLayout2;
        this.editUnlockView = editUnlockView2;
        this.bottomLayout = relativeLayout3;
        this.leftGuideline = guideline;
        this.rightGuideline = guideline2;
        this.previewButton = imageView8;
        this.saveButton = imageView9;
        this.titleText = textView;
        this.closeButton = imageView10;
        this.valueText = textView2;
        this.controlsLayout = linearLayout;
        this.seekBar = bidirectionalSeekBar;
        this.divider = view;
        this.textureView = removeTextureView;
        this.statusText = textView3;
        this.touchView = gLRemoveTouchView;
    }

    /**
     * Each lookup sits inside the previous one's null check, so the constructor call in the
     * innermost block is reached only when all twenty-four children were found. Any null falls out
     * of every enclosing block to the throw at the end.
     */
    public static ActivityGlremoveBinding bind(View view) {
        // i always holds the id of the lookup being attempted, so when the chain stops it names
        // the first missing view. Later ids are never tried, and only one missing view is reported
        // per failure even if several are absent.
        int i = 2131362076;
        // findChildViewById searches beneath view for a descendant with this id and yields null if
        // none exists. A descendant of a different class with the same id passes the null check
        // only after failing the cast, which throws ClassCastException rather than the
        // NullPointerException below.
        ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, 2131362076);
        if (constraintLayout != null) {
            // Example: if the ConstraintLayout is found but this ImageView is not, i is 2131362081
            // when its null check fails. Control skips every later block and the exception message
            // carries the name of that resource.
            i = 2131362081;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, 2131362081);
            if (imageView != null) {
                i = 2131362082;
                ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, 2131362082);
                if (imageView2 != null) {
                    i = 2131362128;
                    ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(view, 2131362128);
                    if (imageView3 != null) {
                        i = 2131362137;
                        ImageView imageView4 = (ImageView) ViewBindings.findChildViewById(view, 2131362137);
                        if (imageView4 != null) {
                            i = 2131362152;
                            ImageView imageView5 = (ImageView) ViewBindings.findChildViewById(view, 2131362152);
                            if (imageView5 != null) {
                                i = 2131362168;
                                ImageView imageView6 = (ImageView) ViewBindings.findChildViewById(view, 2131362168);
                                if (imageView6 != null) {
                                    i = 2131362191;
                                    ImageView imageView7 = (ImageView) ViewBindings.findChildViewById(view, 2131362191);
                                    if (imageView7 != null) {
                                        // Lookup order follows ascending id values here, but it
                                        // has no effect on the result except for deciding which
                                        // missing view gets reported first.
                                        i = 2131362317;
                                        RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(view, 2131362317);
                                        if (relativeLayout != null) {
                                            i = 2131362428;
                                            EditUnlockView editUnlockView2 = (EditUnlockView) ViewBindings.findChildViewById(view, 2131362428);
                                            if (editUnlockView2 != null) {
                                                i = 2131362430;
                                                RelativeLayout relativeLayout2 = (RelativeLayout) ViewBindings.findChildViewById(view, 2131362430);
                                                if (relativeLayout2 != null) {
                                                    i = 2131362597;
                                                    // A Guideline has its own class, so this cast fails
                                                    // if the id is attached to any other view type in
                                                    // the layout.
                                                    Guideline guideline = (Guideline) ViewBindings.findChildViewById(view, 2131362597);
                                                    if (guideline != null) {
                                                        i = 2131362598;
                                                        Guideline guideline2 = (Guideline) ViewBindings.findChildViewById(view, 2131362598);
                                                        if (guideline2 != null) {
                                                            i = 2131362822;
                                                            ImageView imageView8 = (ImageView) ViewBindings.findChildViewById(view, 2131362822);
                                                            if (imageView8 != null) {
                                                                i = 2131362891;
                                                                ImageView imageView9 = (ImageView) ViewBindings.findChildViewById(view, 2131362891);
                                                                if (imageView9 != null) {
                                                                    i = 2131362894;
                                                                    TextView textView = (TextView) ViewBindings.findChildViewById(view, 2131362894);
                                                                    if (textView != null) {
                                                                        i = 2131362898;
                                                                        ImageView imageView10 = (ImageView) ViewBindings.findChildViewById(view, 2131362898);
                                                                        if (imageView10 != null) {
                                                                            i = 2131362899;
                                                                            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, 2131362899);
                                                                            if (textView2 != null) {
                                                                                i = 2131363068;
                                                                                LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, 2131363068);
                                                                                if (linearLayout != null) {
                                                                                    i = 2131363485;
                                                                                    // The seek bar is cast to the custom
                                                                                    // BidirectionalSeekBar type. A standard SeekBar
                                                                                    // carrying this id in the layout would throw
                                                                                    // ClassCastException here.
                                                                                    BidirectionalSeekBar bidirectionalSeekBar = (BidirectionalSeekBar) ViewBindings.findChildViewById(view, 2131363485);
                                                                                    if (bidirectionalSeekBar != null) {
                                                                                        i = 2131363602;
                                                                                        // Only null is checked for this entry. With no cast,
                                                                                        // the divider lookup can fail only through absence,
                                                                                        // never through a type mismatch.
                                                                                        View findChildViewById = ViewBindings.findChildViewById(view, 2131363602);
                                                                                        if (findChildViewById != null) {
                                                                                            i = 2131363745;
                                                                                            RemoveTextureView removeTextureView = (RemoveTextureView) ViewBindings.findChildViewById(view, 2131363745);
                                                                                            if (removeTextureView != null) {
                                                                                                i = 2131363753;
                                                                                                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, 2131363753);
                                                                                                if (textView3 != null) {
                                                                                                    i = 2131363790;
                                                                                                    // The last lookup. If it fails, i still holds
                                                                                                    // 2131363790, so the message reports this view even
                                                                                                    // though every earlier child was found.
                                                                                                    GLRemoveTouchView gLRemoveTouchView = (GLRemoveTouchView) ViewBindings.findChildViewById(view, 2131363790);
                                                                                                    if (gLRemoveTouchView != null) {
                                                                                                        // (RelativeLayout) view requires the passed root
                                                                                                        // itself to be a RelativeLayout. Any other root type
                                                                                                        // throws ClassCastException here, after all child
                                                                                                        // lookups have already succeeded.
                                                                                                        return new ActivityGlremoveBinding((RelativeLayout) view, constraintLayout, imageView, imageView2, imageView3, imageView4, imageView5, imageView6, imageView7, relativeLayout, editUnlockView2, relativeLayout2, guideline, guideline2, imageView8, imageView9, textView, imageView10, textView2, linearLayout, bidirectionalSeekBar, findChildViewById, removeTextureView, textView3, gLRemoveTouchView);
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
        // Reached only when some lookup returned null. getResourceName turns the numeric id in i
        // into its resource name and throws Resources.NotFoundException instead if the view's
        // resources do not know that id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * Inflates with no parent, so the root gets no layout parameters from a container and stays
     * unattached until the caller places it, for example through setContentView.
     */
    public static ActivityGlremoveBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    /**
     * Passing false to LayoutInflater lets viewGroup supply layout parameters while keeping the
     * new view unattached. inflate then returns the inflated root rather than the parent, which is
     * the view bind needs.
     */
    public static ActivityGlremoveBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.activity_glremove, viewGroup, false);
        // When z is true, viewGroup must be non-null because addView is called on it directly.
        if (z) {
            viewGroup.addView(inflate);
        }
        // Binding runs after attachment, so a missing child throws even though the view has
        // already been added to viewGroup.
        return bind(inflate);
    }

    /**
     * Fulfils ViewBinding with the narrower RelativeLayout return type, so callers get the
     * concrete layout without a cast.
     */
    @Override
    public RelativeLayout getRoot() {
        return this.root;
    }
}
