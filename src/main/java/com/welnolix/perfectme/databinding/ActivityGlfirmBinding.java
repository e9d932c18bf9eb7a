/*
 * Builds a typed holder over the views of the activity_glfirm layout, so callers reach each child
 * through a final field instead of repeated lookups. Either inflate overload inflates the layout,
 * optionally attaches it to a parent, and passes the result to bind. bind is the only place that
 * finds the children by resource id and calls the private constructor. It requires all forty-seven
 * listed children to exist, one of them wrapped in a nested ItemFaceDetectOnlineBinding, and it
 * requires the root to be a RelativeLayout. A missing child aborts with a NullPointerException
 * naming its resource; once built, the object only hands out the references it captured and never
 * queries the hierarchy again.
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
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.themeskin.ThemedImageView;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.FuncStateTagView;
import com.welnolix.perfectme.view.UnderlineView;
import com.welnolix.perfectme.view.gltouch.FaceTouchMaskView;
import com.welnolix.perfectme.view.gltouch.GLFaceTouchView;
import com.welnolix.perfectme.view.gltouch.GLFirmTouchView;
import com.welnolix.perfectme.view.texture.FirmTextureView;

/**
 * Immutable set of view references for one inflated activity_glfirm tree. Instances come only from
 * bind, because the constructor is private, so every public field is non-null once an instance
 * exists. The fields point into the live hierarchy rather than copies, so changes made through
 * them show on screen, and the holder stays valid only as long as that tree is in use.
 */
public final class ActivityGlfirmBinding implements ViewBinding {
    /**
     * Top-level view of the layout. It is private and reached through getRoot, and it is the same
     * object that was passed to bind, cast to RelativeLayout there.
     */
    private final RelativeLayout rootView;
    /**
     * First child that bind looks up. Its id is the lowest in the lookup sequence, so the error
     * message names it whenever it is missing, even if later children are missing too.
     */
    public final ThemedImageView themedImageView1;
    public final TextView textView1;
    public final ThemedImageView themedImageView2;
    public final TextView textView2;
    public final TextView textView3;
    public final ImageView imageView1;
    /**
     * Found by id like every other field, so it may sit at any depth below the root;
     * findChildViewById searches descendants, not only direct children.
     */
    public final ConstraintLayout constraintLayout1;
    public final ImageView imageView2;
    public final ImageView imageView3;
    public final ImageView imageView4;
    public final ImageView imageView5;
    public final ImageView imageView6;
    public final ImageView imageView7;
    public final ImageView imageView8;
    public final ImageView imageView9;
    public final ImageView imageView10;
    /**
     * Two more ConstraintLayout containers. Because they are found separately, a layout change
     * that nests one inside the other does not affect this binding as long as both ids remain.
     */
    public final ConstraintLayout constraintLayout2;
    public final ConstraintLayout constraintLayout3;
    public final RelativeLayout relativeLayout1;
    public final EditUnlockView editUnlockView;
    public final RelativeLayout relativeLayout2;
    /**
     * Typed as the app's own GLFirmTouchView. If the view under that id is inflated as a different
     * class, bind fails with a ClassCastException at the cast, not with the missing-view
     * NullPointerException.
     */
    public final GLFirmTouchView glFirmTouchView;
    public final ImageView imageView11;
    /**
     * Custom view typed as FaceTouchMaskView. Like the other custom-typed fields, it lets callers
     * use that class's methods without a cast of their own.
     */
    public final FaceTouchMaskView faceTouchMaskView;
    public final ImageView imageView12;
    public final ImageView imageView13;
    public final ImageView imageView14;
    public final ImageView imageView15;
    public final LinearLayout linearLayout1;
    public final RelativeLayout relativeLayout3;
    public final RelativeLayout relativeLayout4;
    public final LinearLayout linearLayout2;
    /**
     * Typed as FuncStateTagView. It is looked up directly before textView4, and each lookup
     * records its id in i before searching, so a failure on either is reported under its own
     * resource name.
     */
    public final FuncStateTagView funcStateTagView;
    public final TextView textView4;
    /**
     * First of three BidirectionalSeekBar fields, with seekBar2 and seekBar3. They are found by
     * three separate ids, so callers must pick the field that matches the control they mean; the
     * binding gives them no shared order or index.
     */
    public final BidirectionalSeekBar seekBar1;
    public final BidirectionalSeekBar seekBar2;
    /**
     * Holds a nested binding, not a View. bind finds the included root as a plain View and wraps
     * it with ItemFaceDetectOnlineBinding.bind, so callers reach that include's children through
     * this object's own fields.
     */
    public final ItemFaceDetectOnlineBinding itemFaceDetectOnline;
    /**
     * ConstraintLayout Group helper. In that library a Group applies its visibility and elevation
     * to the views it references, so setting visibility here can affect several siblings at once.
     */
    public final Group group;
    /**
     * Stored as a plain View because bind performs no cast for it. Any view class under that id is
     * accepted, and callers get only the View methods.
     */
    public final View view1;
    public final BidirectionalSeekBar seekBar3;
    /**
     * Typed as FirmTextureView. A wrong class under its id fails at the cast in bind before the
     * constructor runs.
     */
    public final FirmTextureView firmTextureView;
    /**
     * A GLFaceTouchView that exists alongside glFirmTouchView. Each is resolved by its own id, so
     * neither reference depends on the other being present in a particular place in the tree.
     */
    public final GLFaceTouchView glFaceTouchView;
    public final ImageView imageView16;
    public final TextView textView5;
    /**
     * UnderlineView looked up late in the sequence. If it alone is missing, the exception names
     * its resource even though every lookup before it succeeded.
     */
    public final UnderlineView underline;
    public final View view2;
    /**
     * Last child looked up. It is reached only after all forty-six earlier lookups have returned
     * non-null, and its id is the highest in the sequence.
     */
    public final View view3;

