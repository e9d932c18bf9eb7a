/*
 * Binds the views of the activity_gl_slim layout to typed, final fields, so callers reach each
 * widget without doing their own id lookups. Either inflate overload inflates the layout and hands
 * the root to bind. bind looks up every required id beneath that root and stops at the first one
 * that is absent. Only when all lookups succeed does it call the private constructor with the
 * found views. A missing id ends in a NullPointerException naming that resource, so a returned
 * binding has every field non-null, and the fields never change after construction.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.CircleView;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.FuncStateTagView;
import com.welnolix.perfectme.view.InvisibleTextView;
import com.welnolix.perfectme.view.MenuView;
import com.welnolix.perfectme.view.UnderlineView;
import com.welnolix.perfectme.view.gltouch.GLOperateView;
import com.welnolix.perfectme.view.texture.SlimTextureView;

/**
 * Holds one reference per required view plus the root. Instances come only from bind, so a binding
 * always belongs to a hierarchy that passed every lookup.
 */
public final class ActivityGlSlimBinding implements ViewBinding {
    /**
     * Root of the inflated hierarchy. It is kept private, exposed through getRoot, and filled by
     * bind's cast of the passed view to RelativeLayout.
     */
    private final RelativeLayout rootView;

    /**
     * Each public field is final and set once by the constructor to a view that bind already
     * found. Readers can use these fields without null checks for the binding's lifetime.
     */
    public final TextView titleText;

    public final InvisibleTextView hiddenText;

    public final ConstraintLayout topBar;

    public final ImageView backButton;

    public final ImageView confirmButton;

    public final ImageView undoButton;

    public final ImageView redoButton;

    public final ImageView compareButton;

    public final ImageView zoomInButton;

    public final ImageView zoomOutButton;

    public final ImageView resetButton;

    public final ConstraintLayout bottomBar;

    public final ConstraintLayout toolContainer;

    public final RelativeLayout previewLayout;

    public final CircleView brushCircle;

    public final EditUnlockView unlockView;

    public final RelativeLayout canvasLayout;

    public final View dividerView;

    public final BidirectionalSeekBar intensitySeekBar;

    public final FuncStateTagView stateTagView;

    public final ImageView helpIcon;

    public final ImageView slimIcon;

    public final ImageView waistIcon;

    public final ImageView hipIcon;

    public final ImageView shoulderIcon;

    public final LinearLayout slimTab;

    public final LinearLayout bodyTab;

    public final LinearLayout faceTab;

    public final LinearLayout legTab;

    public final LinearLayout armTab;

    public final View bottomDivider;

    public final LinearLayout sizeTab;

    public final LinearLayout shapeTab;

    public final LinearLayout optionsTab;

    public final MenuView menuView;

    public final LinearLayout menuContainer;

    public final RecyclerView itemList;

    public final BidirectionalSeekBar strengthSeekBar;

    public final View overlayView;

    /**
     * Refers to the stub itself. Once the stub is inflated it is removed from its parent and
     * replaced, so this field then points at a detached stub rather than at the inflated content.
     */
    public final ViewStub stubView;

    public final ImageView undoIcon;

    public final ImageView redoIcon;

    public final View separatorView;

    public final TextView saveText;

    public final SlimTextureView textureView;

    public final GLOperateView operateView;

    public final TextView cancelText;

    public final UnderlineView underlineView;

    public final TextView applyText;

