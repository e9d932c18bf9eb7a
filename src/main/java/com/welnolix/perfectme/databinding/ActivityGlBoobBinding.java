/*
 * Wraps one inflated editing-screen layout so callers get each required child view as a typed,
 * non-null final field instead of calling findViewById themselves. Control enters through either
 * inflate overload, which inflates the layout resource and hands its root to bind. Callers that
 * already hold the hierarchy can call bind directly. bind looks up each child by resource ID in a
 * fixed order and stops at the first one that is absent, throwing a NullPointerException that
 * names that ID; only when every lookup succeeds does it call the private constructor, which just
 * stores the references. The root RelativeLayout is kept both as the private rootView returned by
 * getRoot and as the public topBar field.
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

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.InvisibleTextView;
import com.welnolix.perfectme.view.MenuView;
import com.welnolix.perfectme.view.UnderlineView;
import com.welnolix.perfectme.view.gltouch.GLBoobTouchView;
import com.welnolix.perfectme.view.texture.BoobTextureView;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot. An instance exists
 * only after bind has found every looked-up child, so none of the public fields is null on a
 * constructed instance.
 */
public final class ActivityGlBoobBinding implements ViewBinding {
    /**
     * Holds the same object as topBar. It is typed RelativeLayout because bind casts the root view
     * to that class before passing it to the constructor.
     */
    private final RelativeLayout rootView;

    public final ConstraintLayout botSelectMarkLayout;

    public final ConstraintLayout botSelectedBg;

    public final ImageView botSelectedImgBtn;

    public final ImageView brightIndicator;

    public final ImageView brightTouch;

    public final ImageView contrastIndicator;

    public final ImageView contrastTouch;

    public final ImageView cropCancel;

    public final ImageView cropConfirm;

    public final ImageView cropRotateFlip;

    public final ConstraintLayout cropTickTab;

    public final ConstraintLayout editTopBar;

    public final TextView editTvTitle;

    public final InvisibleTextView invisibleTextViewA;

    public final TextView invisibleTvTitle;

    public final TextView invisibleTvTitle1;

    public final InvisibleTextView invisibleTextViewB;

    public final RelativeLayout llHint;

    public final EditUnlockView editUnlockView;

    public final RelativeLayout relativeLayout;

    public final View shapeView;

    /**
     * A ConstraintLayout Group holds no children of its own; it applies its visibility and
     * elevation to the views it references. Changing this field's visibility therefore changes
     * those referenced views together.
     */
    public final Group shapeViewGroup;

    public final ImageView shortcutMenu9;

    public final ImageView shortcutMenu9ArrowDown;

    public final ImageView shortcutMenu9ArrowUp;

    public final MenuView subMenuAuto;

    public final MenuView subMenuBrightness;

    public final MenuView subMenuContrast;

    /**
     * Typed RelativeLayout while most neighbouring subMenu fields are MenuView. It is a ViewGroup
     * rather than a single MenuView, and bind looks it up with that type.
     */
    public final RelativeLayout subMenuCrop;

    public final MenuView subMenuCropCancel;

    public final MenuView subMenuCropConfirm;

    /**
     * A LinearLayout rather than a MenuView, unlike most subMenu fields. Code that treats it as a
     * menu item would need a cast that fails at run time.
     */
    public final LinearLayout subMenuCropRotateFlip;

    public final MenuView subMenuCropRotateLeft;

    /**
     * Shares the BidirectionalSeekBar type with subMenuVerticalSeekBar. The constructor would
     * accept the two in swapped slots without a compile error; only the argument order in bind
     * keeps them apart.
     */
    public final BidirectionalSeekBar subMenuHorizontalSeekBar;

    public final MenuView subMenuHslToggleBtn;

    public final ImageView subMenuTabShapeLeftImg;

    public final ImageView subMenuTabShapeRightImg;

    public final MenuView subMenuThree;

    public final MenuView subMenuTwo;

    public final MenuView subMenuVignette;

    public final ImageView subMenuVignetteArrowDown;