    /**
     * Receives the already-found views in exactly the order the fields are declared. bind is its
     * only caller and guarantees that none of the arguments is null, so the constructor performs
     * no checks of its own.
     */
    private ActivityGlfirmBinding(RelativeLayout rootView, ThemedImageView themedImageView1, TextView textView1, ThemedImageView themedImageView2, TextView textView2, TextView textView3, ImageView imageView1, ConstraintLayout constraintLayout1, ImageView imageView2, ImageView imageView3, ImageView imageView4, ImageView imageView5, ImageView imageView6, ImageView imageView7, ImageView imageView8, ImageView imageView9, ImageView imageView10, ConstraintLayout constraintLayout2, ConstraintLayout constraintLayout3, RelativeLayout relativeLayout1, EditUnlockView editUnlockView, RelativeLayout relativeLayout2, GLFirmTouchView glFirmTouchView, ImageView imageView11, FaceTouchMaskView faceTouchMaskView, ImageView imageView12, ImageView imageView13, ImageView imageView14, ImageView imageView15, LinearLayout linearLayout1, RelativeLayout relativeLayout3, RelativeLayout relativeLayout4, LinearLayout linearLayout2, FuncStateTagView funcStateTagView, TextView textView4, BidirectionalSeekBar seekBar1, BidirectionalSeekBar seekBar2, ItemFaceDetectOnlineBinding itemFaceDetectOnline, Group group, View view1, BidirectionalSeekBar seekBar3, FirmTextureView firmTextureView, GLFaceTouchView glFaceTouchView, ImageView imageView16, TextView textView5, UnderlineView underline, View view2, View view3) {
        // Plain assignments with no side effects, so the order of assignment does not matter. The
        // order of the parameter list does matter, because bind passes positional arguments that
        // must line up with the field types.
        this.rootView = rootView;
        this.themedImageView1 = themedImageView1;
        this.textView1 = textView1;
        this.themedImageView2 = themedImageView2;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.imageView1 = imageView1;
        this.constraintLayout1 = constraintLayout1;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.imageView4 = imageView4;
        this.imageView5 = imageView5;
        this.imageView6 = imageView6;
        this.imageView7 = imageView7;
        this.imageView8 = imageView8;
        this.imageView9 = imageView9;
        this.imageView10 = imageView10;
        this.constraintLayout2 = constraintLayout2;
        this.constraintLayout3 = constraintLayout3;
        this.relativeLayout1 = relativeLayout1;
        this.editUnlockView = editUnlockView;
        this.relativeLayout2 = relativeLayout2;
        this.glFirmTouchView = glFirmTouchView;
        this.imageView11 = imageView11;
        this.faceTouchMaskView = faceTouchMaskView;
        this.imageView12 = imageView12;
        this.imageView13 = imageView13;
        this.imageView14 = imageView14;
        this.imageView15 = imageView15;
        this.linearLayout1 = linearLayout1;
        this.relativeLayout3 = relativeLayout3;
        this.relativeLayout4 = relativeLayout4;
        this.linearLayout2 = linearLayout2;
        this.funcStateTagView = funcStateTagView;
        this.textView4 = textView4;
        this.seekBar1 = seekBar1;
        this.seekBar2 = seekBar2;
        // Stores the nested binding built in bind, not the raw included View. Its children are
        // accessed through that object's fields.
        this.itemFaceDetectOnline = itemFaceDetectOnline;
        this.group = group;
        this.view1 = view1;
        this.seekBar3 = seekBar3;
        this.firmTextureView = firmTextureView;
        this.glFaceTouchView = glFaceTouchView;
        this.imageView16 = imageView16;
        this.textView5 = textView5;
        this.underline = underline;
        this.view2 = view2;
        this.view3 = view3;
    }

