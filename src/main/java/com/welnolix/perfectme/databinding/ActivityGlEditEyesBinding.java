/*
 * Binds the views of the activity_gl_edit_eyes layout to typed fields for direct access. Both
 * inflate overloads inflate the layout and pass the root to bind. bind checks thirty IDs in a
 * fixed order and stops at the first missing one with a NullPointerException naming it. One of
 * those IDs, rl_detect_online, is not kept as a plain view: once found, it is handed to
 * ItemFaceDetectOnlineBinding.bind, and the nested binding goes to the constructor alongside the
 * other views. All references are final and set once by the private constructor, and getRoot
 * returns the view that was given to bind.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.colorcapture.ColorCaptureRingPView;
import com.welnolix.perfectme.view.gltouch.GLFaceTouchView;
import com.welnolix.perfectme.view.texture.EyesTextureView;
import com.weltetec.moledetect.R;

/**
 * Only bind can create instances, since the constructor is private, so any instance has passed
 * every presence check in bind.
 */
public final class ActivityGlEditEyesBinding implements ViewBinding {
    /**
     * Exposed through getRoot. It is the view handed to bind, cast to RelativeLayout, not a child
     * found by ID.
     */
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    public final TextView autoTitle;
    @NonNull
    public final ConstraintLayout bottomBar;
    @NonNull
    public final ImageView bottomBgBot;
    @NonNull
    public final ImageView bottomBgTop;
    @NonNull
    public final FrameLayout bottomToolBar;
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
    public final ColorCaptureRingPView colorCaptureRingView;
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
    public final LinearLayout llUndoRedo;
    @NonNull
    public final TextView manualTitle;
    @NonNull
    public final FrameLayout paletteP;
    @NonNull
    public final RecyclerView rvAutoItemMenu;
    @NonNull
    public final RecyclerView rvColorItems;
    /**
     * Shares its type with seekBarColor. Because of this, a swap between the two in the
     * constructor call or in bind's lookups would compile and go unnoticed until run time.
     */
    @NonNull
    public final BidirectionalSeekBar seekBar;
    @NonNull
    public final BidirectionalSeekBar seekBarColor;
    @NonNull
    public final View spanline;
    @NonNull
    public final EyesTextureView textureView;
    @NonNull
    public final GLFaceTouchView touchView;
    /**
     * Typed as ImageView, and bind casts the tv_change_face lookup to ImageView, so the layout
     * must declare an ImageView or a subclass under that ID.
     */
    @NonNull
    public final ImageView tvChangeFace;
    @NonNull
    public final TextView tvMultiFace;
    /**
     * Stored as a plain View with no cast in bind, so any view class under v_mask is accepted.
     */
    @NonNull
    public final View vMask;

