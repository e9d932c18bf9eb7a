/*
 * Binds the views of the activity_gl_lengthen layout to typed fields, so an activity can reach
 * them without repeated lookups. Callers start from one of the inflate overloads, which inflate
 * the layout and hand its root to bind, or they call bind directly on a root they already hold.
 * bind resolves each child by resource ID in a fixed order and stops at the first one it cannot
 * find, throwing with that ID. Otherwise it passes all the views to the private constructor, which
 * stores them in final fields. The resulting object holds no other state, and getRoot returns the
 * RelativeLayout that was bound.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.MenuView;
import com.welnolix.perfectme.view.UnderlineView;
import com.welnolix.perfectme.view.gltouch.GLOperateView;
import com.welnolix.perfectme.view.texture.LengthenTextureView;

/**
 * Instances come only from bind, because the constructor is private. Every field is final, so a
 * binding keeps pointing at the same view instances for as long as it lives.
 */
public final class ActivityGlLengthenBinding implements ViewBinding {
    /**
     * Top of the bound hierarchy. bind casts the view it receives to RelativeLayout only after all
     * child lookups have succeeded, so a layout with another root type fails there with
     * ClassCastException rather than with the missing-view message.
     */
    @androidx.annotation.NonNull
    private final RelativeLayout rootView;

    @androidx.annotation.NonNull
    public final Barrier barrier;

    @androidx.annotation.NonNull
    public final ConstraintLayout bottomPanel;

    @androidx.annotation.NonNull
    public final RelativeLayout bottomLayout;

    @androidx.annotation.NonNull
    public final ImageView backIcon;

    @androidx.annotation.NonNull
    public final ConstraintLayout contentLayout;

    @androidx.annotation.NonNull
    public final View divider;

    @androidx.annotation.NonNull
    public final ImageView compareIcon;

    @androidx.annotation.NonNull
    public final ImageView confirmIcon;

    /**
     * Filled from the view whose ID is gl_touch_view, not an ID spelled like this field, so
     * searching the layout for the field name will not find its source.
     */
    @androidx.annotation.NonNull
    public final GLOperateView glOperateView;

    @androidx.annotation.NonNull
    public final ImageView helpIcon;

    @androidx.annotation.NonNull
    public final ImageView menuIcon;

    @androidx.annotation.NonNull
    public final MenuView menuView1;

    @androidx.annotation.NonNull
    public final MenuView menuView2;

    @androidx.annotation.NonNull
    public final MenuView menuView3;

    @androidx.annotation.NonNull
    public final MenuView menuView4;

    @androidx.annotation.NonNull
    public final LinearLayout panelLayout1;

    @androidx.annotation.NonNull
    public final LinearLayout panelLayout2;

    @androidx.annotation.NonNull
    public final LinearLayout panelLayout3;

    @androidx.annotation.NonNull
    public final LinearLayout panelLayout4;

    @androidx.annotation.NonNull
    public final LinearLayout panelLayout5;

    @androidx.annotation.NonNull
    public final LinearLayout panelLayout6;

    @androidx.annotation.NonNull
    public final LinearLayout panelLayout7;

    @androidx.annotation.NonNull
    public final BidirectionalSeekBar seekBar1;

    @androidx.annotation.NonNull
    public final BidirectionalSeekBar seekBar2;

    @androidx.annotation.NonNull
    public final BidirectionalSeekBar seekBar3;

    @androidx.annotation.NonNull
    public final BidirectionalSeekBar seekBar4;

    @androidx.annotation.NonNull
    public final ConstraintLayout sidePanel;

    /**
     * Filled from the view whose ID is textureView, the only camel-case ID this binding looks up.
     */
    @androidx.annotation.NonNull
    public final LengthenTextureView textureView;

    @androidx.annotation.NonNull
    public final TextView titleView;

    @androidx.annotation.NonNull
    public final RelativeLayout topPanel;

    @androidx.annotation.NonNull
    public final UnderlineView underlineView;

    @androidx.annotation.NonNull
    public final EditUnlockView unlockView;

    @androidx.annotation.NonNull
    public final ImageView undoIcon;

    @androidx.annotation.NonNull
    public final ImageView redoIcon;

    @androidx.annotation.NonNull
    public final TextView valueText1;

    @androidx.annotation.NonNull
    public final TextView valueText2;

    @androidx.annotation.NonNull
    public final TextView valueText3;

    @androidx.annotation.NonNull
    public final ImageView zoomInIcon;

    @androidx.annotation.NonNull
    public final ImageView zoomOutIcon;

