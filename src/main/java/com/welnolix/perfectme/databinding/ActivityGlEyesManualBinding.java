/*
 * Holds typed references to the views of the activity_gl_eyes_manual layout, so calling code
 * reaches them as fields instead of searching the view tree each time. Callers either inflate the
 * layout through one of the inflate methods, which hand the new root to bind, or pass an already
 * inflated root straight to bind. bind looks up each required view by resource id, in alphabetical
 * order of the field names. Only when every lookup succeeds does it give all of them, with the
 * root cast to ConstraintLayout, to the private constructor. The first missing view stops binding
 * with a NullPointerException naming that view's field, so every instance that exists holds
 * non-null references throughout.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.gltouch.GLEyesManualTouchView;
import com.welnolix.perfectme.view.texture.EyesManualTextureView;

/**
 * Every field is final and set once by the constructor, which is private, so bind is the only way
 * to obtain an instance and no reference can be swapped afterwards.
 */
public final class ActivityGlEyesManualBinding implements ViewBinding {
    /**
     * Root of the bound hierarchy, kept private and reachable only through getRoot; bind casts it
     * to ConstraintLayout, so a layout whose top-level element is another class cannot be bound.
     */
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * Found under R.id.auto_title; it is the first lookup in bind, so a layout lacking it fails at
     * once and the message names autoTitle.
     */
    @NonNull
    public final TextView autoTitle;
    /**
     * A ConstraintLayout found under R.id.bottom_bar; because it is typed as ConstraintLayout, a
     * different container class under that id fails the assignment in bind with
     * ClassCastException.
     */
    @NonNull
    public final ConstraintLayout bottomBar;
    @NonNull
    public final ImageView bottomBgBot;
    @NonNull
    public final ImageView bottomBgTop;
    /**
     * Typed only as View, so bind accepts any widget class under R.id.brighten_line and checks
     * nothing but its presence; callers get only the base View API without a cast.
     */
    @NonNull
    public final View brightenLine;
    /**
     * Found under R.id.btn_cancel; like the other btn fields it is an ImageView, so attaching
     * click behaviour is left entirely to the calling code.
     */
    @NonNull
    public final ImageView btnCancel;
    @NonNull
    public final ImageView btnDone;
    @NonNull
    public final ImageView btnOrigins;
    /**
     * btnRedo and btnUndo are separate fields even though both sit under names containing UndoRedo
     * elsewhere; llUndoRedo is the separate LinearLayout reference under R.id.ll_undo_redo.
     */
    @NonNull
    public final ImageView btnRedo;
    @NonNull
    public final ImageView btnUndo;
    /**
     * Plain View under R.id.color_line; as with the other line fields, only its presence is
     * checked by bind.
     */
    @NonNull
    public final View colorLine;
    /**
     * RelativeLayout found under R.id.container, one of the few ids whose resource name and field
     * name are spelled the same.
     */
    @NonNull
    public final RelativeLayout container;
    @NonNull
    public final View detailsLine;
    /**
     * Custom EditUnlockView from the app's view package; since the assignment in bind expects this
     * exact type, a layout that places a different class under R.id.edit_unlock fails with
     * ClassCastException rather than the missing-view message.
     */
    @NonNull
    public final EditUnlockView editUnlock;
    /**
     * RelativeLayout under R.id.edit_view; its children, if any, are reached through the other
     * fields, because bind searches the whole subtree of the root.
     */
    @NonNull
    public final RelativeLayout editView;
    /**
     * guideline1 to guideline4 are ConstraintLayout Guideline helpers under ids of the same names;
     * bind treats them like any other view, so removing one from the layout makes binding fail.
     */
    @NonNull
    public final Guideline guideline1;
    @NonNull
    public final Guideline guideline2;
    @NonNull
    public final Guideline guideline3;
    @NonNull
    public final Guideline guideline4;
    /**
     * Found under R.id.iv_brighten; the iv fields are all ImageView, so any of them can be
     * replaced in the layout by a subclass of ImageView without breaking bind.
     */
    @NonNull
    public final ImageView ivBrighten;
    /**
     * Found under R.id.iv_brighten_eraser; it is a distinct required lookup from ivBrighten, so
     * both ids must exist in the layout.
     */
    @NonNull
    public final ImageView ivBrightenEraser;
    @NonNull
    public final ImageView ivColor;
    @NonNull
    public final ImageView ivColorEraser;
    /**
     * ivColorPro and ivColorProDot are bound from R.id.iv_color_pro and R.id.iv_color_pro_dot;
     * each is checked separately, so a layout with one and not the other still fails binding.
     */
    @NonNull
    public final ImageView ivColorPro;
    @NonNull
    public final ImageView ivColorProDot;
    @NonNull
    public final ImageView ivDetail;
    @NonNull
    public final ImageView ivDetailEraser;
    /**
     * Found under R.id.iv_paint; bound alongside sbPaint, which is a different view with its own
     * id.
     */
    @NonNull
    public final ImageView ivPaint;
    /**
     * Found under R.id.iv_preview; like every field here, it is never null on a constructed
     * binding.
     */
    @NonNull
    public final ImageView ivPreview;
    @NonNull
    public final ImageView ivStrength;
    @NonNull
    public final ImageView ivWhiten;
    @NonNull
    public final ImageView ivWhitenEraser;
    /**
     * ivWhitenPro and ivWhitenProDot come from R.id.iv_whiten_pro and R.id.iv_whiten_pro_dot and
     * are checked one after the other in bind.
     */
    @NonNull
    public final ImageView ivWhitenPro;
    @NonNull
    public final ImageView ivWhitenProDot;
    /**
     * The five ll fields are LinearLayout references; a layout that turns any of them into another
     * ViewGroup class fails the assignment in bind with ClassCastException.
     */
    @NonNull
    public final LinearLayout llBrighten;
    @NonNull
    public final LinearLayout llColor;
    @NonNull
    public final LinearLayout llDetails;
    @NonNull
    public final LinearLayout llUndoRedo;
    @NonNull
    public final LinearLayout llWhiten;
    /**
     * TextView under R.id.manual_title; it is looked up after the LinearLayouts because lookups
     * follow the alphabetical order of field names, not their position in the layout.
     */
    @NonNull
    public final TextView manualTitle;
    /**
     * The four rl fields are RelativeLayout references under R.id.rl_brighten, rl_color,
     * rl_details and rl_whiten.
     */
    @NonNull
    public final RelativeLayout rlBrighten;
    @NonNull
    public final RelativeLayout rlColor;
    @NonNull
    public final RelativeLayout rlDetails;
    @NonNull
    public final RelativeLayout rlWhiten;
    /**
     * Custom BidirectionalSeekBar under R.id.sb_paint; bind only finds and type-checks it, leaving
     * listeners and ranges to the calling code.
     */
    @NonNull
    public final BidirectionalSeekBar sbPaint;
    /**
     * Second BidirectionalSeekBar, under R.id.sb_strength; it has the same type as sbPaint, so
     * mixing up the two in the constructor call would still compile.
     */
    @NonNull
    public final BidirectionalSeekBar sbStrength;
    /**
     * Plain View under R.id.spanline, whose resource name is spelled the same as the field.
     */
    @NonNull
    public final View spanline;
    /**
     * Custom EyesManualTextureView under R.id.texture_view; bind only stores the reference and
     * starts nothing on it.
     */
    @NonNull
    public final EyesManualTextureView textureView;
    /**
     * Custom GLEyesManualTouchView found under R.id.touchView, a camelCase resource name unlike
     * the snake_case used for most other ids here; renaming it in the layout means changing that
     * lookup in bind as well.
     */
    @NonNull
    public final GLEyesManualTouchView touchView;
    /**
     * tvBrighten, tvColor, tvDetail and tvWhiten are TextView references under R.id.tv_brighten,
     * tv_color, tv_detail and tv_whiten.
     */
    @NonNull
    public final TextView tvBrighten;
    @NonNull
    public final TextView tvColor;
    @NonNull
    public final TextView tvDetail;
    @NonNull
    public final TextView tvWhiten;
    /**
     * Plain View under R.id.whiten_line; it is the last lookup in bind, so it is reported only
     * when every other view is present.
     */
    @NonNull
    public final View whitenLine;