    /**
     * Takes the root, the twenty-nine child views and the ItemFaceDetectOnlineBinding that bind
     * built from rl_detect_online, which sits between paletteP and rvAutoItemMenu in the argument
     * list. bind's call must follow this exact order. The two RecyclerViews, the two
     * BidirectionalSeekBars and many ImageViews share types, so a misordered argument would
     * compile and silently bind the wrong view.
     */
    private ActivityGlEditEyesBinding(@NonNull RelativeLayout rootView, @NonNull TextView autoTitle,
                                     @NonNull ConstraintLayout bottomBar, @NonNull ImageView bottomBgBot,
                                     @NonNull ImageView bottomBgTop, @NonNull FrameLayout bottomToolBar,
                                     @NonNull ImageView btnCancel, @NonNull ImageView btnDone,
                                     @NonNull ImageView btnOrigin, @NonNull ImageView btnRedo,
                                     @NonNull ImageView btnUndo, @NonNull ColorCaptureRingPView colorCaptureRingView,
                                     @NonNull RelativeLayout container, @NonNull EditUnlockView editUnlock,
                                     @NonNull RelativeLayout editView, @NonNull ImageView ivHelp,
                                     @NonNull ImageView ivPreview, @NonNull LinearLayout llUndoRedo,
                                     @NonNull TextView manualTitle, @NonNull FrameLayout paletteP,
                                     @NonNull ItemFaceDetectOnlineBinding rlDetectOnline,
                                     @NonNull RecyclerView rvAutoItemMenu, @NonNull RecyclerView rvColorItems,
                                     @NonNull BidirectionalSeekBar seekBar, @NonNull BidirectionalSeekBar seekBarColor,
                                     @NonNull View spanline, @NonNull EyesTextureView textureView,
                                     @NonNull GLFaceTouchView touchView, @NonNull ImageView tvChangeFace,
                                     @NonNull TextView tvMultiFace, @NonNull View vMask) {
        this.rootLayout = rootView;
        this.autoTitle = autoTitle;
        this.bottomBar = bottomBar;
        this.bottomBgBot = bottomBgBot;
        this.bottomBgTop = bottomBgTop;
        this.bottomToolBar = bottomToolBar;
        this.btnCancel = btnCancel;
        this.btnDone = btnDone;
        this.btnOrigin = btnOrigin;
        this.btnRedo = btnRedo;
        this.btnUndo = btnUndo;
        this.colorCaptureRingView = colorCaptureRingView;
        this.container = container;
        this.editUnlock = editUnlock;
        this.editView = editView;
        this.ivHelp = ivHelp;
        this.ivPreview = ivPreview;
        this.llUndoRedo = llUndoRedo;
        this.manualTitle = manualTitle;
        this.paletteP = paletteP;
        this.rvAutoItemMenu = rvAutoItemMenu;
        this.rvColorItems = rvColorItems;
        this.seekBar = seekBar;
        this.seekBarColor = seekBarColor;
        this.spanline = spanline;
        this.textureView = textureView;
        this.touchView = touchView;
        this.tvChangeFace = tvChangeFace;
        this.tvMultiFace = tvMultiFace;
        this.vMask = vMask;
    }

    /**
     * Returns the root as a RelativeLayout, narrower than ViewBinding's View, so no cast is needed
     * for RelativeLayout methods.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    /**
     * Delegates with a null parent and no attach; the inflated root then carries no parent-derived
     * LayoutParams.
     */
    @NonNull
    public static ActivityGlEditEyesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false; otherwise the addView call below
     * dereferences it and throws NullPointerException.
     */
    @NonNull
    public static ActivityGlEditEyesBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent with attachToRoot false gives the root LayoutParams suited to
        // that parent while keeping the root as the returned view. With attachToRoot true the
        // inflater would return parent instead, and bind would be handed the wrong view.
        View root = inflater.inflate(R.layout.activity_gl_edit_eyes, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Called after any attach, so a failed presence check leaves the root already added to
        // parent.
        return bind(root);
    }