    /**
     * Not found by ID: bind assigns the cast root to it, so topBar and getRoot() return the same
     * object on every instance.
     */
    public final RelativeLayout topBar;
    public final BidirectionalSeekBar subMenuVerticalSeekBar;

    public final View upOGuide;

    public final ImageView vignetteIndicator;

    public final ImageView vignetteTouch;

    public final View vignetteVerticalLine;

    public final TextView vignetteVerticalPrompt;

    /**
     * Filled from the bind local named textureView. It reaches this field only through its
     * position in the constructor call, since the names differ.
     */
    public final BoobTextureView boobTextureView;

    /**
     * Filled from the bind local named touchView, passed by position like boobTextureView above.
     */
    public final GLBoobTouchView boobTouchView;

    public final TextView titleB3;

    public final UnderlineView underlineView;

    /**
     * Private, so instances come only from bind, which supplies every argument after checking it
     * is non-null. The constructor validates nothing and only stores references. Parameters are
     * positional, and many share a type such as ImageView or MenuView. Reordering parameters here
     * without reordering the call in bind would still compile but would wire the wrong views to
     * fields.
     */
    private ActivityGlBoobBinding(RelativeLayout rootView, TextView editTvTitle,
                                  ConstraintLayout botSelectMarkLayout, ConstraintLayout botSelectedBg,
                                  ImageView botSelectedImgBtn, ImageView brightIndicator,
                                  ImageView brightTouch, ImageView contrastIndicator,
                                  ImageView contrastTouch, ImageView cropCancel, ImageView cropConfirm,
                                  ImageView cropRotateFlip, ConstraintLayout cropTickTab,
                                  ConstraintLayout editTopBar, TextView invisibleTvTitle, InvisibleTextView invisibleTextViewA,
                                  TextView invisibleTvTitle1, InvisibleTextView invisibleTextViewB, RelativeLayout llHint,
                                  EditUnlockView editUnlockView, RelativeLayout relativeLayout,
                                  View shapeView, Group shapeViewGroup, ImageView shortcutMenu9,
                                  ImageView shortcutMenu9ArrowDown, ImageView shortcutMenu9ArrowUp,
                                  MenuView subMenuAuto, MenuView subMenuBrightness, MenuView subMenuContrast,
                                  RelativeLayout subMenuCrop, MenuView subMenuCropCancel,
                                  MenuView subMenuCropConfirm, LinearLayout subMenuCropRotateFlip,
                                  MenuView subMenuCropRotateLeft, BidirectionalSeekBar subMenuHorizontalSeekBar,
                                  MenuView subMenuHslToggleBtn, ImageView subMenuTabShapeLeftImg,
                                  ImageView subMenuTabShapeRightImg, MenuView subMenuThree,
                                  MenuView subMenuTwo, MenuView subMenuVignette,
                                  ImageView subMenuVignetteArrowDown, RelativeLayout topBar,
                                  BidirectionalSeekBar subMenuVerticalSeekBar, View upOGuide,
                                  ImageView vignetteIndicator, ImageView vignetteTouch,
                                  View vignetteVerticalLine, TextView vignetteVerticalPrompt,
                                  BoobTextureView boobTextureView, GLBoobTouchView boobTouchView,
                                  TextView titleB3, UnderlineView underlineView) {
        // Stored separately from topBar, although bind passes the same root object for both
        // arguments.
        this.rootView = rootView;
        // editTvTitle arrives as the second parameter, ahead of botSelectMarkLayout, even though
        // its field is declared later. The parameter order is the one that bind must follow, not
        // the field order.
        this.editTvTitle=editTvTitle;
        this.botSelectMarkLayout = botSelectMarkLayout;
        this.botSelectedBg = botSelectedBg;
        this.botSelectedImgBtn = botSelectedImgBtn;
        this.brightIndicator = brightIndicator;
        this.brightTouch = brightTouch;
        this.contrastIndicator = contrastIndicator;
        this.contrastTouch = contrastTouch;
        this.cropCancel = cropCancel;
        this.cropConfirm = cropConfirm;
        this.cropRotateFlip = cropRotateFlip;
        this.cropTickTab = cropTickTab;
        this.editTopBar=editTopBar;
        this.invisibleTvTitle=invisibleTvTitle;
        this.invisibleTextViewA = invisibleTextViewA;
        this.invisibleTvTitle1 = invisibleTvTitle1;
        this.invisibleTextViewB = invisibleTextViewB;
        this.llHint = llHint;
        this.editUnlockView = editUnlockView;
        this.relativeLayout = relativeLayout;
        this.shapeView = shapeView;
        this.shapeViewGroup = shapeViewGroup;
        this.shortcutMenu9 = shortcutMenu9;
        this.shortcutMenu9ArrowDown = shortcutMenu9ArrowDown;
        this.shortcutMenu9ArrowUp = shortcutMenu9ArrowUp;
        this.subMenuAuto = subMenuAuto;
        this.subMenuBrightness = subMenuBrightness;
        this.subMenuContrast = subMenuContrast;
        this.subMenuCrop = subMenuCrop;
        this.subMenuCropCancel = subMenuCropCancel;
        this.subMenuCropConfirm = subMenuCropConfirm;
        this.subMenuCropRotateFlip = subMenuCropRotateFlip;
        this.subMenuCropRotateLeft = subMenuCropRotateLeft;
        this.subMenuHorizontalSeekBar = subMenuHorizontalSeekBar;
        this.subMenuHslToggleBtn = subMenuHslToggleBtn;
        this.subMenuTabShapeLeftImg = subMenuTabShapeLeftImg;
        this.subMenuTabShapeRightImg = subMenuTabShapeRightImg;
        this.subMenuThree = subMenuThree;
        this.subMenuTwo = subMenuTwo;
        this.subMenuVignette = subMenuVignette;
        this.subMenuVignetteArrowDown = subMenuVignetteArrowDown;
        this.topBar = topBar;
        this.subMenuVerticalSeekBar = subMenuVerticalSeekBar;
        this.upOGuide = upOGuide;
        this.vignetteIndicator = vignetteIndicator;
        this.vignetteTouch = vignetteTouch;
        this.vignetteVerticalLine = vignetteVerticalLine;
        this.vignetteVerticalPrompt = vignetteVerticalPrompt;
        this.boobTextureView = boobTextureView;
        this.boobTouchView = boobTouchView;
        this.titleB3 = titleB3;
        this.underlineView = underlineView;
    }