    /**
     * Private, so bind is the only way in, which guarantees the non-null checks ran first.
     * Parameters are positional and many share a type, such as the seven ImageView buttons from
     * backButton to resetButton or the run of LinearLayout tabs. Reordering either this list or
     * the call in bind would still compile, yet wire views to the wrong fields.
     */
    private ActivityGlSlimBinding(RelativeLayout rootView, TextView titleText,
            InvisibleTextView hiddenText, ConstraintLayout topBar, ImageView backButton,
            ImageView confirmButton, ImageView undoButton, ImageView redoButton,
            ImageView compareButton, ImageView zoomInButton, ImageView zoomOutButton,
            ImageView resetButton, ConstraintLayout bottomBar, ConstraintLayout toolContainer,
            RelativeLayout previewLayout, CircleView brushCircle, EditUnlockView unlockView,
            RelativeLayout canvasLayout, View dividerView, BidirectionalSeekBar intensitySeekBar,
            FuncStateTagView stateTagView, ImageView helpIcon, ImageView slimIcon,
            ImageView waistIcon, ImageView hipIcon, ImageView shoulderIcon, LinearLayout slimTab,
            LinearLayout bodyTab, LinearLayout faceTab, LinearLayout legTab, LinearLayout armTab,
            View bottomDivider, LinearLayout sizeTab, LinearLayout shapeTab,
            LinearLayout optionsTab, MenuView menuView, LinearLayout menuContainer,
            RecyclerView itemList, BidirectionalSeekBar strengthSeekBar, View overlayView,
            ViewStub stubView, ImageView undoIcon, ImageView redoIcon, View separatorView,
            TextView saveText, SlimTextureView textureView, GLOperateView operateView,
            TextView cancelText, UnderlineView underlineView, TextView applyText) {
        // Straight copies with no validation, because bind has done all checking before reaching
        // here.
        this.rootView = rootView;
        this.titleText = titleText;
        this.hiddenText = hiddenText;
        this.topBar = topBar;
        this.backButton = backButton;
        this.confirmButton = confirmButton;
        this.undoButton = undoButton;
        this.redoButton = redoButton;
        this.compareButton = compareButton;
        this.zoomInButton = zoomInButton;
        this.zoomOutButton = zoomOutButton;
        this.resetButton = resetButton;
        this.bottomBar = bottomBar;
        this.toolContainer = toolContainer;
        this.previewLayout = previewLayout;
        this.brushCircle = brushCircle;
        this.unlockView = unlockView;
        this.canvasLayout = canvasLayout;
        this.dividerView = dividerView;
        this.intensitySeekBar = intensitySeekBar;
        this.stateTagView = stateTagView;
        this.helpIcon = helpIcon;
        this.slimIcon = slimIcon;
        this.waistIcon = waistIcon;
        this.hipIcon = hipIcon;
        this.shoulderIcon = shoulderIcon;
        this.slimTab = slimTab;
        this.bodyTab = bodyTab;
        this.faceTab = faceTab;
        this.legTab = legTab;
        this.armTab = armTab;
        this.bottomDivider = bottomDivider;
        this.sizeTab = sizeTab;
        this.shapeTab = shapeTab;
        this.optionsTab = optionsTab;
        this.menuView = menuView;
        this.menuContainer = menuContainer;
        this.itemList = itemList;
        this.strengthSeekBar = strengthSeekBar;
        this.overlayView = overlayView;
        this.stubView = stubView;
        this.undoIcon = undoIcon;
        this.redoIcon = redoIcon;
        this.separatorView = separatorView;
        this.saveText = saveText;
        this.textureView = textureView;
        this.operateView = operateView;
        this.cancelText = cancelText;
        this.underlineView = underlineView;
        this.applyText = applyText;
    }

