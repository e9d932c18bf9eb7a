/*
 * Holds typed references to the views of the activity_gl_even_manual layout, so callers can reach
 * them without their own lookups. An instance comes only from bind, which searches a root view for
 * twenty-seven required children by ID and hands them to the private constructor. The two inflate
 * overloads first inflate the layout and then go through bind. Every public field is final and set
 * once, so a binding never changes which views it points to. If any lookup returns null, no
 * binding is created and bind throws, naming the first absent view.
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

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.gltouch.GLBaseEraseTouchView;
import com.welnolix.perfectme.view.texture.EvenTextureView;
import com.weltetec.moledetect.R;

/**
 * Implements ViewBinding so that generic code can get the root through getRoot without knowing the
 * concrete child views.
 */
public final class ActivityGlEvenManualBinding implements ViewBinding {
    /**
     * The layout's top-level view is kept private and exposed only through getRoot. bind casts the
     * passed view to ConstraintLayout, so a layout whose root has another type fails there with a
     * ClassCastException.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout bottomBar;

    @NonNull
    public final ImageView bottomBgBot;

    @NonNull
    public final ImageView bottomBgTop;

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
    public final ImageView eraserIconLeft;

    @NonNull
    public final ImageView iconLeft;

    @NonNull
    public final ImageView ivEraser;

    @NonNull
    public final ImageView ivHelp;

    @NonNull
    public final ImageView ivPaint;

    @NonNull
    public final RelativeLayout llEraser;

    @NonNull
    public final RelativeLayout llPaint;

    @NonNull
    public final LinearLayout llUndoRedo;

    @NonNull
    public final BidirectionalSeekBar radiusBar;

    /**
     * A ConstraintLayout Group has no children of its own. Changing its visibility is applied to
     * the views it references, so this field controls several views at once rather than a
     * container.
     */
    @NonNull
    public final Group rlStrength;

    @NonNull
    public final View spanline;

    @NonNull
    public final BidirectionalSeekBar strengthBar;

    @NonNull
    public final EvenTextureView textureView;

    @NonNull
    public final TextView title;

    @NonNull
    public final GLBaseEraseTouchView touchView;

    @NonNull
    public final View verticalSpanline;