    /**
     * Stores each reference as given, without any null checks of its own; the non-null guarantee
     * comes from bind, its only caller, which has already tested every argument. Parameter order,
     * assignment order and bind's lookup order all follow the same alphabetical field order.
     * Adding a view therefore means adding a field, a parameter, an assignment and a lookup at
     * matching positions.
     */
    private ActivityGlEyesManualBinding(@NonNull ConstraintLayout rootView, @NonNull TextView autoTitle,
            @NonNull ConstraintLayout bottomBar, @NonNull ImageView bottomBgBot,
            @NonNull ImageView bottomBgTop, @NonNull View brightenLine, @NonNull ImageView btnCancel,
            @NonNull ImageView btnDone, @NonNull ImageView btnOrigins, @NonNull ImageView btnRedo,
            @NonNull ImageView btnUndo, @NonNull View colorLine, @NonNull RelativeLayout container,
            @NonNull View detailsLine, @NonNull EditUnlockView editUnlock,
            @NonNull RelativeLayout editView, @NonNull Guideline guideline1,
            @NonNull Guideline guideline2, @NonNull Guideline guideline3,
            @NonNull Guideline guideline4, @NonNull ImageView ivBrighten,
            @NonNull ImageView ivBrightenEraser, @NonNull ImageView ivColor,
            @NonNull ImageView ivColorEraser, @NonNull ImageView ivColorPro,
            @NonNull ImageView ivColorProDot, @NonNull ImageView ivDetail,
            @NonNull ImageView ivDetailEraser, @NonNull ImageView ivPaint,
            @NonNull ImageView ivPreview, @NonNull ImageView ivStrength,
            @NonNull ImageView ivWhiten, @NonNull ImageView ivWhitenEraser,
            @NonNull ImageView ivWhitenPro, @NonNull ImageView ivWhitenProDot,
            @NonNull LinearLayout llBrighten, @NonNull LinearLayout llColor,
            @NonNull LinearLayout llDetails, @NonNull LinearLayout llUndoRedo,
            @NonNull LinearLayout llWhiten, @NonNull TextView manualTitle,
            @NonNull RelativeLayout rlBrighten, @NonNull RelativeLayout rlColor,
            @NonNull RelativeLayout rlDetails, @NonNull RelativeLayout rlWhiten,
            @NonNull BidirectionalSeekBar sbPaint, @NonNull BidirectionalSeekBar sbStrength,
            @NonNull View spanline, @NonNull EyesManualTextureView textureView,
            @NonNull GLEyesManualTouchView touchView, @NonNull TextView tvBrighten,
            @NonNull TextView tvColor, @NonNull TextView tvDetail, @NonNull TextView tvWhiten,
            @NonNull View whitenLine) {
        // Each parameter is copied into the field of the same name; rootView goes into the private
        // field that getRoot returns.
        this.rootView = rootView;
        this.autoTitle = autoTitle;
        this.bottomBar = bottomBar;
        this.bottomBgBot = bottomBgBot;
        this.bottomBgTop = bottomBgTop;
        this.brightenLine = brightenLine;
        this.btnCancel = btnCancel;
        this.btnDone = btnDone;
        this.btnOrigins = btnOrigins;
        this.btnRedo = btnRedo;
        this.btnUndo = btnUndo;
        this.colorLine = colorLine;
        this.container = container;
        this.detailsLine = detailsLine;
        this.editUnlock = editUnlock;
        this.editView = editView;
        this.guideline1 = guideline1;
        this.guideline2 = guideline2;
        this.guideline3 = guideline3;
        this.guideline4 = guideline4;
        this.ivBrighten = ivBrighten;
        this.ivBrightenEraser = ivBrightenEraser;
        this.ivColor = ivColor;
        this.ivColorEraser = ivColorEraser;
        this.ivColorPro = ivColorPro;
        this.ivColorProDot = ivColorProDot;
        this.ivDetail = ivDetail;
        this.ivDetailEraser = ivDetailEraser;
        this.ivPaint = ivPaint;
        this.ivPreview = ivPreview;
        this.ivStrength = ivStrength;
        this.ivWhiten = ivWhiten;
        this.ivWhitenEraser = ivWhitenEraser;
        this.ivWhitenPro = ivWhitenPro;
        this.ivWhitenProDot = ivWhitenProDot;
        this.llBrighten = llBrighten;
        this.llColor = llColor;
        this.llDetails = llDetails;
        this.llUndoRedo = llUndoRedo;
        this.llWhiten = llWhiten;
        this.manualTitle = manualTitle;
        this.rlBrighten = rlBrighten;
        this.rlColor = rlColor;
        this.rlDetails = rlDetails;
        this.rlWhiten = rlWhiten;
        this.sbPaint = sbPaint;
        this.sbStrength = sbStrength;
        this.spanline = spanline;
        this.textureView = textureView;
        this.touchView = touchView;
        this.tvBrighten = tvBrighten;
        this.tvColor = tvColor;
        this.tvDetail = tvDetail;
        this.tvWhiten = tvWhiten;
        this.whitenLine = whitenLine;
    }