    /**
     * Fulfils the ViewBinding contract. The return type is narrowed to RelativeLayout because bind
     * cast the root to that type.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGlSlimBinding inflate(@NonNull LayoutInflater inflater) {
        // Null parent with no attach: the root is created without a parent, so its layout_
        // attributes are not turned into LayoutParams until something adds it, for example
        // setContentView(binding.getRoot()).
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because it is used directly for
     * addView. When false, a parent may still be given so the root receives LayoutParams matching
     * that parent's type.
     */
    @NonNull
    public static ActivityGlSlimBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false. Passing true would make inflate return the
        // parent instead of the layout root, and bind would then search and cast the wrong view,
        // so attaching is done by hand below.
        View root = inflater.inflate(R.layout.activity_gl_slim, parent, false);
        if (attachToParent) {
            // Adds the root as the parent's last child, keeping the parent-derived LayoutParams
            // that inflate already set.
            parent.addView(root);
        }
        // Binding happens after attaching, so a lookup failure throws with the root already added
        // to the parent.
        return bind(root);
    }

    /**
     * Works on any already-inflated view of this layout, for example one inflated elsewhere or a
     * fragment's view. Each findChildViewById call is generic, so the found view is cast to the
     * local variable's type on assignment. A view with the right id but a different class throws
     * ClassCastException rather than being reported as missing.
     */
    @NonNull
    public static ActivityGlSlimBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // The labeled block lets any failed lookup jump straight past the constructor call to the
        // throw below, with id still holding the id that failed. Lookups stop at the first absent
        // view, so only one missing id is reported even if several are gone.
        missingId: {
            // Example: if titleText is found but hiddenText is not, id is R.id.hiddenText when the
            // break runs, and the message names hiddenText. The order of lookups only decides
            // which missing view is reported first; it does not affect a successful bind.
            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.hiddenText;
            InvisibleTextView hiddenText = ViewBindings.findChildViewById(rootView, id);
            if (hiddenText == null) {
                break missingId;
            }

            id = R.id.topBar;
            ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);
            if (topBar == null) {
                break missingId;
            }

            id = R.id.back_button;
            ImageView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.confirm_button;
            ImageView confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.undo_button;
            ImageView undoButton = ViewBindings.findChildViewById(rootView, id);
            if (undoButton == null) {
                break missingId;
            }

            id = R.id.redo_button;
            ImageView redoButton = ViewBindings.findChildViewById(rootView, id);
            if (redoButton == null) {
                break missingId;
            }

            id = R.id.compare_button;
            ImageView compareButton = ViewBindings.findChildViewById(rootView, id);
            if (compareButton == null) {
                break missingId;
            }

            id = R.id.zoom_in_button;
            ImageView zoomInButton = ViewBindings.findChildViewById(rootView, id);
            if (zoomInButton == null) {
                break missingId;
            }

            id = R.id.zoom_out_button;
            ImageView zoomOutButton = ViewBindings.findChildViewById(rootView, id);
            if (zoomOutButton == null) {
                break missingId;
            }

            id = R.id.reset_button;
            ImageView resetButton = ViewBindings.findChildViewById(rootView, id);
            if (resetButton == null) {
                break missingId;
            }

            id = R.id.bottomBar;
            ConstraintLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
            if (bottomBar == null) {
                break missingId;
            }

            id = R.id.tool_container;
            ConstraintLayout toolContainer = ViewBindings.findChildViewById(rootView, id);
            if (toolContainer == null) {
                break missingId;
            }

            id = R.id.previewLayout;
            RelativeLayout previewLayout = ViewBindings.findChildViewById(rootView, id);
            if (previewLayout == null) {
                break missingId;
            }

            id = R.id.brushCircle;
            CircleView brushCircle = ViewBindings.findChildViewById(rootView, id);
            if (brushCircle == null) {
                break missingId;
            }

            id = R.id.unlockView;
            EditUnlockView unlockView = ViewBindings.findChildViewById(rootView, id);
            if (unlockView == null) {
                break missingId;
            }

            id = R.id.canvasLayout;
            RelativeLayout canvasLayout = ViewBindings.findChildViewById(rootView, id);
            if (canvasLayout == null) {
                break missingId;
            }

            id = R.id.dividerView;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            id = R.id.intensitySeekBar;
            BidirectionalSeekBar intensitySeekBar = ViewBindings.findChildViewById(rootView, id);
            if (intensitySeekBar == null) {
                break missingId;
            }

            id = R.id.state_tag_view;
            FuncStateTagView stateTagView = ViewBindings.findChildViewById(rootView, id);
            if (stateTagView == null) {
                break missingId;
            }

            id = R.id.help_icon;
            ImageView helpIcon = ViewBindings.findChildViewById(rootView, id);
            if (helpIcon == null) {
                break missingId;
            }

            id = R.id.slim_icon;
            ImageView slimIcon = ViewBindings.findChildViewById(rootView, id);
            if (slimIcon == null) {
                break missingId;
            }

            id = R.id.waist_icon;
            ImageView waistIcon = ViewBindings.findChildViewById(rootView, id);
            if (waistIcon == null) {
                break missingId;
            }

            id = R.id.hip_icon;
            ImageView hipIcon = ViewBindings.findChildViewById(rootView, id);
            if (hipIcon == null) {
                break missingId;
            }

            id = R.id.shoulder_icon;
            ImageView shoulderIcon = ViewBindings.findChildViewById(rootView, id);
            if (shoulderIcon == null) {
                break missingId;
            }

            id = R.id.slim_tab;
            LinearLayout slimTab = ViewBindings.findChildViewById(rootView, id);
            if (slimTab == null) {
                break missingId;
            }

            id = R.id.body_tab;
            LinearLayout bodyTab = ViewBindings.findChildViewById(rootView, id);
            if (bodyTab == null) {
                break missingId;
            }

            id = R.id.face_tab;
            LinearLayout faceTab = ViewBindings.findChildViewById(rootView, id);
            if (faceTab == null) {
                break missingId;
            }

            id = R.id.leg_tab;
            LinearLayout legTab = ViewBindings.findChildViewById(rootView, id);
            if (legTab == null) {
                break missingId;
            }

            id = R.id.arm_tab;
            LinearLayout armTab = ViewBindings.findChildViewById(rootView, id);
            if (armTab == null) {
                break missingId;
            }

            id = R.id.bottom_divider;
            View bottomDivider = ViewBindings.findChildViewById(rootView, id);
            if (bottomDivider == null) {
                break missingId;
            }

            id = R.id.size_tab;
            LinearLayout sizeTab = ViewBindings.findChildViewById(rootView, id);
            if (sizeTab == null) {
                break missingId;
            }

            id = R.id.shape_tab;
            LinearLayout shapeTab = ViewBindings.findChildViewById(rootView, id);
            if (shapeTab == null) {
                break missingId;
            }

            id = R.id.options_tab;
            LinearLayout optionsTab = ViewBindings.findChildViewById(rootView, id);
            if (optionsTab == null) {
                break missingId;
            }

            id = R.id.menu_view;
            MenuView menuView = ViewBindings.findChildViewById(rootView, id);
            if (menuView == null) {
                break missingId;
            }

            id = R.id.menu_container;
            LinearLayout menuContainer = ViewBindings.findChildViewById(rootView, id);
            if (menuContainer == null) {
                break missingId;
            }

            id = R.id.item_list;
            RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
            if (itemList == null) {
                break missingId;
            }

            id = R.id.strengthSeekBar;
            BidirectionalSeekBar strengthSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (strengthSeekBar == null) {
                break missingId;
            }

            id = R.id.overlayView;
            View overlayView = ViewBindings.findChildViewById(rootView, id);
            if (overlayView == null) {
                break missingId;
            }

            // The local type is ViewStub, so this lookup succeeds only if the view under this id
            // is still a stub. A different view carrying this id would throw ClassCastException
            // here instead of reaching the missing-view report.
            id = R.id.stubView;
            ViewStub stubView = ViewBindings.findChildViewById(rootView, id);
            if (stubView == null) {
                break missingId;
            }

            id = R.id.undoIcon;
            ImageView undoIcon = ViewBindings.findChildViewById(rootView, id);
            if (undoIcon == null) {
                break missingId;
            }

            id = R.id.redoIcon;
            ImageView redoIcon = ViewBindings.findChildViewById(rootView, id);
            if (redoIcon == null) {
                break missingId;
            }

            id = R.id.separatorView;
            View separatorView = ViewBindings.findChildViewById(rootView, id);
            if (separatorView == null) {
                break missingId;
            }

            id = R.id.save_text;
            TextView saveText = ViewBindings.findChildViewById(rootView, id);
            if (saveText == null) {
                break missingId;
            }

            id = R.id.textureView;
            SlimTextureView textureView = ViewBindings.findChildViewById(rootView, id);
            if (textureView == null) {
                break missingId;
            }

            id = R.id.operateView;
            GLOperateView operateView = ViewBindings.findChildViewById(rootView, id);
            if (operateView == null) {
                break missingId;
            }

            id = R.id.cancel_text;
            TextView cancelText = ViewBindings.findChildViewById(rootView, id);
            if (cancelText == null) {
                break missingId;
            }

            id = R.id.underline_view;
            UnderlineView underlineView = ViewBindings.findChildViewById(rootView, id);
            if (underlineView == null) {
                break missingId;
            }

            // Last lookup. When it succeeds, control falls through to the construction below
            // instead of breaking out.
            id = R.id.apply_text;
            TextView applyText = ViewBindings.findChildViewById(rootView, id);
            if (applyText == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded. The cast assumes the layout root is a
            // RelativeLayout and throws ClassCastException otherwise. Arguments must stay in the
            // constructor's parameter order.
            return new ActivityGlSlimBinding((RelativeLayout) rootView, titleText, hiddenText,
                    topBar, backButton, confirmButton, undoButton, redoButton, compareButton,
                    zoomInButton, zoomOutButton, resetButton, bottomBar, toolContainer,
                    previewLayout, brushCircle, unlockView, canvasLayout, dividerView,
                    intensitySeekBar, stateTagView, helpIcon, slimIcon, waistIcon, hipIcon,
                    shoulderIcon, slimTab, bodyTab, faceTab, legTab, armTab, bottomDivider, sizeTab,
                    shapeTab, optionsTab, menuView, menuContainer, itemList, strengthSeekBar,
                    overlayView, stubView, undoIcon, redoIcon, separatorView, saveText, textureView,
                    operateView, cancelText, underlineView, applyText);
        }
        // Runs only after a break out of the labeled block. getResourceName yields the full
        // package:type/entry form, for example com.welnolix.perfectme:id/hiddenText, so the
        // message pins down the exact resource.
        String missingId = rootView.getResources().getResourceName(id);
        // An unchecked exception, so inflate and bind declare nothing. Callers that do not catch
        // it fail at setup instead of holding a binding with null fields.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