    /**
     * rootView must itself be a RelativeLayout, or the cast in the final constructor call throws
     * ClassCastException after every lookup has passed. Each lookup goes through
     * rootView.findViewById, which searches rootView and its descendants and returns the first
     * match it finds.
     */
    @NonNull
    public static ActivityGlEditEyesBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Assigned right before every break, which is the only path to the throw, so the throw
        // always has a name to report.
        String missingId;
        // The block's only normal exit is the return at its end. Any missing view breaks out
        // early, skips every later lookup and lands on the throw.
        missingId: {
            // Lookups follow this fixed order. If auto_title and v_mask were both absent, the
            // message would name only autoTitle, because the first break ends the search.
            id = R.id.auto_title;
            TextView autoTitle = (TextView) rootView.findViewById(id);
            if (autoTitle == null) {
                // The reported name is the Java field name, so a missing auto_title yields
                // "Missing required view with ID: autoTitle".
                missingId = "autoTitle";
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

            id = R.id.bottom_tool_bar;
            FrameLayout bottomToolBar = (FrameLayout) rootView.findViewById(id);
            if (bottomToolBar == null) {
                missingId = "bottomToolBar";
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

            id = R.id.color_capture_ring_view;
            // Casting a null result is allowed, so absence still reaches the null test. A view of
            // another class under color_capture_ring_view throws ClassCastException here first.
            ColorCaptureRingPView colorCaptureRingView = (ColorCaptureRingPView) rootView.findViewById(id);
            if (colorCaptureRingView == null) {
                missingId = "colorCaptureRingView";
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

            id = R.id.ll_undo_redo;
            LinearLayout llUndoRedo = (LinearLayout) rootView.findViewById(id);
            if (llUndoRedo == null) {
                missingId = "llUndoRedo";
                break missingId;
            }

            id = R.id.manual_title;
            TextView manualTitle = (TextView) rootView.findViewById(id);
            if (manualTitle == null) {
                missingId = "manualTitle";
                break missingId;
            }

            id = R.id.palette_p;
            FrameLayout paletteP = (FrameLayout) rootView.findViewById(id);
            if (paletteP == null) {
                missingId = "paletteP";
                break missingId;
            }

            id = R.id.rl_detect_online;
            // Looked up as a plain View and checked for presence like the other views, so a
            // missing rl_detect_online is reported as rlDetectOnline before any nested binding is
            // attempted.
            View rlDetectOnline = rootView.findViewById(id);
            if (rlDetectOnline == null) {
                missingId = "rlDetectOnline";
                break missingId;
            }
            // Runs before the remaining lookups. Any exception ItemFaceDetectOnlineBinding.bind
            // throws therefore surfaces before rv_auto_item_menu and the later IDs are checked.
            ItemFaceDetectOnlineBinding binding_rlDetectOnline = ItemFaceDetectOnlineBinding.bind(rlDetectOnline);

            id = R.id.rv_auto_item_menu;
            RecyclerView rvAutoItemMenu = (RecyclerView) rootView.findViewById(id);
            if (rvAutoItemMenu == null) {
                missingId = "rvAutoItemMenu";
                break missingId;
            }

            id = R.id.rv_color_items;
            RecyclerView rvColorItems = (RecyclerView) rootView.findViewById(id);
            if (rvColorItems == null) {
                missingId = "rvColorItems";
                break missingId;
            }

            // seekBar and seekBarColor are separate IDs with the same type. Each result is stored
            // in its own local, and the constructor call must keep them in this order.
            id = R.id.seekBar;
            BidirectionalSeekBar seekBar = (BidirectionalSeekBar) rootView.findViewById(id);
            if (seekBar == null) {
                missingId = "seekBar";
                break missingId;
            }

            id = R.id.seekBarColor;
            BidirectionalSeekBar seekBarColor = (BidirectionalSeekBar) rootView.findViewById(id);
            if (seekBarColor == null) {
                missingId = "seekBarColor";
                break missingId;
            }

            id = R.id.spanline;
            View spanline = rootView.findViewById(id);
            if (spanline == null) {
                missingId = "spanline";
                break missingId;
            }

            id = R.id.texture_view;
            EyesTextureView textureView = (EyesTextureView) rootView.findViewById(id);
            if (textureView == null) {
                missingId = "textureView";
                break missingId;
            }

            id = R.id.touch_view;
            GLFaceTouchView touchView = (GLFaceTouchView) rootView.findViewById(id);
            if (touchView == null) {
                missingId = "touchView";
                break missingId;
            }

            id = R.id.tv_change_face;
            ImageView tvChangeFace = (ImageView) rootView.findViewById(id);
            if (tvChangeFace == null) {
                missingId = "tvChangeFace";
                break missingId;
            }

            id = R.id.tv_multi_face;
            TextView tvMultiFace = (TextView) rootView.findViewById(id);
            if (tvMultiFace == null) {
                missingId = "tvMultiFace";
                break missingId;
            }

            id = R.id.v_mask;
            // No cast is applied, so the only requirement for v_mask is that some view with that
            // ID exists.
            View vMask = rootView.findViewById(id);
            if (vMask == null) {
                missingId = "vMask";
                break missingId;
            }

            // Reached only when all thirty lookups succeeded and the nested binding was built. The
            // root cast here is the last check.
            return new ActivityGlEditEyesBinding((RelativeLayout) rootView, autoTitle, bottomBar,
                    bottomBgBot, bottomBgTop, bottomToolBar, btnCancel, btnDone, btnOrigin, btnRedo,
                    btnUndo, colorCaptureRingView, container, editUnlock, editView, ivHelp,
                    ivPreview, llUndoRedo, manualTitle, paletteP, binding_rlDetectOnline,
                    rvAutoItemMenu, rvColorItems, seekBar, seekBarColor, spanline, textureView,
                    touchView, tvChangeFace, tvMultiFace, vMask);
        }
        // Only a break reaches this line, so missingId holds the field name of the first absent
        // view in lookup order.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
