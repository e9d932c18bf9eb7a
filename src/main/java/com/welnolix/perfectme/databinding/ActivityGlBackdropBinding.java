/*
 * Binds the views of the activity_gl_backdrop layout to typed fields, so callers reach each view
 * without their own lookups. Both inflate overloads inflate the layout and hand the result to
 * bind. bind looks up each of the twenty-six required children by ID in a fixed order and builds
 * the object only once all are found; the first absent one ends the search with a
 * NullPointerException that names it. The resulting object holds only final references, set once
 * in the private constructor, and getRoot returns the view that was passed to bind.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.welnolix.perfectme.backdrop.BackdropTouchView;
import com.welnolix.perfectme.backdrop.PaintPreView;
import com.welnolix.perfectme.backdrop.TitleView;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.ScrollableViewPager;
import com.welnolix.perfectme.view.texture.BackdropTextureView;
import com.weltetec.moledetect.R;

/**
 * Instances come only from bind, since the constructor is private, so every instance has passed
 * the full set of presence checks.
 */
public final class ActivityGlBackdropBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot. It is the very view object passed to bind, cast to
     * RelativeLayout, not a child found by ID.
     */
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    public final ImageView blendBg;
    @NonNull
    public final ImageView blendIcon;
    @NonNull
    public final AppCompatTextView blendTxt;
    /**
     * Typed as ConstraintLayout, and bind casts the found view to this type. A layout that
     * declares another class under this ID therefore fails with ClassCastException rather than
     * with the missing-view error.
     */
    @NonNull
    public final ConstraintLayout bottomBar;
    @NonNull
    public final ImageView bottomBgBot;
    @NonNull
    public final ImageView bottomBgTop;
    @NonNull
    public final RelativeLayout btnBlend;
    @NonNull
    public final ImageView btnCancel;
    @NonNull
    public final ImageView btnDone;
    @NonNull
    public final ImageView btnOrigin;
    @NonNull
    public final ImageView btnRedo;
    @NonNull
    public final ImageView btnUndo;
    @NonNull
    public final RelativeLayout container;
    @NonNull
    public final EditUnlockView editUnlock;
    @NonNull
    public final RelativeLayout editView;
    @NonNull
    public final ImageView ivHelp;
    @NonNull
    public final ImageView ivPreview;
    @NonNull
    public final LinearLayout llEdit;
    @NonNull
    public final PaintPreView paintPreview;
    /**
     * Held as a plain View because bind stores the lookup result without any cast, so any widget
     * class under this ID is accepted.
     */
    @NonNull
    public final View spanline;
    @NonNull
    public final BackdropTextureView textureView;
    @NonNull
    public final TextView titleBackground;
    @NonNull
    public final TextView titleEraser;
    @NonNull
    public final TitleView titleView;
    @NonNull
    public final BackdropTouchView touchView;
    @NonNull
    public final ScrollableViewPager viewPager;

    /**
     * Stores each argument unchanged and does no null checks, because bind has already rejected
     * any missing view before it gets here. Adding a view means adding a field, a parameter here
     * and a matching lookup in bind. The argument order in bind's call must stay aligned with this
     * list: many parameters share the type ImageView, so a swap would still compile and silently
     * bind the wrong view.
     */
    private ActivityGlBackdropBinding(@NonNull RelativeLayout rootView, @NonNull ImageView blendBg,
                                     @NonNull ImageView blendIcon, @NonNull AppCompatTextView blendTxt,
                                     @NonNull ConstraintLayout bottomBar, @NonNull ImageView bottomBgBot,
                                     @NonNull ImageView bottomBgTop, @NonNull RelativeLayout btnBlend,
                                     @NonNull ImageView btnCancel, @NonNull ImageView btnDone,
                                     @NonNull ImageView btnOrigin, @NonNull ImageView btnRedo,
                                     @NonNull ImageView btnUndo, @NonNull RelativeLayout container,
                                     @NonNull EditUnlockView editUnlock, @NonNull RelativeLayout editView,
                                     @NonNull ImageView ivHelp, @NonNull ImageView ivPreview,
                                     @NonNull LinearLayout llEdit, @NonNull PaintPreView paintPreview,
                                     @NonNull View spanline, @NonNull BackdropTextureView textureView,
                                     @NonNull TextView titleBackground, @NonNull TextView titleEraser,
                                     @NonNull TitleView titleView, @NonNull BackdropTouchView touchView,
                                     @NonNull ScrollableViewPager viewPager) {
        this.rootLayout = rootView;
        this.blendBg = blendBg;
        this.blendIcon = blendIcon;
        this.blendTxt = blendTxt;
        this.bottomBar = bottomBar;
        this.bottomBgBot = bottomBgBot;
        this.bottomBgTop = bottomBgTop;
        this.btnBlend = btnBlend;
        this.btnCancel = btnCancel;
        this.btnDone = btnDone;
        this.btnOrigin = btnOrigin;
        this.btnRedo = btnRedo;
        this.btnUndo = btnUndo;
        this.container = container;
        this.editUnlock = editUnlock;
        this.editView = editView;
        this.ivHelp = ivHelp;
        this.ivPreview = ivPreview;
        this.llEdit = llEdit;
        this.paintPreview = paintPreview;
        this.spanline = spanline;
        this.textureView = textureView;
        this.titleBackground = titleBackground;
        this.titleEraser = titleEraser;
        this.titleView = titleView;
        this.touchView = touchView;
        this.viewPager = viewPager;
    }

    /**
     * Satisfies ViewBinding with the narrower RelativeLayout return type, so callers need no cast
     * to use layout-specific methods.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    /**
     * Same as calling the three-argument form with a null parent and no attach, so the inflated
     * root gets no LayoutParams from any parent.
     */
    @NonNull
    public static ActivityGlBackdropBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because parent.addView is called on it
     * directly and a null parent throws NullPointerException.
     */
    @NonNull
    public static ActivityGlBackdropBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build LayoutParams for the root
        // from the parent's type without adding the root yet. Attaching during inflation would
        // make the inflater return the parent instead of the root. The separate addView below
        // keeps bind always receiving the inflated root.
        View root = inflater.inflate(R.layout.activity_gl_backdrop, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Runs after any attach, so if a required view is missing, the exception is thrown with
        // the root already added to parent.
        return bind(root);
    }

    /**
     * Accepts any view whose hierarchy holds all twenty-six IDs, but rootView itself must be a
     * RelativeLayout or the final cast throws ClassCastException. findViewById searches rootView
     * and its descendants and returns the first match it finds, so if the layout repeats an ID,
     * whichever view that search reaches first is the one bound.
     */
    @NonNull
    public static ActivityGlBackdropBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Set just before each break, so it is always assigned when control reaches the throw. The
        // compiler accepts this because, apart from the return, a break is the only way out of the
        // block.
        String missingId;
        // The labeled block acts as a single failure exit. The first absent view breaks out to the
        // throw below and skips all later lookups, while the success path returns from inside and
        // never reaches the throw.
        missingId: {
            // Lookups run in this fixed order. If blend_bg and btn_done were both absent, only
            // blendBg would be reported, since the break happens at the first miss.
            id = R.id.blend_bg;
            ImageView blendBg = (ImageView) rootView.findViewById(id);
            if (blendBg == null) {
                // The message uses the Java field name, not the resource name. A missing blend_bg
                // therefore reads as "Missing required view with ID: blendBg".
                missingId = "blendBg";
                break missingId;
            }

            id = R.id.blend_icon;
            ImageView blendIcon = (ImageView) rootView.findViewById(id);
            if (blendIcon == null) {
                missingId = "blendIcon";
                break missingId;
            }

            id = R.id.blend_txt;
            // A cast of null succeeds, so a missing view still reaches the null test. A view of
            // the wrong class, for example a plain TextView under blend_txt, throws
            // ClassCastException here before that test.
            AppCompatTextView blendTxt = (AppCompatTextView) rootView.findViewById(id);
            if (blendTxt == null) {
                missingId = "blendTxt";
                break missingId;
            }

            id = R.id.bottomBar;
            ConstraintLayout bottomBar = (ConstraintLayout) rootView.findViewById(id);
            if (bottomBar == null) {
                missingId = "bottomBar";
                break missingId;
            }

            id = R.id.bottomBgBot;
            ImageView bottomBgBot = (ImageView) rootView.findViewById(id);
            if (bottomBgBot == null) {
                missingId = "bottomBgBot";
                break missingId;
            }

            id = R.id.bottomBgTop;
            ImageView bottomBgTop = (ImageView) rootView.findViewById(id);
            if (bottomBgTop == null) {
                missingId = "bottomBgTop";
                break missingId;
            }

            id = R.id.btn_blend;
            RelativeLayout btnBlend = (RelativeLayout) rootView.findViewById(id);
            if (btnBlend == null) {
                missingId = "btnBlend";
                break missingId;
            }

            id = R.id.btn_cancel;
            ImageView btnCancel = (ImageView) rootView.findViewById(id);
            if (btnCancel == null) {
                missingId = "btnCancel";
                break missingId;
            }

            id = R.id.btn_done;
            ImageView btnDone = (ImageView) rootView.findViewById(id);
            if (btnDone == null) {
                missingId = "btnDone";
                break missingId;
            }

            id = R.id.btn_origin;
            ImageView btnOrigin = (ImageView) rootView.findViewById(id);
            if (btnOrigin == null) {
                missingId = "btnOrigin";
                break missingId;
            }

            id = R.id.btn_redo;
            ImageView btnRedo = (ImageView) rootView.findViewById(id);
            if (btnRedo == null) {
                missingId = "btnRedo";
                break missingId;
            }

            id = R.id.btn_undo;
            ImageView btnUndo = (ImageView) rootView.findViewById(id);
            if (btnUndo == null) {
                missingId = "btnUndo";
                break missingId;
            }

            id = R.id.container;
            RelativeLayout container = (RelativeLayout) rootView.findViewById(id);
            if (container == null) {
                missingId = "container";
                break missingId;
            }

            id = R.id.edit_unlock;
            EditUnlockView editUnlock = (EditUnlockView) rootView.findViewById(id);
            if (editUnlock == null) {
                missingId = "editUnlock";
                break missingId;
            }

            id = R.id.edit_view;
            RelativeLayout editView = (RelativeLayout) rootView.findViewById(id);
            if (editView == null) {
                missingId = "editView";
                break missingId;
            }

            id = R.id.iv_help;
            ImageView ivHelp = (ImageView) rootView.findViewById(id);
            if (ivHelp == null) {
                missingId = "ivHelp";
                break missingId;
            }

            id = R.id.iv_preview;
            ImageView ivPreview = (ImageView) rootView.findViewById(id);
            if (ivPreview == null) {
                missingId = "ivPreview";
                break missingId;
            }

            id = R.id.ll_edit;
            LinearLayout llEdit = (LinearLayout) rootView.findViewById(id);
            if (llEdit == null) {
                missingId = "llEdit";
                break missingId;
            }

            id = R.id.paint_preview;
            PaintPreView paintPreview = (PaintPreView) rootView.findViewById(id);
            if (paintPreview == null) {
                missingId = "paintPreview";
                break missingId;
            }

            id = R.id.spanline;
            View spanline = rootView.findViewById(id);
            if (spanline == null) {
                missingId = "spanline";
                break missingId;
            }

            id = R.id.texture_view;
            BackdropTextureView textureView = (BackdropTextureView) rootView.findViewById(id);
            if (textureView == null) {
                missingId = "textureView";
                break missingId;
            }

            id = R.id.title_background;
            TextView titleBackground = (TextView) rootView.findViewById(id);
            if (titleBackground == null) {
                missingId = "titleBackground";
                break missingId;
            }

            id = R.id.title_eraser;
            TextView titleEraser = (TextView) rootView.findViewById(id);
            if (titleEraser == null) {
                missingId = "titleEraser";
                break missingId;
            }

            id = R.id.titleView;
            TitleView titleView = (TitleView) rootView.findViewById(id);
            if (titleView == null) {
                missingId = "titleView";
                break missingId;
            }

            id = R.id.touch_view;
            BackdropTouchView touchView = (BackdropTouchView) rootView.findViewById(id);
            if (touchView == null) {
                missingId = "touchView";
                break missingId;
            }

            id = R.id.viewPager;
            ScrollableViewPager viewPager = (ScrollableViewPager) rootView.findViewById(id);
            if (viewPager == null) {
                missingId = "viewPager";
                break missingId;
            }

            // Reached only when all twenty-six lookups returned non-null. Apart from the per-view
            // casts above, the root cast here is the one remaining place a wrong type can fail.
            return new ActivityGlBackdropBinding((RelativeLayout) rootView, blendBg, blendIcon,
                    blendTxt, bottomBar, bottomBgBot, bottomBgTop, btnBlend, btnCancel, btnDone,
                    btnOrigin, btnRedo, btnUndo, container, editUnlock, editView, ivHelp, ivPreview,
                    llEdit, paintPreview, spanline, textureView, titleBackground, titleEraser,
                    titleView, touchView, viewPager);
        }
        // Reached only through a break, so missingId names the first view, in lookup order, that
        // was absent.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