    /**
     * Parameters are positional, and their order differs from the field declarations, so bind must
     * pass arguments in exactly this order. Many neighbours share a type, such as the ImageView
     * icons, the BidirectionalSeekBar group, the MenuView group and the LinearLayout panels.
     * Swapping two of them in the call still compiles but wires the wrong view into a field.
     */
    private ActivityGlLengthenBinding(@androidx.annotation.NonNull RelativeLayout rootView,
            @androidx.annotation.NonNull TextView titleView,
            @androidx.annotation.NonNull Barrier barrier,
            @androidx.annotation.NonNull ConstraintLayout contentLayout,
            @androidx.annotation.NonNull ImageView backIcon,
            @androidx.annotation.NonNull ImageView confirmIcon,
            @androidx.annotation.NonNull ImageView helpIcon,
            @androidx.annotation.NonNull ImageView compareIcon,
            @androidx.annotation.NonNull ImageView undoIcon,
            @androidx.annotation.NonNull ImageView redoIcon,
            @androidx.annotation.NonNull ImageView zoomInIcon,
            @androidx.annotation.NonNull ImageView zoomOutIcon,
            @androidx.annotation.NonNull ConstraintLayout bottomPanel,
            @androidx.annotation.NonNull ConstraintLayout sidePanel,
            @androidx.annotation.NonNull RelativeLayout topPanel,
            @androidx.annotation.NonNull EditUnlockView unlockView,
            @androidx.annotation.NonNull RelativeLayout bottomLayout,
            @androidx.annotation.NonNull MenuView menuView1,
            @androidx.annotation.NonNull MenuView menuView2,
            @androidx.annotation.NonNull MenuView menuView3,
            @androidx.annotation.NonNull MenuView menuView4,
            @androidx.annotation.NonNull ImageView menuIcon,
            @androidx.annotation.NonNull LinearLayout panelLayout1,
            @androidx.annotation.NonNull LinearLayout panelLayout2,
            @androidx.annotation.NonNull LinearLayout panelLayout3,
            @androidx.annotation.NonNull LinearLayout panelLayout4,
            @androidx.annotation.NonNull LinearLayout panelLayout5,
            @androidx.annotation.NonNull LinearLayout panelLayout6,
            @androidx.annotation.NonNull LinearLayout panelLayout7,
            @androidx.annotation.NonNull TextView valueText1,
            @androidx.annotation.NonNull BidirectionalSeekBar seekBar1,
            @androidx.annotation.NonNull BidirectionalSeekBar seekBar2,
            @androidx.annotation.NonNull TextView valueText2,
            @androidx.annotation.NonNull BidirectionalSeekBar seekBar3,
            @androidx.annotation.NonNull TextView valueText3,
            @androidx.annotation.NonNull View divider,
            @androidx.annotation.NonNull LengthenTextureView textureView,
            @androidx.annotation.NonNull GLOperateView glOperateView,
            @androidx.annotation.NonNull UnderlineView underlineView,
            @androidx.annotation.NonNull BidirectionalSeekBar seekBar4) {
        // Plain reference assignments: nothing is copied, configured or null-checked here, because
        // bind has already rejected every absent view before calling this.
        this.rootView = rootView;
        this.titleView = titleView;
        this.barrier = barrier;
        this.contentLayout = contentLayout;
        this.backIcon = backIcon;
        this.confirmIcon = confirmIcon;
        this.helpIcon = helpIcon;
        this.compareIcon = compareIcon;
        this.undoIcon = undoIcon;
        this.redoIcon = redoIcon;
        this.zoomInIcon = zoomInIcon;
        this.zoomOutIcon = zoomOutIcon;
        this.bottomPanel = bottomPanel;
        this.sidePanel = sidePanel;
        this.topPanel = topPanel;
        this.unlockView = unlockView;
        this.bottomLayout = bottomLayout;
        this.menuView1 = menuView1;
        this.menuView2 = menuView2;
        this.menuView3 = menuView3;
        this.menuView4 = menuView4;
        this.menuIcon = menuIcon;
        this.panelLayout1 = panelLayout1;
        this.panelLayout2 = panelLayout2;
        this.panelLayout3 = panelLayout3;
        this.panelLayout4 = panelLayout4;
        this.panelLayout5 = panelLayout5;
        this.panelLayout6 = panelLayout6;
        this.panelLayout7 = panelLayout7;
        this.valueText1 = valueText1;
        this.seekBar1 = seekBar1;
        this.seekBar2 = seekBar2;
        this.valueText2 = valueText2;
        this.seekBar3 = seekBar3;
        this.valueText3 = valueText3;
        this.divider = divider;
        this.textureView = textureView;
        this.glOperateView = glOperateView;
        this.underlineView = underlineView;
        this.seekBar4 = seekBar4;
    }