    /**
     * Returns the very object bind received, so adding it to the screen shows exactly the views
     * the public fields refer to; repeated calls return the same root and never inflate again.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with no parent. With a null parent the inflater has no container from which to
     * build LayoutParams, so the layout_ attributes on the layout's root element take no effect
     * until the view is added to a container that supplies its own.
     */
    @NonNull
    public static ActivityGlEyesManualBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // attachToParent must be false here, since the three-argument form calls addView on parent
        // when it is true and parent is null in this call.
        return inflate(layoutInflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false; passing null with true makes the
     * addView call throw NullPointerException after the layout has already been inflated.
     */
    @NonNull
    public static ActivityGlEyesManualBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false is always given to the inflater: with attachment on, inflate would return parent
        // rather than the layout root, and bind needs the root itself. parent is still passed so
        // the inflater can build matching LayoutParams for the root from its layout_ attributes.
        View root = layoutInflater.inflate(R.layout.activity_gl_eyes_manual, parent, false);
        // Adding happens before bind runs, so if bind throws for a missing view, root has already
        // been placed inside parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // Whatever bind returns or throws reaches the caller unchanged; no lookup is repeated or
        // cached elsewhere.
        return bind(root);
    }

    /**
     * rootView must be a ConstraintLayout that contains every required view. findViewById searches
     * rootView itself and its whole subtree, so views nested at any depth are found. Each lookup
     * returns the first match, so if the layout repeats an id, the binding gets whichever view the
     * search reaches first.
     */
    @NonNull
    public static ActivityGlEyesManualBinding bind(@NonNull View rootView) {
        // id always holds the field name of the lookup in progress. When a lookup returns null,
        // control falls out of every enclosing if to the throw at the end, which reports this
        // name. Example: auto_title exists but bottom_bar does not; id has just become bottomBar,
        // the lookup gives null, and the message ends with bottomBar.
        String id = "autoTitle";
        // The generic findViewById result is checked against the declared type on assignment, so a
        // view of an unrelated class under auto_title throws ClassCastException instead of
        // reaching the null check.
        TextView autoTitle = rootView.findViewById(R.id.auto_title);
        // Each null check guards all remaining lookups; nothing after a missing view is searched
        // for, so only the first missing view is ever reported.
        if (autoTitle != null) {
            // Messages use the field's camelCase spelling, not the resource name, so a missing
            // R.id.bottom_bar is reported as bottomBar.
            id = "bottomBar";
            ConstraintLayout bottomBar = rootView.findViewById(R.id.bottom_bar);
            if (bottomBar != null) {
                id = "bottomBgBot";
                ImageView bottomBgBot = rootView.findViewById(R.id.bottom_bg_bot);
                if (bottomBgBot != null) {
                    id = "bottomBgTop";
                    ImageView bottomBgTop = rootView.findViewById(R.id.bottom_bg_top);
                    if (bottomBgTop != null) {
                        id = "brightenLine";
                        // Declared as plain View, so any widget class under brighten_line passes;
                        // the same holds for colorLine, detailsLine, spanline and whitenLine.
                        View brightenLine = rootView.findViewById(R.id.brighten_line);
                        if (brightenLine != null) {
                            id = "btnCancel";
                            ImageView btnCancel = rootView.findViewById(R.id.btn_cancel);
                            if (btnCancel != null) {
                                id = "btnDone";
                                ImageView btnDone = rootView.findViewById(R.id.btn_done);
                                if (btnDone != null) {
                                    id = "btnOrigins";
                                    ImageView btnOrigins = rootView.findViewById(R.id.btn_origins);
                                    if (btnOrigins != null) {
                                        id = "btnRedo";
                                        ImageView btnRedo = rootView.findViewById(R.id.btn_redo);
                                        if (btnRedo != null) {
                                            id = "btnUndo";
                                            ImageView btnUndo = rootView.findViewById(R.id.btn_undo);
                                            if (btnUndo != null) {
                                                id = "colorLine";
                                                View colorLine = rootView.findViewById(R.id.color_line);
                                                if (colorLine != null) {
                                                    id = "container";
                                                    // Order matters only for which name is reported: if
                                                    // container and whiten_line are both missing, the
                                                    // message names container, because the lookups run
                                                    // alphabetically.
                                                    RelativeLayout container = rootView.findViewById(R.id.container);
                                                    if (container != null) {
                                                        id = "detailsLine";
                                                        View detailsLine = rootView.findViewById(R.id.details_line);
                                                        if (detailsLine != null) {
                                                            id = "editUnlock";
                                                            // The assignment expects the custom EditUnlockView
                                                            // type, so the layout must declare exactly this
                                                            // class or a subclass under edit_unlock.
                                                            EditUnlockView editUnlock = rootView.findViewById(R.id.edit_unlock);
                                                            if (editUnlock != null) {
                                                                id = "editView";
                                                                RelativeLayout editView = rootView.findViewById(R.id.edit_view);
                                                                if (editView != null) {
                                                                    id = "guideline1";
                                                                    // Guideline helpers are ordinary views in the
                                                                    // hierarchy, so findViewById finds them the same way
                                                                    // as visible widgets.
                                                                    Guideline guideline1 = rootView.findViewById(R.id.guideline1);
                                                                    if (guideline1 != null) {
                                                                        id = "guideline2";
                                                                        Guideline guideline2 = rootView.findViewById(R.id.guideline2);
                                                                        if (guideline2 != null) {
                                                                            id = "guideline3";
                                                                            Guideline guideline3 = rootView.findViewById(R.id.guideline3);
                                                                            if (guideline3 != null) {
                                                                                id = "guideline4";
                                                                                Guideline guideline4 = rootView.findViewById(R.id.guideline4);
                                                                                if (guideline4 != null) {
                                                                                    id = "ivBrighten";
                                                                                    // From here the iv lookups run alphabetically by
                                                                                    // field name; a missing eraser id, for example, is
                                                                                    // reported as ivBrightenEraser only when ivBrighten
                                                                                    // was found first.
                                                                                    ImageView ivBrighten = rootView.findViewById(R.id.iv_brighten);
                                                                                    if (ivBrighten != null) {
                                                                                        id = "ivBrightenEraser";
                                                                                        ImageView ivBrightenEraser = rootView.findViewById(R.id.iv_brighten_eraser);
                                                                                        if (ivBrightenEraser != null) {
                                                                                            id = "ivColor";
                                                                                            ImageView ivColor = rootView.findViewById(R.id.iv_color);
                                                                                            if (ivColor != null) {
                                                                                                id = "ivColorEraser";
                                                                                                ImageView ivColorEraser = rootView.findViewById(R.id.iv_color_eraser);
                                                                                                if (ivColorEraser != null) {
                                                                                                    id = "ivColorPro";
                                                                                                    ImageView ivColorPro = rootView.findViewById(R.id.iv_color_pro);
                                                                                                    if (ivColorPro != null) {
                                                                                                        id = "ivColorProDot";
                                                                                                        ImageView ivColorProDot = rootView.findViewById(R.id.iv_color_pro_dot);
                                                                                                        if (ivColorProDot != null) {
                                                                                                            id = "ivDetail";
                                                                                                            ImageView ivDetail = rootView.findViewById(R.id.iv_detail);
                                                                                                            if (ivDetail != null) {
                                                                                                                id = "ivDetailEraser";
                                                                                                                ImageView ivDetailEraser = rootView.findViewById(R.id.iv_detail_eraser);
                                                                                                                if (ivDetailEraser != null) {
                                                                                                                    id = "ivPaint";
                                                                                                                    ImageView ivPaint = rootView.findViewById(R.id.iv_paint);
                                                                                                                    if (ivPaint != null) {
                                                                                                                        id = "ivPreview";
                                                                                                                        ImageView ivPreview = rootView.findViewById(R.id.iv_preview);
                                                                                                                        if (ivPreview != null) {
                                                                                                                            id = "ivStrength";
                                                                                                                            ImageView ivStrength = rootView.findViewById(R.id.iv_strength);
                                                                                                                            if (ivStrength != null) {
                                                                                                                                id = "ivWhiten";
                                                                                                                                ImageView ivWhiten = rootView.findViewById(R.id.iv_whiten);
                                                                                                                                if (ivWhiten != null) {
                                                                                                                                    id = "ivWhitenEraser";
                                                                                                                                    ImageView ivWhitenEraser = rootView.findViewById(R.id.iv_whiten_eraser);
                                                                                                                                    if (ivWhitenEraser != null) {
                                                                                                                                        id = "ivWhitenPro";
                                                                                                                                        ImageView ivWhitenPro = rootView.findViewById(R.id.iv_whiten_pro);
                                                                                                                                        if (ivWhitenPro != null) {
                                                                                                                                            id = "ivWhitenProDot";
                                                                                                                                            ImageView ivWhitenProDot = rootView.findViewById(R.id.iv_whiten_pro_dot);
                                                                                                                                            if (ivWhitenProDot != null) {
                                                                                                                                                id = "llBrighten";
                                                                                                                                                // LinearLayout lookups follow; the declared type
                                                                                                                                                // means a layout that swaps one of these containers
                                                                                                                                                // for another ViewGroup class fails with
                                                                                                                                                // ClassCastException even though the id exists.
                                                                                                                                                LinearLayout llBrighten = rootView.findViewById(R.id.ll_brighten);
                                                                                                                                                if (llBrighten != null) {
                                                                                                                                                    id = "llColor";
                                                                                                                                                    LinearLayout llColor = rootView.findViewById(R.id.ll_color);
                                                                                                                                                    if (llColor != null) {
                                                                                                                                                        id = "llDetails";
                                                                                                                                                        LinearLayout llDetails = rootView.findViewById(R.id.ll_details);
                                                                                                                                                        if (llDetails != null) {
                                                                                                                                                            id = "llUndoRedo";
                                                                                                                                                            LinearLayout llUndoRedo = rootView.findViewById(R.id.ll_undo_redo);
                                                                                                                                                            if (llUndoRedo != null) {
                                                                                                                                                                id = "llWhiten";
                                                                                                                                                                LinearLayout llWhiten = rootView.findViewById(R.id.ll_whiten);
                                                                                                                                                                if (llWhiten != null) {
                                                                                                                                                                    id = "manualTitle";
                                                                                                                                                                    TextView manualTitle = rootView.findViewById(R.id.manual_title);
                                                                                                                                                                    if (manualTitle != null) {
                                                                                                                                                                        id = "rlBrighten";
                                                                                                                                                                        RelativeLayout rlBrighten = rootView.findViewById(R.id.rl_brighten);
                                                                                                                                                                        if (rlBrighten != null) {
                                                                                                                                                                            id = "rlColor";
                                                                                                                                                                            RelativeLayout rlColor = rootView.findViewById(R.id.rl_color);
                                                                                                                                                                            if (rlColor != null) {
                                                                                                                                                                                id = "rlDetails";
                                                                                                                                                                                RelativeLayout rlDetails = rootView.findViewById(R.id.rl_details);
                                                                                                                                                                                if (rlDetails != null) {
                                                                                                                                                                                    id = "rlWhiten";
                                                                                                                                                                                    RelativeLayout rlWhiten = rootView.findViewById(R.id.rl_whiten);
                                                                                                                                                                                    if (rlWhiten != null) {
                                                                                                                                                                                        id = "sbPaint";
                                                                                                                                                                                        // The BidirectionalSeekBar type must match the class
                                                                                                                                                                                        // declared in the layout under sb_paint, or the
                                                                                                                                                                                        // assignment throws ClassCastException.
                                                                                                                                                                                        BidirectionalSeekBar sbPaint = rootView.findViewById(R.id.sb_paint);
                                                                                                                                                                                        if (sbPaint != null) {
                                                                                                                                                                                            id = "sbStrength";
                                                                                                                                                                                            BidirectionalSeekBar sbStrength = rootView.findViewById(R.id.sb_strength);
                                                                                                                                                                                            if (sbStrength != null) {
                                                                                                                                                                                                id = "spanline";
                                                                                                                                                                                                View spanline = rootView.findViewById(R.id.spanline);
                                                                                                                                                                                                if (spanline != null) {
                                                                                                                                                                                                    id = "textureView";
                                                                                                                                                                                                    // Custom texture view type, looked up by
                                                                                                                                                                                                    // texture_view like any other view; bind only stores
                                                                                                                                                                                                    // the reference.
                                                                                                                                                                                                    EyesManualTextureView textureView = rootView.findViewById(R.id.texture_view);
                                                                                                                                                                                                    if (textureView != null) {
                                                                                                                                                                                                        id = "touchView";
                                                                                                                                                                                                        // This lookup uses R.id.touchView, the camelCase
                                                                                                                                                                                                        // resource name; the reported name happens to match
                                                                                                                                                                                                        // the resource name here, unlike for most other
                                                                                                                                                                                                        // views.
                                                                                                                                                                                                        GLEyesManualTouchView touchView = rootView.findViewById(R.id.touchView);
                                                                                                                                                                                                        if (touchView != null) {
                                                                                                                                                                                                            id = "tvBrighten";
                                                                                                                                                                                                            TextView tvBrighten = rootView.findViewById(R.id.tv_brighten);
                                                                                                                                                                                                            if (tvBrighten != null) {
                                                                                                                                                                                                                id = "tvColor";
                                                                                                                                                                                                                TextView tvColor = rootView.findViewById(R.id.tv_color);
                                                                                                                                                                                                                if (tvColor != null) {
                                                                                                                                                                                                                    id = "tvDetail";
                                                                                                                                                                                                                    TextView tvDetail = rootView.findViewById(R.id.tv_detail);
                                                                                                                                                                                                                    if (tvDetail != null) {
                                                                                                                                                                                                                        id = "tvWhiten";
                                                                                                                                                                                                                        TextView tvWhiten = rootView.findViewById(R.id.tv_whiten);
                                                                                                                                                                                                                        if (tvWhiten != null) {
                                                                                                                                                                                                                            id = "whitenLine";
                                                                                                                                                                                                                            View whitenLine = rootView.findViewById(R.id.whiten_line);
                                                                                                                                                                                                                            // Entering this branch means all 54 child lookups
                                                                                                                                                                                                                            // succeeded.
                                                                                                                                                                                                                            if (whitenLine != null) {
                                                                                                                                                                                                                                // rootView is cast to ConstraintLayout only here,
                                                                                                                                                                                                                                // after every lookup, so a root of another class
                                                                                                                                                                                                                                // that still holds all children fails with
                                                                                                                                                                                                                                // ClassCastException rather than the missing-view
                                                                                                                                                                                                                                // message. Arguments follow the constructor's
                                                                                                                                                                                                                                // parameter order one for one; since most share a
                                                                                                                                                                                                                                // type, ImageView above all, swapping two would
                                                                                                                                                                                                                                // still compile and bind views to the wrong fields.
                                                                                                                                                                                                                                return new ActivityGlEyesManualBinding((ConstraintLayout) rootView, autoTitle, bottomBar, bottomBgBot, bottomBgTop, brightenLine, btnCancel, btnDone, btnOrigins, btnRedo, btnUndo, colorLine, container, detailsLine, editUnlock, editView, guideline1, guideline2, guideline3, guideline4, ivBrighten, ivBrightenEraser, ivColor, ivColorEraser, ivColorPro, ivColorProDot, ivDetail, ivDetailEraser, ivPaint, ivPreview, ivStrength, ivWhiten, ivWhitenEraser, ivWhitenPro, ivWhitenProDot, llBrighten, llColor, llDetails, llUndoRedo, llWhiten, manualTitle, rlBrighten, rlColor, rlDetails, rlWhiten, sbPaint, sbStrength, spanline, textureView, touchView, tvBrighten, tvColor, tvDetail, tvWhiten, whitenLine);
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
                }
            }
        }
        // Reached from whichever null check failed first. The exception is a NullPointerException
        // although nothing null was dereferenced, and its message is the fixed prefix plus the
        // name set just before the failed lookup; for example, with only whiten_line absent it
        // reads Missing required view with ID: whitenLine.
        throw new NullPointerException("Missing required view with ID: ".concat(id));
    }
}