    /**
     * Private, so bind is the only way to build an instance. It just stores each reference and
     * relies on bind to have null-checked every argument beforehand.
     */
    private ActivityGlEvenManualBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout bottomBar, @NonNull ImageView bottomBgBot,
            @NonNull ImageView bottomBgTop, @NonNull ImageView btnCancel,
            @NonNull ImageView btnDone, @NonNull ImageView btnOrigin, @NonNull ImageView btnRedo,
            @NonNull ImageView btnUndo, @NonNull RelativeLayout container,
            @NonNull EditUnlockView editUnlock, @NonNull RelativeLayout editView,
            @NonNull ImageView eraserIconLeft, @NonNull ImageView iconLeft,
            @NonNull ImageView ivEraser, @NonNull ImageView ivHelp, @NonNull ImageView ivPaint,
            @NonNull RelativeLayout llEraser, @NonNull RelativeLayout llPaint,
            @NonNull LinearLayout llUndoRedo, @NonNull BidirectionalSeekBar radiusBar,
            @NonNull Group rlStrength, @NonNull View spanline,
            @NonNull BidirectionalSeekBar strengthBar, @NonNull EvenTextureView textureView,
            @NonNull TextView title, @NonNull GLBaseEraseTouchView touchView,
            @NonNull View verticalSpanline) {
        // Plain reference assignments: the fields alias the live views in the hierarchy, so
        // changes made through them appear on screen.
        this.rootView = rootView;
        this.bottomBar = bottomBar;
        this.bottomBgBot = bottomBgBot;
        this.bottomBgTop = bottomBgTop;
        this.btnCancel = btnCancel;
        this.btnDone = btnDone;
        this.btnOrigin = btnOrigin;
        this.btnRedo = btnRedo;
        this.btnUndo = btnUndo;
        this.container = container;
        this.editUnlock = editUnlock;
        this.editView = editView;
        this.eraserIconLeft = eraserIconLeft;
        this.iconLeft = iconLeft;
        this.ivEraser = ivEraser;
        this.ivHelp = ivHelp;
        this.ivPaint = ivPaint;
        this.llEraser = llEraser;
        this.llPaint = llPaint;
        this.llUndoRedo = llUndoRedo;
        this.radiusBar = radiusBar;
        this.rlStrength = rlStrength;
        this.spanline = spanline;
        this.strengthBar = strengthBar;
        this.textureView = textureView;
        this.title = title;
        this.touchView = touchView;
        this.verticalSpanline = verticalSpanline;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the same ConstraintLayout that bind received. When the binding was made with
        // attachToParent false, this is the view the caller still has to attach.
        return rootView;
    }

    @NonNull
    public static ActivityGlEvenManualBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and false, the root's layout_ attributes get no parent to produce
        // layout parameters from, and the root stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityGlEvenManualBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false, even when attachToParent is true, so the call
        // returns the layout's own root and not the parent. A non-null parent still supplies
        // layout parameters for the root.
        View root = inflater.inflate(R.layout.activity_gl_even_manual, parent, false);
        // Attaching is done by hand here instead. parent must be non-null whenever attachToParent
        // is true, because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind searches only the inflated root's subtree, so the parent's other children cannot
        // satisfy or disturb any lookup.
        return bind(root);
    }

    /**
     * Accepts any already inflated view, not only one from inflate. The view must be a
     * ConstraintLayout whose subtree holds every required ID.
     */
    @NonNull
    public static ActivityGlEvenManualBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the name of the first missing one is reported.
        String missingName;
        // The labeled block lets each failed lookup jump straight to the throw below with a single
        // break. The success path returns from inside the block and never reaches the throw.
        missingId: {
            // missingName is set before each lookup rather than after a failure, so when a break
            // fires it already holds the name of the view just searched for.
            missingName = "bottomBar";
            // findViewById checks rootView itself and all its descendants, so a required view may
            // sit at any depth of the layout.
            ConstraintLayout bottomBar = rootView.findViewById(R.id.bottom_bar);
            if (bottomBar == null) {
                break missingId;
            }

            missingName = "bottomBgBot";
            ImageView bottomBgBot = rootView.findViewById(R.id.bottom_bg_bot);
            if (bottomBgBot == null) {
                break missingId;
            }

            missingName = "bottomBgTop";
            ImageView bottomBgTop = rootView.findViewById(R.id.bottom_bg_top);
            if (bottomBgTop == null) {
                break missingId;
            }

            missingName = "btnCancel";
            ImageView btnCancel = rootView.findViewById(R.id.btn_cancel);
            if (btnCancel == null) {
                break missingId;
            }

            missingName = "btnDone";
            ImageView btnDone = rootView.findViewById(R.id.btn_done);
            if (btnDone == null) {
                break missingId;
            }

            missingName = "btnOrigin";
            ImageView btnOrigin = rootView.findViewById(R.id.btn_origin);
            if (btnOrigin == null) {
                break missingId;
            }

            missingName = "btnRedo";
            ImageView btnRedo = rootView.findViewById(R.id.btn_redo);
            if (btnRedo == null) {
                break missingId;
            }

            missingName = "btnUndo";
            ImageView btnUndo = rootView.findViewById(R.id.btn_undo);
            if (btnUndo == null) {
                break missingId;
            }

            missingName = "container";
            RelativeLayout container = rootView.findViewById(R.id.container);
            if (container == null) {
                break missingId;
            }

            missingName = "editUnlock";
            EditUnlockView editUnlock = rootView.findViewById(R.id.edit_unlock);
            if (editUnlock == null) {
                break missingId;
            }

            missingName = "editView";
            RelativeLayout editView = rootView.findViewById(R.id.edit_view);
            if (editView == null) {
                break missingId;
            }

            missingName = "eraserIconLeft";
            ImageView eraserIconLeft = rootView.findViewById(R.id.eraser_icon_left);
            if (eraserIconLeft == null) {
                break missingId;
            }

            missingName = "iconLeft";
            ImageView iconLeft = rootView.findViewById(R.id.icon_left);
            if (iconLeft == null) {
                break missingId;
            }

            missingName = "ivEraser";
            ImageView ivEraser = rootView.findViewById(R.id.iv_eraser);
            if (ivEraser == null) {
                break missingId;
            }

            missingName = "ivHelp";
            ImageView ivHelp = rootView.findViewById(R.id.iv_help);
            if (ivHelp == null) {
                break missingId;
            }

            missingName = "ivPaint";
            ImageView ivPaint = rootView.findViewById(R.id.iv_paint);
            if (ivPaint == null) {
                break missingId;
            }

            missingName = "llEraser";
            RelativeLayout llEraser = rootView.findViewById(R.id.ll_eraser);
            if (llEraser == null) {
                break missingId;
            }

            missingName = "llPaint";
            RelativeLayout llPaint = rootView.findViewById(R.id.ll_paint);
            if (llPaint == null) {
                break missingId;
            }

            missingName = "llUndoRedo";
            LinearLayout llUndoRedo = rootView.findViewById(R.id.ll_undo_redo);
            if (llUndoRedo == null) {
                break missingId;
            }

            missingName = "radiusBar";
            // radiusBar and strengthBar share the type BidirectionalSeekBar, so only their IDs
            // tell them apart. Swapping the two IDs in the layout would still bind without any
            // error.
            BidirectionalSeekBar radiusBar = rootView.findViewById(R.id.radius_bar);
            if (radiusBar == null) {
                break missingId;
            }

            missingName = "rlStrength";
            // Although a Group draws nothing, it is a View in the hierarchy, so the same lookup
            // and null check apply to it.
            Group rlStrength = rootView.findViewById(R.id.rl_strength);
            if (rlStrength == null) {
                break missingId;
            }

            missingName = "spanline";
            View spanline = rootView.findViewById(R.id.spanline);
            if (spanline == null) {
                break missingId;
            }

            missingName = "strengthBar";
            BidirectionalSeekBar strengthBar = rootView.findViewById(R.id.strength_bar);
            if (strengthBar == null) {
                break missingId;
            }

            missingName = "textureView";
            EvenTextureView textureView = rootView.findViewById(R.id.texture_view);
            if (textureView == null) {
                break missingId;
            }

            missingName = "title";
            TextView title = rootView.findViewById(R.id.title);
            if (title == null) {
                break missingId;
            }

            missingName = "touchView";
            GLBaseEraseTouchView touchView = rootView.findViewById(R.id.touch_view);
            if (touchView == null) {
                break missingId;
            }

            missingName = "verticalSpanline";
            View verticalSpanline = rootView.findViewById(R.id.vertical_spanline);
            if (verticalSpanline == null) {
                break missingId;
            }

            // Reached only when all twenty-seven lookups returned non-null, which is what makes
            // the @NonNull annotations on the fields hold. The cast of rootView happens here,
            // after every lookup has succeeded.
            return new ActivityGlEvenManualBinding((ConstraintLayout) rootView, bottomBar,
                    bottomBgBot, bottomBgTop, btnCancel, btnDone, btnOrigin, btnRedo, btnUndo,
                    container, editUnlock, editView, eraserIconLeft, iconLeft, ivEraser, ivHelp,
                    ivPaint, llEraser, llPaint, llUndoRedo, radiusBar, rlStrength, spanline,
                    strengthBar, textureView, title, touchView, verticalSpanline);
        }
        // Example: if every view before touchView is found but R.id.touch_view is not, missingName
        // is "touchView" and the message reads "Missing required view with ID: touchView". The
        // message carries the field name, not the resource name touch_view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