    /**
     * Satisfies ViewBinding by returning the RelativeLayout passed to the constructor, which is
     * the same object bind received.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and is left
     * unattached; the caller decides where getRoot() goes.
     */
    @NonNull
    public static ActivityGlLengthenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityGlLengthenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The literal false keeps the inflater from attaching the view, even when attachToParent
        // is true. With attaching on, LayoutInflater returns the parent instead of the layout
        // root, and bind would then search and cast the wrong view. Passing parent still lets the
        // inflater build layout params suited to it.
        View root = inflater.inflate(R.layout.activity_gl_lengthen, parent, false);
        // When attachToParent is true, parent must be non-null or addView throws
        // NullPointerException; with false, a null parent is fine.
        if (attachToParent) {
            parent.addView(root);
        }
        // The root is attached before its children are checked, so a missing-view exception from
        // bind leaves the view already added to parent.
        return bind(root);
    }

    @NonNull
    public static ActivityGlLengthenBinding bind(@NonNull View rootView) {
        // Holds the ID of the lookup in progress. It is set before each search, so when a search
        // fails the code after the block can still name the view that was missing.
        int id;
        // The labeled block is the single failure exit. Each null result breaks out of it and
        // skips the constructor call. Because the block otherwise ends in return, the code after
        // it runs only through such a break.
        missingId: {
            // Lookups run in this fixed order and the first absent view ends the search, so when
            // several are missing only the earliest in this sequence is reported.
            id = R.id.title_view;
            // findChildViewById searches the descendants of rootView and returns null when the ID
            // is absent. Its generic result is cast to the declared type at this assignment, so a
            // view of the wrong class under this ID throws ClassCastException here instead of
            // reaching the missing-ID message.
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.barrier;
            Barrier barrier = ViewBindings.findChildViewById(rootView, id);
            if (barrier == null) {
                break missingId;
            }

            id = R.id.content_layout;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.back_icon;
            ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
            if (backIcon == null) {
                break missingId;
            }

            id = R.id.confirm_icon;
            ImageView confirmIcon = ViewBindings.findChildViewById(rootView, id);
            if (confirmIcon == null) {
                break missingId;
            }

            id = R.id.help_icon;
            ImageView helpIcon = ViewBindings.findChildViewById(rootView, id);
            if (helpIcon == null) {
                break missingId;
            }

            id = R.id.compare_icon;
            ImageView compareIcon = ViewBindings.findChildViewById(rootView, id);
            if (compareIcon == null) {
                break missingId;
            }

            id = R.id.undo_icon;
            ImageView undoIcon = ViewBindings.findChildViewById(rootView, id);
            if (undoIcon == null) {
                break missingId;
            }

            id = R.id.redo_icon;
            ImageView redoIcon = ViewBindings.findChildViewById(rootView, id);
            if (redoIcon == null) {
                break missingId;
            }

            id = R.id.zoom_in_icon;
            ImageView zoomInIcon = ViewBindings.findChildViewById(rootView, id);
            if (zoomInIcon == null) {
                break missingId;
            }

            id = R.id.zoom_out_icon;
            ImageView zoomOutIcon = ViewBindings.findChildViewById(rootView, id);
            if (zoomOutIcon == null) {
                break missingId;
            }

            id = R.id.bottom_panel;
            ConstraintLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
            if (bottomPanel == null) {
                break missingId;
            }

            id = R.id.side_panel;
            ConstraintLayout sidePanel = ViewBindings.findChildViewById(rootView, id);
            if (sidePanel == null) {
                break missingId;
            }

            id = R.id.top_panel;
            RelativeLayout topPanel = ViewBindings.findChildViewById(rootView, id);
            if (topPanel == null) {
                break missingId;
            }

            id = R.id.unlock_view;
            EditUnlockView unlockView = ViewBindings.findChildViewById(rootView, id);
            if (unlockView == null) {
                break missingId;
            }

            id = R.id.bottom_layout;
            RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = R.id.menu_view_1;
            MenuView menuView1 = ViewBindings.findChildViewById(rootView, id);
            if (menuView1 == null) {
                break missingId;
            }

            id = R.id.menu_view_2;
            MenuView menuView2 = ViewBindings.findChildViewById(rootView, id);
            if (menuView2 == null) {
                break missingId;
            }

            id = R.id.menu_view_3;
            MenuView menuView3 = ViewBindings.findChildViewById(rootView, id);
            if (menuView3 == null) {
                break missingId;
            }

            id = R.id.menu_view_4;
            MenuView menuView4 = ViewBindings.findChildViewById(rootView, id);
            if (menuView4 == null) {
                break missingId;
            }

            id = R.id.menu_icon;
            ImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
            if (menuIcon == null) {
                break missingId;
            }

            id = R.id.panel_layout_1;
            LinearLayout panelLayout1 = ViewBindings.findChildViewById(rootView, id);
            if (panelLayout1 == null) {
                break missingId;
            }

            id = R.id.panel_layout_2;
            LinearLayout panelLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (panelLayout2 == null) {
                break missingId;
            }

            id = R.id.panel_layout_3;
            LinearLayout panelLayout3 = ViewBindings.findChildViewById(rootView, id);
            if (panelLayout3 == null) {
                break missingId;
            }

            id = R.id.panel_layout_4;
            LinearLayout panelLayout4 = ViewBindings.findChildViewById(rootView, id);
            if (panelLayout4 == null) {
                break missingId;
            }

            id = R.id.panel_layout_5;
            LinearLayout panelLayout5 = ViewBindings.findChildViewById(rootView, id);
            if (panelLayout5 == null) {
                break missingId;
            }

            id = R.id.panel_layout_6;
            LinearLayout panelLayout6 = ViewBindings.findChildViewById(rootView, id);
            if (panelLayout6 == null) {
                break missingId;
            }

            id = R.id.panel_layout_7;
            LinearLayout panelLayout7 = ViewBindings.findChildViewById(rootView, id);
            if (panelLayout7 == null) {
                break missingId;
            }

            id = R.id.value_text_1;
            TextView valueText1 = ViewBindings.findChildViewById(rootView, id);
            if (valueText1 == null) {
                break missingId;
            }

            id = R.id.seek_bar_1;
            BidirectionalSeekBar seekBar1 = ViewBindings.findChildViewById(rootView, id);
            if (seekBar1 == null) {
                break missingId;
            }

            id = R.id.seek_bar_2;
            BidirectionalSeekBar seekBar2 = ViewBindings.findChildViewById(rootView, id);
            if (seekBar2 == null) {
                break missingId;
            }

            id = R.id.value_text_2;
            TextView valueText2 = ViewBindings.findChildViewById(rootView, id);
            if (valueText2 == null) {
                break missingId;
            }

            id = R.id.seek_bar_3;
            BidirectionalSeekBar seekBar3 = ViewBindings.findChildViewById(rootView, id);
            if (seekBar3 == null) {
                break missingId;
            }

            id = R.id.value_text_3;
            TextView valueText3 = ViewBindings.findChildViewById(rootView, id);
            if (valueText3 == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            // The declared type is LengthenTextureView, so the layout must place that class under
            // this ID or the implicit cast fails.
            id = R.id.textureView;
            LengthenTextureView textureView = ViewBindings.findChildViewById(rootView, id);
            if (textureView == null) {
                break missingId;
            }

            // The gl_touch_view ID feeds the glOperateView field, so a missing view here is
            // reported as gl_touch_view.
            id = R.id.gl_touch_view;
            GLOperateView glOperateView = ViewBindings.findChildViewById(rootView, id);
            if (glOperateView == null) {
                break missingId;
            }

            id = R.id.underline_view;
            UnderlineView underlineView = ViewBindings.findChildViewById(rootView, id);
            if (underlineView == null) {
                break missingId;
            }

            // Last lookup, as a worked case: if only seek_bar_4 is absent, every earlier view is
            // found, id still equals R.id.seek_bar_4 after the break, and the exception names the
            // seek_bar_4 entry.
            id = R.id.seek_bar_4;
            BidirectionalSeekBar seekBar4 = ViewBindings.findChildViewById(rootView, id);
            if (seekBar4 == null) {
                break missingId;
            }

            // Reached only when every lookup returned a view. The arguments follow the
            // constructor's parameter order, which here matches the lookup order, and the root
            // must be a RelativeLayout for the cast to succeed.
            return new ActivityGlLengthenBinding((RelativeLayout) rootView, titleView, barrier,
                    contentLayout, backIcon, confirmIcon, helpIcon, compareIcon, undoIcon,
                    redoIcon, zoomInIcon, zoomOutIcon, bottomPanel, sidePanel, topPanel,
                    unlockView, bottomLayout, menuView1, menuView2, menuView3, menuView4, menuIcon,
                    panelLayout1, panelLayout2, panelLayout3, panelLayout4, panelLayout5,
                    panelLayout6, panelLayout7, valueText1, seekBar1, seekBar2, valueText2, seekBar3,
                    valueText3, divider, textureView, glOperateView, underlineView, seekBar4);
        }
        // getResourceName turns the numeric ID left by the failed lookup into its full resource
        // name (package, type and entry) for a readable message. It throws
        // Resources.NotFoundException if that ID has no name.
        String missingId = rootView.getResources().getResourceName(id);
        // The absence surfaces as a NullPointerException out of bind or inflate, and no binding
        // object is returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
