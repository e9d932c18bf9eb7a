/*
 * Binds the views of the activity_gl_side_face layout into one object of final, typed references,
 * so callers reach each control through a field instead of searching for it. Both inflate
 * overloads build the view tree and pass it to bind. bind looks up each required child by id in a
 * fixed order and stops at the first one that is missing, throwing a NullPointerException that
 * names it. Only when every lookup succeeds does bind call the private constructor. The view under
 * waist_seekbar_tips_online is wrapped in a nested ItemFaceDetectOnlineBinding, and the top view
 * is stored both as rootView and as waistSeekbarTipsReset.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.MenuView;
import com.welnolix.perfectme.view.gltouch.FaceTouchMaskView;
import com.welnolix.perfectme.view.gltouch.GLFaceTouchView;
import com.welnolix.perfectme.view.texture.SideFaceTextureView;

/**
 * Holds one final reference per bound view plus the private rootView. Instances come only from
 * bind or the inflate overloads, because the constructor is private. getRoot() narrows the
 * ViewBinding return type to RelativeLayout.
 */
public final class ActivityGlSideFaceBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout clFaceAdjustModify;
    @NonNull
    public final ImageView cmBtnCancel;
    @NonNull
    public final ImageView ivAutoAdjust;
    @NonNull
    public final ImageView ivBtnResetAllIncrease;
    /**
     * Found under R.id.iv_bussiness_close. As with every field, the declared type is what the
     * lookup result is cast to on assignment.
     */
    @NonNull
    public final ImageView ivBussinessClose;
    /**
     * Found under R.id.image_view5, an id unrelated to the field's own name. The skin-texture
     * binding assigns that same id to its ivFitFaceReset field, so code shared between the two
     * screens cannot assume one field name means one id.
     */
    @NonNull
    public final ImageView ivFaceAdjustModify;
    /**
     * Found under R.id.image_view6. In the skin-texture binding that id fills ivRemove instead.
     */
    @NonNull
    public final ImageView ivFitFaceReset;
    @NonNull
    public final ImageView ivTouchOval;
    /**
     * Found under R.id.frame_layout as a RelativeLayout. The skin-texture binding's
     * layoutActionbar is a ConstraintLayout found under a different id.
     */
    @NonNull
    public final RelativeLayout layoutActionbar;
    /**
     * Found under R.id.edit_unlock_view and typed as the app's EditUnlockView, so that id must
     * carry that class in this layout.
     */
    @NonNull
    public final EditUnlockView layoutBussinessVip;
    /**
     * Found under R.id.bottom_layout.
     */
    @NonNull
    public final RelativeLayout layoutFourStep;
    @NonNull
    public final FaceTouchMaskView layoutMaskViewForDrawMask;
    @NonNull
    public final ImageView layoutVip;
    /**
     * A ConstraintLayout child found under R.id.root. It is not the object getRoot() returns,
     * which is the RelativeLayout held in rootView.
     */
    @NonNull
    public final ConstraintLayout root;
    /**
     * The view handed to bind, cast to RelativeLayout. It is never searched for by id, and
     * getRoot() exposes it.
     */
    @NonNull
    private final RelativeLayout rootView;
    /**
     * Found under R.id.control_bar and typed as a LinearLayout.
     */
    @NonNull
    public final LinearLayout topAnimateHint;
    /**
     * The menu fields take their ids from the waist_ family: menuBulge from waist_menuFitFace,
     * menuChin from waist_menuLimit, menuJawline from waist_menuPositive and menuStretch from
     * waist_menuRoundFace. Only waistMenuReset uses the id matching its name.
     */
    @NonNull
    public final MenuView menuBulge;
    @NonNull
    public final MenuView menuChin;
    @NonNull
    public final MenuView menuJawline;
    @NonNull
    public final MenuView waistMenuReset;
    @NonNull
    public final MenuView menuStretch;
    /**
     * A nested binding, not a View. The views inside the included block are reached through it,
     * and the view it wraps was found under R.id.waist_seekbar_tips_online.
     */
    @NonNull
    public final ItemFaceDetectOnlineBinding waistSeekbarTipsOnline;
    /**
     * Refers to the same object as rootView. Anything done through this field, such as changing
     * visibility or padding, therefore affects the whole layout.
     */
    @NonNull
    public final RelativeLayout waistSeekbarTipsReset;
    @NonNull
    public final BidirectionalSeekBar waistSeekbarView;
    /**
     * Found under R.id.divider_view.
     */
    @NonNull
    public final View waistSeparateLine;
    /**
     * Found under R.id.texture_view. The skin-texture binding expects a SkinTexTextureView under
     * the same id, so each layout must declare the class its own binding casts to.
     */
    @NonNull
    public final SideFaceTextureView waistSideFaceTextureView;
    /**
     * Found under R.id.touch_view and typed as GLFaceTouchView.
     */
    @NonNull
    public final GLFaceTouchView waistTouchView;
    @NonNull
    public final ImageView waistTvApply;
    @NonNull
    public final TextView waistTvCompare;
    @NonNull
    public final TextView waistTvIncreaseInfo;
    @NonNull
    public final View waistViewBottom;

    /**
     * Only stores references and does no checks of its own. Arguments are positional and many
     * share a type, for example several ImageView and MenuView parameters. The call in bind must
     * therefore keep exactly this order, or views would land in the wrong fields with no compile
     * error.
     */
    private ActivityGlSideFaceBinding(@NonNull RelativeLayout rootView, @NonNull ConstraintLayout clFaceAdjustModify, @NonNull ImageView cmBtnCancel, @NonNull ImageView ivAutoAdjust, @NonNull ImageView ivBtnResetAllIncrease, @NonNull ImageView ivBussinessClose, @NonNull ImageView ivFaceAdjustModify, @NonNull ImageView ivFitFaceReset, @NonNull ImageView ivTouchOval, @NonNull RelativeLayout layoutActionbar, @NonNull EditUnlockView layoutBussinessVip, @NonNull RelativeLayout layoutFourStep, @NonNull FaceTouchMaskView layoutMaskViewForDrawMask, @NonNull ImageView layoutVip, @NonNull ConstraintLayout root, @NonNull LinearLayout topAnimateHint, @NonNull MenuView menuBulge, @NonNull MenuView menuChin, @NonNull MenuView menuJawline, @NonNull MenuView waistMenuReset, @NonNull MenuView menuStretch, @NonNull ItemFaceDetectOnlineBinding waistSeekbarTipsOnline, @NonNull RelativeLayout waistSeekbarTipsReset, @NonNull BidirectionalSeekBar waistSeekbarView, @NonNull View waistSeparateLine, @NonNull SideFaceTextureView waistSideFaceTextureView, @NonNull GLFaceTouchView waistTouchView, @NonNull ImageView waistTvApply, @NonNull TextView waistTvCompare, @NonNull TextView waistTvIncreaseInfo, @NonNull View waistViewBottom) {
        this.rootView = rootView;
        this.clFaceAdjustModify = clFaceAdjustModify;
        this.cmBtnCancel = cmBtnCancel;
        this.ivAutoAdjust = ivAutoAdjust;
        this.ivBtnResetAllIncrease = ivBtnResetAllIncrease;
        this.ivBussinessClose = ivBussinessClose;
        this.ivFaceAdjustModify = ivFaceAdjustModify;
        this.ivFitFaceReset = ivFitFaceReset;
        this.ivTouchOval = ivTouchOval;
        this.layoutActionbar = layoutActionbar;
        this.layoutBussinessVip = layoutBussinessVip;
        this.layoutFourStep = layoutFourStep;
        this.layoutMaskViewForDrawMask = layoutMaskViewForDrawMask;
        this.layoutVip = layoutVip;
        this.root = root;
        this.topAnimateHint = topAnimateHint;
        this.menuBulge = menuBulge;
        this.menuChin = menuChin;
        this.menuJawline = menuJawline;
        this.waistMenuReset = waistMenuReset;
        this.menuStretch = menuStretch;
        this.waistSeekbarTipsOnline = waistSeekbarTipsOnline;
        this.waistSeekbarTipsReset = waistSeekbarTipsReset;
        this.waistSeekbarView = waistSeekbarView;
        this.waistSeparateLine = waistSeparateLine;
        this.waistSideFaceTextureView = waistSideFaceTextureView;
        this.waistTouchView = waistTouchView;
        this.waistTvApply = waistTvApply;
        this.waistTvCompare = waistTvCompare;
        this.waistTvIncreaseInfo = waistTvIncreaseInfo;
        this.waistViewBottom = waistViewBottom;
    }

    /**
     * Returns the view bind received. It is the same object as waistSeekbarTipsReset, not the
     * ConstraintLayout in the root field.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Requires a top view whose subtree holds every listed id and which is itself a
     * RelativeLayout. A top view of another class passes the first lookups but throws
     * ClassCastException at the cast made for waistSeekbarTipsReset.
     */
    @NonNull
    public static ActivityGlSideFaceBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, since each step sets it before searching. When a
        // search returns null, control falls out of every nested block with id still naming that
        // view. For example, if cm_btn_cancel is absent: cl_face_adjust_modify passes, id becomes
        // R.id.cm_btn_cancel, the check fails, and the exception names it. Later ids are never
        // searched, so only the first missing view is reported.
        int id;
        {
            id = R.id.cl_face_adjust_modify;
            // findChildViewById searches the children below rootView. Its result is cast to the
            // local's type on assignment, so a view of an unrelated class under this id throws
            // ClassCastException rather than yielding null.
            ConstraintLayout clFaceAdjustModify = ViewBindings.findChildViewById(rootView, R.id.cl_face_adjust_modify);
            if (clFaceAdjustModify != null) {
                id = R.id.cm_btn_cancel;
                ImageView cmBtnCancel = ViewBindings.findChildViewById(rootView, R.id.cm_btn_cancel);
                if (cmBtnCancel != null) {
                    id = R.id.iv_auto_adjust;
                    ImageView ivAutoAdjust = ViewBindings.findChildViewById(rootView, R.id.iv_auto_adjust);
                    if (ivAutoAdjust != null) {
                        id = R.id.iv_btn_reset_all_increase;
                        ImageView ivBtnResetAllIncrease = ViewBindings.findChildViewById(rootView, R.id.iv_btn_reset_all_increase);
                        if (ivBtnResetAllIncrease != null) {
                            id = R.id.iv_bussiness_close;
                            ImageView ivBussinessClose = ViewBindings.findChildViewById(rootView, R.id.iv_bussiness_close);
                            if (ivBussinessClose != null) {
                                id = R.id.image_view5;
                                ImageView ivFaceAdjustModify = ViewBindings.findChildViewById(rootView, R.id.image_view5);
                                if (ivFaceAdjustModify != null) {
                                    id = R.id.image_view6;
                                    ImageView ivFitFaceReset = ViewBindings.findChildViewById(rootView, R.id.image_view6);
                                    if (ivFitFaceReset != null) {
                                        id = R.id.iv_touch_oval;
                                        ImageView ivTouchOval = ViewBindings.findChildViewById(rootView, R.id.iv_touch_oval);
                                        if (ivTouchOval != null) {
                                            id = R.id.frame_layout;
                                            RelativeLayout layoutActionbar = ViewBindings.findChildViewById(rootView, R.id.frame_layout);
                                            if (layoutActionbar != null) {
                                                id = R.id.edit_unlock_view;
                                                EditUnlockView layoutBussinessVip = ViewBindings.findChildViewById(rootView, R.id.edit_unlock_view);
                                                if (layoutBussinessVip != null) {
                                                    id = R.id.bottom_layout;
                                                    RelativeLayout layoutFourStep = ViewBindings.findChildViewById(rootView, R.id.bottom_layout);
                                                    if (layoutFourStep != null) {
                                                        id = R.id.layout_mask_view_for_draw_mask;
                                                        FaceTouchMaskView layoutMaskViewForDrawMask = ViewBindings.findChildViewById(rootView, R.id.layout_mask_view_for_draw_mask);
                                                        if (layoutMaskViewForDrawMask != null) {
                                                            id = R.id.layout_vip;
                                                            ImageView layoutVip = ViewBindings.findChildViewById(rootView, R.id.layout_vip);
                                                            if (layoutVip != null) {
                                                                // R.id.root is searched among the children like any
                                                                // other id. The top view itself does not fill this
                                                                // field.
                                                                id = R.id.root;
                                                                ConstraintLayout root = ViewBindings.findChildViewById(rootView, R.id.root);
                                                                if (root != null) {
                                                                    id = R.id.control_bar;
                                                                    LinearLayout topAnimateHint = ViewBindings.findChildViewById(rootView, R.id.control_bar);
                                                                    if (topAnimateHint != null) {
                                                                        id = R.id.waist_menuFitFace;
                                                                        MenuView menuBulge = ViewBindings.findChildViewById(rootView, R.id.waist_menuFitFace);
                                                                        if (menuBulge != null) {
                                                                            id = R.id.waist_menuLimit;
                                                                            MenuView menuChin = ViewBindings.findChildViewById(rootView, R.id.waist_menuLimit);
                                                                            if (menuChin != null) {
                                                                                id = R.id.waist_menuPositive;
                                                                                MenuView menuJawline = ViewBindings.findChildViewById(rootView, R.id.waist_menuPositive);
                                                                                if (menuJawline != null) {
                                                                                    id = R.id.waist_menuReset;
                                                                                    MenuView waistMenuReset = ViewBindings.findChildViewById(rootView, R.id.waist_menuReset);
                                                                                    if (waistMenuReset != null) {
                                                                                        id = R.id.waist_menuRoundFace;
                                                                                        MenuView menuStretch = ViewBindings.findChildViewById(rootView, R.id.waist_menuRoundFace);
                                                                                        if (menuStretch != null) {
                                                                                            id = R.id.waist_seekbar_tips_online;
                                                                                            View waistSeekbarTipsOnline = ViewBindings.findChildViewById(rootView, R.id.waist_seekbar_tips_online);
                                                                                            if (waistSeekbarTipsOnline != null) {
                                                                                                // The nested bind receives the included view, and
                                                                                                // its returned binding is what the constructor
                                                                                                // stores. id is not updated for this step or the
                                                                                                // cast that follows, so it still holds
                                                                                                // R.id.waist_seekbar_tips_online until the seekbar
                                                                                                // lookup.
                                                                                                ItemFaceDetectOnlineBinding binding = ItemFaceDetectOnlineBinding.bind(waistSeekbarTipsOnline);
                                                                                                // The root layout itself serves as this view.
                                                                                                RelativeLayout waistSeekbarTipsReset = (RelativeLayout) rootView;
                                                                                                id = R.id.waist_seekbar_view;
                                                                                                BidirectionalSeekBar waistSeekbarView = ViewBindings.findChildViewById(rootView, R.id.waist_seekbar_view);
                                                                                                if (waistSeekbarView != null) {
                                                                                                    id = R.id.divider_view;
                                                                                                    View waistSeparateLine = ViewBindings.findChildViewById(rootView, R.id.divider_view);
                                                                                                    if (waistSeparateLine != null) {
                                                                                                        id = R.id.texture_view;
                                                                                                        SideFaceTextureView waistSideFaceTextureView = ViewBindings.findChildViewById(rootView, R.id.texture_view);
                                                                                                        if (waistSideFaceTextureView != null) {
                                                                                                            id = R.id.touch_view;
                                                                                                            GLFaceTouchView waistTouchView = ViewBindings.findChildViewById(rootView, R.id.touch_view);
                                                                                                            if (waistTouchView != null) {
                                                                                                                id = R.id.waist_tv_apply;
                                                                                                                ImageView waistTvApply = ViewBindings.findChildViewById(rootView, R.id.waist_tv_apply);
                                                                                                                if (waistTvApply != null) {
                                                                                                                    id = R.id.waist_tv_compare;
                                                                                                                    TextView waistTvCompare = ViewBindings.findChildViewById(rootView, R.id.waist_tv_compare);
                                                                                                                    if (waistTvCompare != null) {
                                                                                                                        id = R.id.waist_tv_increase_info;
                                                                                                                        TextView waistTvIncreaseInfo = ViewBindings.findChildViewById(rootView, R.id.waist_tv_increase_info);
                                                                                                                        if (waistTvIncreaseInfo != null) {
                                                                                                                            id = R.id.waist_viewBottom;
                                                                                                                            View waistViewBottom = ViewBindings.findChildViewById(rootView, R.id.waist_viewBottom);
                                                                                                                            if (waistViewBottom != null) {
                                                                                                                                // Reached only when every lookup above returned
                                                                                                                                // non-null, so no field of the new object is null.
                                                                                                                                // The cast repeats the one made for
                                                                                                                                // waistSeekbarTipsReset, which is why both fields
                                                                                                                                // hold the same view.
                                                                                                                                return new ActivityGlSideFaceBinding((RelativeLayout) rootView, clFaceAdjustModify, cmBtnCancel, ivAutoAdjust, ivBtnResetAllIncrease, ivBussinessClose, ivFaceAdjustModify, ivFitFaceReset, ivTouchOval, layoutActionbar, layoutBussinessVip, layoutFourStep, layoutMaskViewForDrawMask, layoutVip, root, topAnimateHint, menuBulge, menuChin, menuJawline, waistMenuReset, menuStretch, binding, waistSeekbarTipsReset, waistSeekbarView, waistSeparateLine, waistSideFaceTextureView, waistTouchView, waistTvApply, waistTvCompare, waistTvIncreaseInfo, waistViewBottom);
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
        // getResourceName turns the id left by the failed step into its full package:type/entry
        // name, for example one ending in id/cm_btn_cancel.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here makes a layout that lacks a required view fail during binding, instead of
        // leaving a null field for later code to hit.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates with no parent, so the top view gets no layout params from a container. It behaves
     * like the three-argument form called with null and false.
     */
    @NonNull
    public static ActivityGlSideFaceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null whenever attachToParent is true, since addView is called on it.
     */
    @NonNull
    public static ActivityGlSideFaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the inflater build layout params suited to
        // parent's type without adding the view. Attaching is done as a separate step below.
        View root = inflater.inflate(R.layout.activity_gl_side_face, parent, false);
        if (attachToParent) {
            // The view is added before bind runs, so it is already inside parent when the
            // required-view checks happen.
            parent.addView(root);
        }
        // All view checks happen in this call, after inflation. A layout missing any required id
        // throws from here.
        return bind(root);
    }
}