    /**
     * Overrides the ViewBinding contract with a covariant RelativeLayout return type, so code
     * holding this class gets the root without casting, while code holding only ViewBinding still
     * sees a View.
     */
    @Override
    public RelativeLayout getRoot() {
        // Returns the same root instance on every call. This is the view to pass to setContentView
        // or to add to a parent.
        return this.rootView;
    }

    /**
     * Convenience form for inflating without a parent. Layout params that the root's XML expects
     * from a parent are not resolved, and nothing is attached.
     */
    public static ActivityGlfirmBinding inflate(LayoutInflater layoutInflater) {
        // A null parent is safe here because attachment is false, so the addView branch in the
        // three-argument overload never runs.
        return inflate(layoutInflater, null, false);
    }

    /**
     * The boolean says whether to attach the inflated root to viewGroup. When it is true,
     * viewGroup must be non-null, because addView is called on it directly; when it is false,
     * viewGroup may be null and is used only as the source of layout params.
     */
    public static ActivityGlfirmBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // LayoutInflater is always told not to attach. With a non-null parent it still builds the
        // root's layout params from that parent, and attaching is then done by hand below, so the
        // same code serves both cases.
        View inflate = layoutInflater.inflate(R.layout.activity_glfirm, viewGroup, false);
        if (z) {
            // Manual attach when requested. It happens before bind, so if a required child is
            // missing, the root has already been added to the parent by the time the exception is
            // thrown.
            viewGroup.addView(inflate);
        }
        // Hands the inflated root, not the parent, to bind. With attachment the root is the
        // inflated view itself, so lookups stay confined to this layout.
        return bind(inflate);
    }

    /**
     * Resolves every required child under view in a fixed sequence, from lowest to highest
     * resource id, and fails fast on the first one missing. Each step writes the id into i and
     * then searches, so when the loop of checks breaks out, i identifies the child that was not
     * found. For example, if the first two lookups succeed and the third returns null, i holds
     * 2131361985 and the exception names that resource.
     */
    public static ActivityGlfirmBinding bind(View view) {
        // Starts i at the first id so the failure path always has an id ready. Without this, a
        // missing first child would be reported under an uninitialised or wrong id.
        int i = 2131361981;
        // findChildViewById searches the descendants of view and returns null when none has that
        // id. A null result sends control past the whole chain of checks to the throw at the end.
        ThemedImageView themedImageView1 = (ThemedImageView) ViewBindings.findChildViewById(view, 2131361981);
        if (themedImageView1 != null) {
            i = 2131361982;
            TextView textView1 = (TextView) ViewBindings.findChildViewById(view, 2131361982);
            if (textView1 != null) {
                i = 2131361985;
                ThemedImageView themedImageView2 = (ThemedImageView) ViewBindings.findChildViewById(view, 2131361985);
                if (themedImageView2 != null) {
                    i = 2131361986;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, 2131361986);
                    if (textView2 != null) {
                        i = 2131362007;
                        TextView textView3 = (TextView) ViewBindings.findChildViewById(view, 2131362007);
                        if (textView3 != null) {
                            i = 2131362009;
                            ImageView imageView1 = (ImageView) ViewBindings.findChildViewById(view, 2131362009);
                            if (imageView1 != null) {
                                i = 2131362076;
                                ConstraintLayout constraintLayout1 = (ConstraintLayout) ViewBindings.findChildViewById(view, 2131362076);
                                if (constraintLayout1 != null) {
                                    i = 2131362081;
                                    ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, 2131362081);
                                    if (imageView2 != null) {
                                        i = 2131362082;
                                        ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(view, 2131362082);
                                        if (imageView3 != null) {
                                            i = 2131362112;
                                            ImageView imageView4 = (ImageView) ViewBindings.findChildViewById(view, 2131362112);
                                            if (imageView4 != null) {
                                                i = 2131362113;
                                                ImageView imageView5 = (ImageView) ViewBindings.findChildViewById(view, 2131362113);
                                                if (imageView5 != null) {
                                                    i = 2131362128;
                                                    ImageView imageView6 = (ImageView) ViewBindings.findChildViewById(view, 2131362128);
                                                    if (imageView6 != null) {
                                                        i = 2131362137;
                                                        ImageView imageView7 = (ImageView) ViewBindings.findChildViewById(view, 2131362137);
                                                        if (imageView7 != null) {
                                                            i = 2131362152;
                                                            ImageView imageView8 = (ImageView) ViewBindings.findChildViewById(view, 2131362152);
                                                            if (imageView8 != null) {
                                                                i = 2131362168;
                                                                ImageView imageView9 = (ImageView) ViewBindings.findChildViewById(view, 2131362168);
                                                                if (imageView9 != null) {
                                                                    i = 2131362191;
                                                                    ImageView imageView10 = (ImageView) ViewBindings.findChildViewById(view, 2131362191);
                                                                    if (imageView10 != null) {
                                                                        i = 2131362241;
                                                                        ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewBindings.findChildViewById(view, 2131362241);
                                                                        if (constraintLayout2 != null) {
                                                                            i = 2131362269;
                                                                            ConstraintLayout constraintLayout3 = (ConstraintLayout) ViewBindings.findChildViewById(view, 2131362269);
                                                                            if (constraintLayout3 != null) {
                                                                                i = 2131362317;
                                                                                RelativeLayout relativeLayout1 = (RelativeLayout) ViewBindings.findChildViewById(view, 2131362317);
                                                                                if (relativeLayout1 != null) {
                                                                                    i = 2131362428;
                                                                                    EditUnlockView editUnlockView = (EditUnlockView) ViewBindings.findChildViewById(view, 2131362428);
                                                                                    if (editUnlockView != null) {
                                                                                        i = 2131362430;
                                                                                        RelativeLayout relativeLayout2 = (RelativeLayout) ViewBindings.findChildViewById(view, 2131362430);
                                                                                        if (relativeLayout2 != null) {
                                                                                            i = 2131362449;
                                                                                            GLFirmTouchView glFirmTouchView = (GLFirmTouchView) ViewBindings.findChildViewById(view, 2131362449);
                                                                                            if (glFirmTouchView != null) {
                                                                                                i = 2131362452;
                                                                                                ImageView imageView11 = (ImageView) ViewBindings.findChildViewById(view, 2131362452);
                                                                                                if (imageView11 != null) {
                                                                                                    i = 2131362484;
                                                                                                    FaceTouchMaskView faceTouchMaskView = (FaceTouchMaskView) ViewBindings.findChildViewById(view, 2131362484);
                                                                                                    if (faceTouchMaskView != null) {
                                                                                                        i = 2131362681;
                                                                                                        ImageView imageView12 = (ImageView) ViewBindings.findChildViewById(view, 2131362681);
                                                                                                        if (imageView12 != null) {
                                                                                                            i = 2131362794;
                                                                                                            ImageView imageView13 = (ImageView) ViewBindings.findChildViewById(view, 2131362794);
                                                                                                            if (imageView13 != null) {
                                                                                                                i = 2131362822;
                                                                                                                ImageView imageView14 = (ImageView) ViewBindings.findChildViewById(view, 2131362822);
                                                                                                                if (imageView14 != null) {
                                                                                                                    i = 2131362871;
                                                                                                                    ImageView imageView15 = (ImageView) ViewBindings.findChildViewById(view, 2131362871);
                                                                                                                    if (imageView15 != null) {
                                                                                                                        i = 2131362982;
                                                                                                                        LinearLayout linearLayout1 = (LinearLayout) ViewBindings.findChildViewById(view, 2131362982);
                                                                                                                        if (linearLayout1 != null) {
                                                                                                                            i = 2131363013;
                                                                                                                            RelativeLayout relativeLayout3 = (RelativeLayout) ViewBindings.findChildViewById(view, 2131363013);
                                                                                                                            if (relativeLayout3 != null) {
                                                                                                                                i = 2131363043;
                                                                                                                                RelativeLayout relativeLayout4 = (RelativeLayout) ViewBindings.findChildViewById(view, 2131363043);
                                                                                                                                if (relativeLayout4 != null) {
                                                                                                                                    i = 2131363068;
                                                                                                                                    LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, 2131363068);
                                                                                                                                    if (linearLayout2 != null) {
                                                                                                                                        i = 2131363115;
                                                                                                                                        FuncStateTagView funcStateTagView = (FuncStateTagView) ViewBindings.findChildViewById(view, 2131363115);
                                                                                                                                        if (funcStateTagView != null) {
                                                                                                                                            i = 2131363116;
                                                                                                                                            TextView textView4 = (TextView) ViewBindings.findChildViewById(view, 2131363116);
                                                                                                                                            if (textView4 != null) {
                                                                                                                                                i = 2131363173;
                                                                                                                                                BidirectionalSeekBar seekBar1 = (BidirectionalSeekBar) ViewBindings.findChildViewById(view, 2131363173);
                                                                                                                                                if (seekBar1 != null) {
                                                                                                                                                    i = 2131363289;
                                                                                                                                                    BidirectionalSeekBar seekBar2 = (BidirectionalSeekBar) ViewBindings.findChildViewById(view, 2131363289);
                                                                                                                                                    if (seekBar2 != null) {
                                                                                                                                                        i = 2131363346;
                                                                                                                                                        // The included layout is fetched as a plain View and
                                                                                                                                                        // only then wrapped, because the field holds
                                                                                                                                                        // ItemFaceDetectOnlineBinding rather than a view.
                                                                                                                                                        View itemFaceDetectOnlineView = ViewBindings.findChildViewById(view, 2131363346);
                                                                                                                                                        if (itemFaceDetectOnlineView != null) {
                                                                                                                                                            // i is still the include's id while the nested bind
                                                                                                                                                            // runs and is updated only afterwards. Any failure
                                                                                                                                                            // raised inside that nested bind comes from that
                                                                                                                                                            // class, not from the throw at the end of this
                                                                                                                                                            // method.
                                                                                                                                                            ItemFaceDetectOnlineBinding itemFaceDetectOnline = ItemFaceDetectOnlineBinding.bind(itemFaceDetectOnlineView);
                                                                                                                                                            i = 2131363375;
                                                                                                                                                            // Cast to the ConstraintLayout Group class. A wrong
                                                                                                                                                            // class under this id fails here with a
                                                                                                                                                            // ClassCastException instead of a null result.
                                                                                                                                                            Group group = (Group) ViewBindings.findChildViewById(view, 2131363375);
                                                                                                                                                            if (group != null) {
                                                                                                                                                                i = 2131363602;
                                                                                                                                                                // No cast is applied, so this lookup can fail only
                                                                                                                                                                // by being absent. The same holds for view2 and
                                                                                                                                                                // view3 further down.
                                                                                                                                                                View view1 = ViewBindings.findChildViewById(view, 2131363602);
                                                                                                                                                                if (view1 != null) {
                                                                                                                                                                    i = 2131363637;
                                                                                                                                                                    BidirectionalSeekBar seekBar3 = (BidirectionalSeekBar) ViewBindings.findChildViewById(view, 2131363637);
                                                                                                                                                                    if (seekBar3 != null) {
                                                                                                                                                                        i = 2131363745;
                                                                                                                                                                        FirmTextureView firmTextureView = (FirmTextureView) ViewBindings.findChildViewById(view, 2131363745);
                                                                                                                                                                        if (firmTextureView != null) {
                                                                                                                                                                            i = 2131363790;
                                                                                                                                                                            GLFaceTouchView glFaceTouchView = (GLFaceTouchView) ViewBindings.findChildViewById(view, 2131363790);
                                                                                                                                                                            if (glFaceTouchView != null) {
                                                                                                                                                                                i = 2131363835;
                                                                                                                                                                                ImageView imageView16 = (ImageView) ViewBindings.findChildViewById(view, 2131363835);
                                                                                                                                                                                if (imageView16 != null) {
                                                                                                                                                                                    i = 2131363944;
                                                                                                                                                                                    TextView textView5 = (TextView) ViewBindings.findChildViewById(view, 2131363944);
                                                                                                                                                                                    if (textView5 != null) {
                                                                                                                                                                                        i = 2131364101;
                                                                                                                                                                                        UnderlineView underline = (UnderlineView) ViewBindings.findChildViewById(view, 2131364101);
                                                                                                                                                                                        if (underline != null) {
                                                                                                                                                                                            i = 2131364111;
                                                                                                                                                                                            View view2 = ViewBindings.findChildViewById(view, 2131364111);
                                                                                                                                                                                            if (view2 != null) {
                                                                                                                                                                                                i = 2131364114;
                                                                                                                                                                                                View view3 = ViewBindings.findChildViewById(view, 2131364114);
                                                                                                                                                                                                if (view3 != null) {
                                                                                                                                                                                                    // Reached only when all forty-seven lookups are
                                                                                                                                                                                                    // non-null. The root is cast to RelativeLayout only
                                                                                                                                                                                                    // at this point, so passing a view of another root
                                                                                                                                                                                                    // type still runs every lookup first and then fails
                                                                                                                                                                                                    // with a ClassCastException.
                                                                                                                                                                                                    return new ActivityGlfirmBinding((RelativeLayout) view, themedImageView1, textView1, themedImageView2, textView2, textView3, imageView1, constraintLayout1, imageView2, imageView3, imageView4, imageView5, imageView6, imageView7, imageView8, imageView9, imageView10, constraintLayout2, constraintLayout3, relativeLayout1, editUnlockView, relativeLayout2, glFirmTouchView, imageView11, faceTouchMaskView, imageView12, imageView13, imageView14, imageView15, linearLayout1, relativeLayout3, relativeLayout4, linearLayout2, funcStateTagView, textView4, seekBar1, seekBar2, itemFaceDetectOnline, group, view1, seekBar3, firmTextureView, glFaceTouchView, imageView16, textView5, underline, view2, view3);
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
        // Reached whenever any lookup returns null, with i holding that child's id.
        // getResourceName turns the id into its full resource name for the message and throws
        // Resources.NotFoundException if the id is not known to those resources.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
