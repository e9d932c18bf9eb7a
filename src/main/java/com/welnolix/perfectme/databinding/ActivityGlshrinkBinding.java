/*
 * Binds a screen whose root is a RelativeLayout to typed references for its child views, including
 * a RecyclerView and a custom texture view paired with a touch view. bind finds twenty-one
 * children by id in a fixed order, casts each one and passes them to the private constructor. The
 * two inflate methods build the view tree from the layout resource and then delegate to bind. The
 * root is kept twice: as the private root returned by getRoot and as the public rootLayout field.
 * All fields are final and set only by the constructor.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.gltouch.GLShrinkTouchView;
import com.welnolix.perfectme.view.texture.ShrinkTextureView;

public final class ActivityGlshrinkBinding implements ViewBinding {
    /**
     * The bound view itself, cast to RelativeLayout. It is the same object as rootLayout.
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
    public final ImageView previewButton;
    public final ConstraintLayout contentLayout;
    public final RelativeLayout panelLayout;
    public final EditUnlockView editUnlockView;
    public final RelativeLayout bottomLayout;
    public final ImageView saveButton;
    public final LinearLayout toolsLayout;
    /**
     * Not looked up by id. bind fills it by casting the bound view, so it always refers to the
     * same object as root.
     */
    public final RelativeLayout rootLayout;
    /**
     * Found by id like the others. The binding attaches no adapter or layout manager to it.
     */
    public final RecyclerView recyclerView;
    public final BidirectionalSeekBar seekBar;
    /**
     * Typed as a plain View because bind casts nothing for this entry, so any view class with that
     * id is accepted.
     */
    public final View divider;
    public final ShrinkTextureView textureView;
    public final TextView titleText;
    public final GLShrinkTouchView touchView;

    /**
     * Private so that instances come only from bind, which guarantees every argument is non-null.
     * The first parameter and relativeLayout4 receive the same object. Argument order must match
     * the call in bind exactly, since several neighbouring parameters share a type and a swap
     * would still compile.
     */
    private ActivityGlshrinkBinding(RelativeLayout relativeLayout, ConstraintLayout constraintLayout, ImageView imageView, ImageView imageView2, ImageView imageView3, ImageView imageView4, ImageView imageView5, ImageView imageView6, ImageView imageView7, ImageView imageView8, ConstraintLayout constraintLayout2, RelativeLayout relativeLayout2, EditUnlockView editUnlockView2, RelativeLayout relativeLayout3, ImageView imageView9, LinearLayout linearLayout, RelativeLayout relativeLayout4, RecyclerView recyclerView, BidirectionalSeekBar bidirectionalSeekBar, View view, ShrinkTextureView shrinkTextureView, TextView textView, GLShrinkTouchView gLShrinkTouchView) {
        this.root = relativeLayout;
        this.container = constraintLayout;
        this.undoButton = imageView;
        this.redoButton = imageView2;
        this.compareButton = imageView3;
        this.zoomInButton = imageView4;
        this.zoomOutButton = imageView5;
        this.maskButton = imageView6;
        this.resetButton = imageView7;
        this.previewButton = imageView8;
        this.contentLayout = constraintLayout2;
        this.panelLayout = relativeLayout2;
        this.editUnlockView = editUnlockView2;
        this.bottomLayout = relativeLayout3;
        this.saveButton = imageView9;
        this.toolsLayout = linearLayout;
        this.rootLayout = relativeLayout4;
        this.recyclerView = recyclerView;
        this.seekBar = bidirectionalSeekBar;
        this.divider = view;
        this.textureView = shrinkTextureView;
        this.titleText = textView;
        this.touchView = gLShrinkTouchView;
    }

    /**
     * Nested null checks mean the constructor runs only if every lookup succeeds. The first null
     * skips all deeper blocks and leads to the single throw at the end.
     */
    public static ActivityGlshrinkBinding bind(View view) {
        // i tracks the id currently being looked up, so after a failed check it still names the
        // view that was missing. No later id is tried.
        int i = 2131362076;
        // findChildViewById returns null when nothing beneath view has this id. A match of the
        // wrong class instead fails the cast with ClassCastException.
        ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, 2131362076);
        if (constraintLayout != null) {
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
                            // Example: with the first four ImageViews found and this one missing,
                            // i is 2131362149 when the check fails, and the exception names that
                            // resource.
                            i = 2131362149;
                            ImageView imageView5 = (ImageView) ViewBindings.findChildViewById(view, 2131362149);
                            if (imageView5 != null) {
                                i = 2131362152;
                                ImageView imageView6 = (ImageView) ViewBindings.findChildViewById(view, 2131362152);
                                if (imageView6 != null) {
                                    i = 2131362168;
                                    ImageView imageView7 = (ImageView) ViewBindings.findChildViewById(view, 2131362168);
                                    if (imageView7 != null) {
                                        i = 2131362191;
                                        ImageView imageView8 = (ImageView) ViewBindings.findChildViewById(view, 2131362191);
                                        if (imageView8 != null) {
                                            i = 2131362272;
                                            ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewBindings.findChildViewById(view, 2131362272);
                                            if (constraintLayout2 != null) {
                                                i = 2131362317;
                                                RelativeLayout relativeLayout2 = (RelativeLayout) ViewBindings.findChildViewById(view, 2131362317);
                                                if (relativeLayout2 != null) {
                                                    i = 2131362428;
                                                    EditUnlockView editUnlockView2 = (EditUnlockView) ViewBindings.findChildViewById(view, 2131362428);
                                                    if (editUnlockView2 != null) {
                                                        i = 2131362430;
                                                        RelativeLayout relativeLayout3 = (RelativeLayout) ViewBindings.findChildViewById(view, 2131362430);
                                                        if (relativeLayout3 != null) {
                                                            i = 2131362822;
                                                            ImageView imageView9 = (ImageView) ViewBindings.findChildViewById(view, 2131362822);
                                                            if (imageView9 != null) {
                                                                i = 2131363068;
                                                                // This LinearLayout must be present before the root
                                                                // cast below is reached. If it is missing, the
                                                                // report names this id and the root's type is never
                                                                // checked.
                                                                LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, 2131363068);
                                                                if (linearLayout != null) {
                                                                    // No lookup and no change to i here. The bound view
                                                                    // is cast directly, so a root that is not a
                                                                    // RelativeLayout throws ClassCastException at this
                                                                    // point, before the remaining children are checked.
                                                                    RelativeLayout relativeLayout4 = (RelativeLayout) view;
                                                                    i = 2131363454;
                                                                    RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, 2131363454);
                                                                    if (recyclerView != null) {
                                                                        i = 2131363527;
                                                                        // Cast to the custom BidirectionalSeekBar class. A
                                                                        // plain SeekBar with this id would throw
                                                                        // ClassCastException.
                                                                        BidirectionalSeekBar bidirectionalSeekBar = (BidirectionalSeekBar) ViewBindings.findChildViewById(view, 2131363527);
                                                                        if (bidirectionalSeekBar != null) {
                                                                            i = 2131363602;
                                                                            // Only a null check applies here. Without a cast,
                                                                            // this lookup cannot fail on type.
                                                                            View findChildViewById = ViewBindings.findChildViewById(view, 2131363602);
                                                                            if (findChildViewById != null) {
                                                                                i = 2131363745;
                                                                                ShrinkTextureView shrinkTextureView = (ShrinkTextureView) ViewBindings.findChildViewById(view, 2131363745);
                                                                                if (shrinkTextureView != null) {
                                                                                    i = 2131363753;
                                                                                    TextView textView = (TextView) ViewBindings.findChildViewById(view, 2131363753);
                                                                                    if (textView != null) {
                                                                                        i = 2131363790;
                                                                                        // The final lookup. On failure i still holds
                                                                                        // 2131363790, so the message names this view.
                                                                                        GLShrinkTouchView gLShrinkTouchView = (GLShrinkTouchView) ViewBindings.findChildViewById(view, 2131363790);
                                                                                        if (gLShrinkTouchView != null) {
                                                                                            // (RelativeLayout) view repeats the earlier cast on
                                                                                            // the same object, so once execution reaches this
                                                                                            // line it cannot fail.
                                                                                            return new ActivityGlshrinkBinding((RelativeLayout) view, constraintLayout, imageView, imageView2, imageView3, imageView4, imageView5, imageView6, imageView7, imageView8, constraintLayout2, relativeLayout2, editUnlockView2, relativeLayout3, imageView9, linearLayout, relativeLayout4, recyclerView, bidirectionalSeekBar, findChildViewById, shrinkTextureView, textView, gLShrinkTouchView);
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
        // Runs only after a null lookup. getResourceName maps the id in i to its resource name for
        // the message and throws Resources.NotFoundException if the resources do not define that
        // id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * With a null parent, the inflated root has no layout parameters from a container and is not
     * attached to anything.
     */
    public static ActivityGlshrinkBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    /**
     * LayoutInflater is told not to attach, so it returns the inflated root itself. viewGroup, if
     * given, only supplies layout parameters at this step.
     */
    public static ActivityGlshrinkBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.activity_glshrink, viewGroup, false);
        // Requires a non-null viewGroup whenever z is true, because addView is called on it
        // unconditionally in that case.
        if (z) {
            viewGroup.addView(inflate);
        }
        // bind runs after any attachment, so a missing child throws while the inflated view is
        // already inside viewGroup.
        return bind(inflate);
    }

    /**
     * Returns the root with its concrete RelativeLayout type, narrowing the View declared by
     * ViewBinding.
     */
    @Override
    public RelativeLayout getRoot() {
        return this.root;
    }
}