    /**
     * Overload for a standalone hierarchy that delegates with a null parent and attachToParent
     * false. With no parent, LayoutInflater generates no layout params for the root, so the root's
     * own layout_ attributes are not applied until something later adds it to a parent.
     */
    public static ActivityGlBoobBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup)null, false);
    }

    /**
     * Inflates the layout and binds it. When parent is non-null, the inflater uses it to generate
     * the root's layout params even though attachToParent decides whether the root is actually
     * added. Passing attachToParent true requires a non-null parent, because the addView call
     * dereferences it.
     */
    public static ActivityGlBoobBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                boolean attachToParent) {
        // attachToRoot is always false here because, with true, LayoutInflater returns the parent
        // instead of the inflated root. bind needs the layout's own root, so attaching is done by
        // hand below.
        View root = inflater.inflate(2131558466, parent, false);
        // With attachToParent false and a parent supplied, the root is returned unattached but
        // already carries layout params generated by that parent.
        if (attachToParent) {
            // The root is added before bind runs. If a lookup then fails, the exception leaves
            // this root attached to parent, because nothing here removes it.
            parent.addView(root);
        }

        // bind performs all lookups on the freshly inflated root. A missing ID surfaces as the
        // exception bind throws, after inflation and any attachment have already happened.
        return bind(root);
    }

    /**
     * Walks a fixed list of child IDs one lookup at a time, each nested inside the previous
     * lookup's null check, so the first absent view ends the walk. The shared variable id is set
     * just before each lookup, which lets the code after the nesting report exactly which lookup
     * failed. A root that is not a ViewGroup fails at the first lookup, because findChildViewById
     * searches only a ViewGroup's children.
     */
    public static ActivityGlBoobBinding bind(View rootView) {
        // If this first lookup returns null, id still holds this value when control falls through
        // to the error path, so the exception names this view's resource.
        int id = 2131362072;
        // findChildViewById is generic in its return type, so the assignment target supplies the
        // cast. A view whose ID matches but whose class is not TextView fails here with
        // ClassCastException rather than with the missing-view exception.
        TextView editTvTitle = ViewBindings.findChildViewById(rootView, id);
        // Every check has this shape: on null the if body is skipped and no else exists. Each
        // enclosing block then ends with nothing further to do, so execution drops straight to the
        // code after the nesting.
        if (editTvTitle != null) {
            id = 2131362076;
            ConstraintLayout botSelectMarkLayout = ViewBindings.findChildViewById(rootView, id);
            if (botSelectMarkLayout != null) {
                id = 2131362077;
                ConstraintLayout botSelectedBg = ViewBindings.findChildViewById(rootView, id);
                if (botSelectedBg != null) {
                    id = 2131362081;
                    ImageView botSelectedImgBtn = ViewBindings.findChildViewById(rootView, id);
                    if (botSelectedImgBtn != null) {
                        id = 2131362082;
                        ImageView brightIndicator = ViewBindings.findChildViewById(rootView, id);
                        if (brightIndicator != null) {
                            id = 2131362128;
                            ImageView brightTouch = ViewBindings.findChildViewById(rootView, id);
                            if (brightTouch != null) {
                                id = 2131362137;
                                ImageView contrastIndicator = ViewBindings.findChildViewById(rootView, id);
                                if (contrastIndicator != null) {
                                    id = 2131362148;
                                    ImageView contrastTouch = ViewBindings.findChildViewById(rootView, id);
                                    if (contrastTouch != null) {
                                        id = 2131362152;
                                        ImageView cropCancel = ViewBindings.findChildViewById(rootView, id);
                                        if (cropCancel != null) {
                                            id = 2131362168;
                                            ImageView cropConfirm = ViewBindings.findChildViewById(rootView, id);
                                            if (cropConfirm != null) {
                                                id = 2131362191;
                                                ImageView cropRotateFlip = ViewBindings.findChildViewById(rootView, id);
                                                if (cropRotateFlip != null) {
                                                    id = 2131362240;
                                                    ConstraintLayout cropTickTab = ViewBindings.findChildViewById(rootView, id);
                                                    if (cropTickTab != null) {
                                                        id = 2131362268;
                                                        ConstraintLayout editTopBar = ViewBindings.findChildViewById(rootView, id);
                                                        if (editTopBar != null) {
                                                            id = 2131362293;
                                                            TextView invisibleTvTitle = ViewBindings.findChildViewById(rootView, id);
                                                            if (invisibleTvTitle != null) {
                                                                id = 2131362294;
                                                                InvisibleTextView invisibleTextViewA = ViewBindings.findChildViewById(rootView, id);
                                                                if (invisibleTextViewA != null) {
                                                                    id = 2131362295;
                                                                    TextView invisibleTvTitle1 = ViewBindings.findChildViewById(rootView, id);
                                                                    if (invisibleTvTitle1 != null) {
                                                                        id = 2131362296;
                                                                        InvisibleTextView invisibleTextViewB = ViewBindings.findChildViewById(rootView, id);
                                                                        if (invisibleTextViewB != null) {
                                                                            id = 2131362317;
                                                                            RelativeLayout llHint = ViewBindings.findChildViewById(rootView, id);
                                                                            if (llHint != null) {
                                                                                id = 2131362428;
                                                                                EditUnlockView editUnlockView = ViewBindings.findChildViewById(rootView, id);
                                                                                if(editUnlockView!=null){
                                                                                    id = 2131362430;
                                                                                    RelativeLayout relativeLayout= ViewBindings.findChildViewById(rootView, id);
                                                                                    if(relativeLayout!=null){
                                                                                        id = 2131362549;
                                                                                        View shapeView = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (shapeView != null) {
                                                                                            id = 2131362579;
                                                                                            // Found like any other view; the Group must appear
                                                                                            // in the hierarchy, or binding fails even though a
                                                                                            // Group draws nothing itself.
                                                                                            Group shapeViewGroup = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (shapeViewGroup != null) {
                                                                                                id = 2131362754;
                                                                                                ImageView shortcutMenu9 = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (shortcutMenu9 != null) {
                                                                                                    id = 2131362804;
                                                                                                    ImageView shortcutMenu9ArrowDown = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (shortcutMenu9ArrowDown != null) {
                                                                                                        id = 2131362822;
                                                                                                        ImageView shortcutMenu9ArrowUp = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (shortcutMenu9ArrowUp != null) {
                                                                                                            id = 2131362981;
                                                                                                            MenuView subMenuAuto = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (subMenuAuto != null) {
                                                                                                                id = 2131362998;
                                                                                                                MenuView subMenuBrightness = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (subMenuBrightness != null) {
                                                                                                                    id = 2131363017;
                                                                                                                    MenuView subMenuContrast = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (subMenuContrast != null) {
                                                                                                                        id = 2131363035;
                                                                                                                        RelativeLayout subMenuCrop = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (subMenuCrop != null) {
                                                                                                                            id = 2131363065;
                                                                                                                            MenuView subMenuCropCancel = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (subMenuCropCancel != null) {
                                                                                                                                id = 2131363067;
                                                                                                                                MenuView subMenuCropConfirm = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (subMenuCropConfirm != null) {
                                                                                                                                    id = 2131363068;
                                                                                                                                    LinearLayout subMenuCropRotateFlip = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                    if (subMenuCropRotateFlip != null) {
                                                                                                                                        id = 2131363069;
                                                                                                                                        MenuView subMenuCropRotateLeft = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                        if (subMenuCropRotateLeft != null) {
                                                                                                                                            id = 2131363079;
                                                                                                                                            BidirectionalSeekBar subMenuHorizontalSeekBar = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                            if (subMenuHorizontalSeekBar != null) {
                                                                                                                                                id = 2131363125;
                                                                                                                                                MenuView subMenuHslToggleBtn = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                if (subMenuHslToggleBtn != null) {
                                                                                                                                                    id = 2131363129;
                                                                                                                                                    ImageView subMenuTabShapeLeftImg = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (subMenuTabShapeLeftImg != null) {
                                                                                                                                                        id = 2131363131;
                                                                                                                                                        ImageView subMenuTabShapeRightImg = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                        if (subMenuTabShapeRightImg != null) {
                                                                                                                                                            id = 2131363132;
                                                                                                                                                            MenuView subMenuThree = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                            if (subMenuThree != null) {
                                                                                                                                                                id = 2131363136;
                                                                                                                                                                MenuView subMenuTwo = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                if (subMenuTwo != null) {
                                                                                                                                                                    id = 2131363137;
                                                                                                                                                                    MenuView subMenuVignette = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                    if (subMenuVignette != null) {
                                                                                                                                                                        id = 2131363272;
                                                                                                                                                                        ImageView subMenuVignetteArrowDown = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                        if (subMenuVignetteArrowDown != null) {
                                                                                                                                                                            // The root layout itself serves as the top bar.
                                                                                                                                                                            RelativeLayout topBar = (RelativeLayout) rootView;
                                                                                                                                                                            // id was not changed for topBar. From here it again
                                                                                                                                                                            // tracks each lookup, so a missing vertical seek bar
                                                                                                                                                                            // is reported with its own ID rather than the
                                                                                                                                                                            // previous arrow ID.
                                                                                                                                                                            id = 2131363527;
                                                                                                                                                                            BidirectionalSeekBar subMenuVerticalSeekBar = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                            if (subMenuVerticalSeekBar != null) {
                                                                                                                                                                                id = 2131363602;
                                                                                                                                                                                View upOGuide = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                if (upOGuide != null) {
                                                                                                                                                                                    id = 2131363685;
                                                                                                                                                                                    ImageView vignetteIndicator = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                    if (vignetteIndicator != null) {
                                                                                                                                                                                        id = 2131363686;
                                                                                                                                                                                        ImageView vignetteTouch = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                        if (vignetteTouch != null) {
                                                                                                                                                                                            id = 2131363691;
                                                                                                                                                                                            View vignetteVerticalLine = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                            if (vignetteVerticalLine != null) {
                                                                                                                                                                                                id = 2131363692;
                                                                                                                                                                                                TextView vignetteVerticalPrompt = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                if (vignetteVerticalPrompt != null) {
                                                                                                                                                                                                    id = 2131363745;
                                                                                                                                                                                                    // The local name textureView differs from the field
                                                                                                                                                                                                    // boobTextureView. Only the argument position in the
                                                                                                                                                                                                    // final constructor call connects the two.
                                                                                                                                                                                                    BoobTextureView textureView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                    if (textureView != null) {
                                                                                                                                                                                                        id = 2131363790;
                                                                                                                                                                                                        GLBoobTouchView touchView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                        if (touchView != null) {
                                                                                                                                                                                                            id = 2131364032;
                                                                                                                                                                                                            TextView titleB3 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                            if (titleB3 != null) {
                                                                                                                                                                                                                id = 2131364101;
                                                                                                                                                                                                                // The final lookup: an instance is built only after
                                                                                                                                                                                                                // this check passes. A new required view therefore
                                                                                                                                                                                                                // needs another nested lookup here, plus a matching
                                                                                                                                                                                                                // constructor parameter, field and assignment.
                                                                                                                                                                                                                UnderlineView underlineView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                if (underlineView != null) {
                                                                                                                                                                                                                    // Reached only when every lookup returned non-null.
                                                                                                                                                                                                                    // Arguments follow the constructor's parameter
                                                                                                                                                                                                                    // order, not the field order. The first argument and
                                                                                                                                                                                                                    // topBar are the same root object, cast separately.
                                                                                                                                                                                                                    return new ActivityGlBoobBinding((RelativeLayout) rootView, editTvTitle, botSelectMarkLayout, botSelectedBg, botSelectedImgBtn, brightIndicator, brightTouch, contrastIndicator, contrastTouch, cropCancel, cropConfirm, cropRotateFlip, cropTickTab, editTopBar, invisibleTvTitle, invisibleTextViewA, invisibleTvTitle1, invisibleTextViewB, llHint, editUnlockView, relativeLayout, shapeView, shapeViewGroup, shortcutMenu9, shortcutMenu9ArrowDown, shortcutMenu9ArrowUp, subMenuAuto, subMenuBrightness, subMenuContrast, subMenuCrop, subMenuCropCancel, subMenuCropConfirm, subMenuCropRotateFlip, subMenuCropRotateLeft, subMenuHorizontalSeekBar, subMenuHslToggleBtn, subMenuTabShapeLeftImg, subMenuTabShapeRightImg, subMenuThree, subMenuTwo, subMenuVignette, subMenuVignetteArrowDown, topBar, subMenuVerticalSeekBar, upOGuide, vignetteIndicator, vignetteTouch, vignetteVerticalLine, vignetteVerticalPrompt, textureView, touchView, titleB3, underlineView);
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
                    }
                }
            }
        }

        // Control arrives here only by falling out of the nesting after a null lookup, so id holds
        // the ID of the lookup that failed. getResourceName turns it into the package:type/entry
        // form. An ID unknown to these resources would throw Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing rather than returning null means callers of inflate or bind never receive a
        // partly bound instance. The message is the fixed prefix joined to the resource name with
        // concat.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Satisfies ViewBinding. The covariant RelativeLayout return type lets callers use
     * RelativeLayout methods on the root without casting.
     */
    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
