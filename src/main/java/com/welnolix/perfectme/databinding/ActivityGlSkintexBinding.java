/*
 * Binds the views of the activity_gl_skintex layout into an object of final, typed references, so
 * callers use fields instead of searching the tree themselves. Both inflate overloads build the
 * view tree and pass it to bind. bind searches for each required view by id in a fixed order and
 * throws a NullPointerException naming the first one missing. Only when every search succeeds does
 * bind cast the top view and call the private constructor, which copies the views into fields.
 * Every field except the private rootView comes from an id lookup; there is no nested binding and
 * no field reusing the top view.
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
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.UnderlineView;
import com.welnolix.perfectme.view.gltouch.GLSkinTexTouchView;
import com.welnolix.perfectme.view.texture.SkinTexTextureView;

/**
 * Holds one final reference per bound view plus the private rootView. The constructor is private,
 * so instances come only from bind or the inflate overloads. getRoot() narrows the ViewBinding
 * return type to RelativeLayout.
 */
public final class ActivityGlSkintexBinding implements ViewBinding {
    /**
     * Found under R.id.adjust_seekbar_view and typed as the app's BidirectionalSeekBar. Like every
     * field, its type is what the lookup result is cast to on assignment.
     */
    @NonNull
    public final BidirectionalSeekBar adjustSeekbarView;
    @NonNull
    public final TextView adjustTvIncreaseInfo;
    @NonNull
    public final ConstraintLayout clFaceAdjustModify;
    @NonNull
    public final ImageView cmBtnCancel;
    @NonNull
    public final ImageView ivAutoAdjust;
    @NonNull
    public final ImageView ivBtnResetAllIncrease;
    @NonNull
    public final ImageView ivBussinessClose;
    /**
     * Found under R.id.fifth_icon, an id unrelated to the field's name.
     */
    @NonNull
    public final ImageView ivFaceAdjustModify;
    /**
     * Found under R.id.image_view5, which the side-face binding assigns to its ivFaceAdjustModify.
     * Code shared between the two screens must not assume one field name means one id.
     */
    @NonNull
    public final ImageView ivFitFaceReset;
    /**
     * Found under R.id.image_view6. In the side-face binding that id fills ivFitFaceReset instead.
     */
    @NonNull
    public final ImageView ivRemove;
    @NonNull
    public final ImageView ivTouchOval;
    /**
     * Found under R.id.constraint_layout2 as a ConstraintLayout. The side-face binding's
     * layoutActionbar is a RelativeLayout found under frame_layout.
     */
    @NonNull
    public final ConstraintLayout layoutActionbar;
    @NonNull
    public final ConstraintLayout layoutAdjustamt;
    /**
     * Found under R.id.frame_layout as a plain RelativeLayout. The EditUnlockView is bound
     * separately through layoutBussinessVipNew.
     */
    @NonNull
    public final RelativeLayout layoutBussinessVip;
    /**
     * Found under R.id.edit_unlock_view and typed as the app's EditUnlockView.
     */
    @NonNull
    public final EditUnlockView layoutBussinessVipNew;
    /**
     * Found under R.id.bottom_layout, the id that fills layoutFourStep in the side-face binding.
     */
    @NonNull
    public final RelativeLayout layoutColorSeekbarContainer;
    @NonNull
    public final ImageView layoutColorSeekbarTipImg;
    @NonNull
    public final ImageView layoutColorSeekbarTipImgGuide;
    @NonNull
    public final ImageView layoutColorSeekbarTipImgOnLeft;
    @NonNull
    public final ImageView layoutColorSeekbarTipImgOnRight;
    @NonNull
    public final RelativeLayout layoutCpmpareImg;
    /**
     * Found under R.id.right_layout, not bottom_layout as in the side-face binding.
     */
    @NonNull
    public final RelativeLayout layoutFourStep;
    /**
     * Found under R.id.control_bar and typed as a LinearLayout.
     */
    @NonNull
    public final LinearLayout menuBack;
    /**
     * Typed as a TextView, whereas the side-face screen's reset control is a MenuView.
     */
    @NonNull
    public final TextView menuReset;
    @NonNull
    public final BidirectionalSeekBar menuSeekbar1View;
    /**
     * A ConstraintLayout Group, which is itself a View. Setting its visibility applies to every
     * view it references, so hiding it hides those views together.
     */
    @NonNull
    public final Group groupMenuSeekbar1;
    /**
     * Found under R.id.divider_view, a plain View.
     */
    @NonNull
    public final View groupMenuSeekbar1Bg;
    @NonNull
    public final BidirectionalSeekBar menuSeekbar2View;
    /**
     * Found under R.id.texture_view. That id must carry a SkinTexTextureView in this layout, while
     * the side-face layout puts a SideFaceTextureView under the same id.
     */
    @NonNull
    public final SkinTexTextureView ruddinessSkinTexTextureView;
    /**
     * Found under R.id.touch_view and typed as GLSkinTexTouchView.
     */
    @NonNull
    public final GLSkinTexTouchView ruddinessTouchView;
    /**
     * Typed as the app's UnderlineView rather than a TextView.
     */
    @NonNull
    public final UnderlineView ruddinessTvCompare;
    @NonNull
    public final View ruddinessViewBottom;
    /**
     * Found under R.id.constraint_layout3.
     */
    @NonNull
    public final ConstraintLayout constraintLayoutThree;
    @NonNull
    public final TextView textView;
    /**
     * Found under R.id.text_view2.
     */
    @NonNull
    public final TextView textViewTwo;
    /**
     * Found under R.id.relative_layout1.
     */
    @NonNull
    public final RelativeLayout relativeLayoutOne;
    /**
     * The view handed to bind, cast to RelativeLayout. It is never searched for by id, and
     * getRoot() exposes it.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Only stores references and validates nothing. The argument list is positional and repeats
     * types, with several ImageView, RelativeLayout, ConstraintLayout, TextView and
     * BidirectionalSeekBar parameters. Reordering it here or in bind's call would therefore swap
     * views among fields without a compile error.
     */
    private ActivityGlSkintexBinding(@NonNull RelativeLayout rootView, @NonNull BidirectionalSeekBar adjustSeekbarView, @NonNull TextView adjustTvIncreaseInfo, @NonNull ConstraintLayout clFaceAdjustModify, @NonNull ImageView cmBtnCancel, @NonNull ImageView ivAutoAdjust, @NonNull ImageView ivBtnResetAllIncrease, @NonNull ImageView ivBussinessClose, @NonNull ImageView ivFaceAdjustModify, @NonNull ImageView ivFitFaceReset, @NonNull ImageView ivRemove, @NonNull ImageView ivTouchOval, @NonNull ConstraintLayout layoutActionbar, @NonNull ConstraintLayout layoutAdjustamt, @NonNull RelativeLayout layoutBussinessVip, @NonNull EditUnlockView layoutBussinessVipNew, @NonNull RelativeLayout layoutColorSeekbarContainer, @NonNull ImageView layoutColorSeekbarTipImg, @NonNull ImageView layoutColorSeekbarTipImgGuide, @NonNull ImageView layoutColorSeekbarTipImgOnLeft, @NonNull ImageView layoutColorSeekbarTipImgOnRight, @NonNull RelativeLayout layoutCpmpareImg, @NonNull RelativeLayout layoutFourStep, @NonNull LinearLayout menuBack, @NonNull TextView menuReset, @NonNull BidirectionalSeekBar menuSeekbar1View, @NonNull Group groupMenuSeekbar1, @NonNull View groupMenuSeekbar1Bg, @NonNull BidirectionalSeekBar menuSeekbar2View, @NonNull SkinTexTextureView ruddinessSkinTexTextureView, @NonNull GLSkinTexTouchView ruddinessTouchView, @NonNull UnderlineView ruddinessTvCompare, @NonNull View ruddinessViewBottom, @NonNull ConstraintLayout constraintLayoutThree, @NonNull TextView textView, @NonNull TextView textViewTwo, @NonNull RelativeLayout relativeLayoutOne) {
        this.rootView = rootView;
        this.adjustSeekbarView = adjustSeekbarView;
        this.adjustTvIncreaseInfo = adjustTvIncreaseInfo;
        this.clFaceAdjustModify = clFaceAdjustModify;
        this.cmBtnCancel = cmBtnCancel;
        this.ivAutoAdjust = ivAutoAdjust;
        this.ivBtnResetAllIncrease = ivBtnResetAllIncrease;
        this.ivBussinessClose = ivBussinessClose;
        this.ivFaceAdjustModify = ivFaceAdjustModify;
        this.ivFitFaceReset = ivFitFaceReset;
        this.ivRemove = ivRemove;
        this.ivTouchOval = ivTouchOval;
        this.layoutActionbar = layoutActionbar;
        this.layoutAdjustamt = layoutAdjustamt;
        this.layoutBussinessVip = layoutBussinessVip;
        this.layoutBussinessVipNew = layoutBussinessVipNew;
        this.layoutColorSeekbarContainer = layoutColorSeekbarContainer;
        this.layoutColorSeekbarTipImg = layoutColorSeekbarTipImg;
        this.layoutColorSeekbarTipImgGuide = layoutColorSeekbarTipImgGuide;
        this.layoutColorSeekbarTipImgOnLeft = layoutColorSeekbarTipImgOnLeft;
        this.layoutColorSeekbarTipImgOnRight = layoutColorSeekbarTipImgOnRight;
        this.layoutCpmpareImg = layoutCpmpareImg;
        this.layoutFourStep = layoutFourStep;
        this.menuBack = menuBack;
        this.menuReset = menuReset;
        this.menuSeekbar1View = menuSeekbar1View;
        this.groupMenuSeekbar1 = groupMenuSeekbar1;
        this.groupMenuSeekbar1Bg = groupMenuSeekbar1Bg;
        this.menuSeekbar2View = menuSeekbar2View;
        this.ruddinessSkinTexTextureView = ruddinessSkinTexTextureView;
        this.ruddinessTouchView = ruddinessTouchView;
        this.ruddinessTvCompare = ruddinessTvCompare;
        this.ruddinessViewBottom = ruddinessViewBottom;
        this.constraintLayoutThree = constraintLayoutThree;
        this.textView = textView;
        this.textViewTwo = textViewTwo;
        this.relativeLayoutOne = relativeLayoutOne;
    }

    /**
     * Returns the exact view bind received, not any of the ConstraintLayout or RelativeLayout
     * children held in other fields.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Requires a top view whose subtree holds every listed id and which is a RelativeLayout. The
     * only cast of rootView is in the final constructor call, so all lookups run before a top view
     * of another class raises ClassCastException.
     */
    @NonNull
    public static ActivityGlSkintexBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, since each step sets it before searching. When a
        // search returns null, control leaves every nested block with id still naming that view.
        // For example, if text_view2 is absent: all earlier searches pass, id becomes
        // R.id.text_view2, the check fails, and the exception names it. relative_layout1 is then
        // never searched, so a second missing view stays unreported until the first is added.
        int id;
        {
            id = R.id.adjust_seekbar_view;
            // findChildViewById searches the children below rootView. The result is cast to the
            // local's type on assignment, so a view of an unrelated class under this id throws
            // ClassCastException rather than yielding null.
            BidirectionalSeekBar adjustSeekbarView = ViewBindings.findChildViewById(rootView, R.id.adjust_seekbar_view);
            if (adjustSeekbarView != null) {
                id = R.id.adjust_tv_increase_info;
                TextView adjustTvIncreaseInfo = ViewBindings.findChildViewById(rootView, R.id.adjust_tv_increase_info);
                if (adjustTvIncreaseInfo != null) {
                    id = R.id.cl_face_adjust_modify;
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
                                        // Three consecutive ImageView lookups use ids whose names
                                        // differ from their fields: fifth_icon, image_view5 and
                                        // image_view6 fill ivFaceAdjustModify, ivFitFaceReset and
                                        // ivRemove in that order.
                                        id = R.id.fifth_icon;
                                        ImageView ivFaceAdjustModify = ViewBindings.findChildViewById(rootView, R.id.fifth_icon);
                                        if (ivFaceAdjustModify != null) {
                                            id = R.id.image_view5;
                                            ImageView ivFitFaceReset = ViewBindings.findChildViewById(rootView, R.id.image_view5);
                                            if (ivFitFaceReset != null) {
                                                id = R.id.image_view6;
                                                ImageView ivRemove = ViewBindings.findChildViewById(rootView, R.id.image_view6);
                                                if (ivRemove != null) {
                                                    id = R.id.iv_touch_oval;
                                                    ImageView ivTouchOval = ViewBindings.findChildViewById(rootView, R.id.iv_touch_oval);
                                                    if (ivTouchOval != null) {
                                                        id = R.id.constraint_layout2;
                                                        ConstraintLayout layoutActionbar = ViewBindings.findChildViewById(rootView, R.id.constraint_layout2);
                                                        if (layoutActionbar != null) {
                                                            id = R.id.layout_adjustamt;
                                                            ConstraintLayout layoutAdjustamt = ViewBindings.findChildViewById(rootView, R.id.layout_adjustamt);
                                                            if (layoutAdjustamt != null) {
                                                                id = R.id.frame_layout;
                                                                RelativeLayout layoutBussinessVip = ViewBindings.findChildViewById(rootView, R.id.frame_layout);
                                                                if (layoutBussinessVip != null) {
                                                                    id = R.id.edit_unlock_view;
                                                                    EditUnlockView layoutBussinessVipNew = ViewBindings.findChildViewById(rootView, R.id.edit_unlock_view);
                                                                    if (layoutBussinessVipNew != null) {
                                                                        id = R.id.bottom_layout;
                                                                        RelativeLayout layoutColorSeekbarContainer = ViewBindings.findChildViewById(rootView, R.id.bottom_layout);
                                                                        if (layoutColorSeekbarContainer != null) {
                                                                            id = R.id.layout_color_seekbar_tip_img;
                                                                            ImageView layoutColorSeekbarTipImg = ViewBindings.findChildViewById(rootView, R.id.layout_color_seekbar_tip_img);
                                                                            if (layoutColorSeekbarTipImg != null) {
                                                                                id = R.id.layout_color_seekbar_tip_img_guide;
                                                                                ImageView layoutColorSeekbarTipImgGuide = ViewBindings.findChildViewById(rootView, R.id.layout_color_seekbar_tip_img_guide);
                                                                                if (layoutColorSeekbarTipImgGuide != null) {
                                                                                    id = R.id.layout_color_seekbar_tip_img_on_left;
                                                                                    ImageView layoutColorSeekbarTipImgOnLeft = ViewBindings.findChildViewById(rootView, R.id.layout_color_seekbar_tip_img_on_left);
                                                                                    if (layoutColorSeekbarTipImgOnLeft != null) {
                                                                                        id = R.id.layout_color_seekbar_tip_img_on_right;
                                                                                        ImageView layoutColorSeekbarTipImgOnRight = ViewBindings.findChildViewById(rootView, R.id.layout_color_seekbar_tip_img_on_right);
                                                                                        if (layoutColorSeekbarTipImgOnRight != null) {
                                                                                            id = R.id.layout_cpmpare_img;
                                                                                            RelativeLayout layoutCpmpareImg = ViewBindings.findChildViewById(rootView, R.id.layout_cpmpare_img);
                                                                                            if (layoutCpmpareImg != null) {
                                                                                                id = R.id.right_layout;
                                                                                                RelativeLayout layoutFourStep = ViewBindings.findChildViewById(rootView, R.id.right_layout);
                                                                                                if (layoutFourStep != null) {
                                                                                                    id = R.id.control_bar;
                                                                                                    LinearLayout menuBack = ViewBindings.findChildViewById(rootView, R.id.control_bar);
                                                                                                    if (menuBack != null) {
                                                                                                        id = R.id.menu_reset;
                                                                                                        TextView menuReset = ViewBindings.findChildViewById(rootView, R.id.menu_reset);
                                                                                                        if (menuReset != null) {
                                                                                                            id = R.id.menu_seekbar1_view;
                                                                                                            BidirectionalSeekBar menuSeekbar1View = ViewBindings.findChildViewById(rootView, R.id.menu_seekbar1_view);
                                                                                                            if (menuSeekbar1View != null) {
                                                                                                                id = R.id.group_menu_seekbar1;
                                                                                                                // A Group is looked up like any other view, so it
                                                                                                                // needs an id in the layout. A missing Group fails
                                                                                                                // bind just as a missing button does.
                                                                                                                Group groupMenuSeekbar1 = ViewBindings.findChildViewById(rootView, R.id.group_menu_seekbar1);
                                                                                                                if (groupMenuSeekbar1 != null) {
                                                                                                                    id = R.id.divider_view;
                                                                                                                    View groupMenuSeekbar1Bg = ViewBindings.findChildViewById(rootView, R.id.divider_view);
                                                                                                                    if (groupMenuSeekbar1Bg != null) {
                                                                                                                        id = R.id.menu_seekbar2_view;
                                                                                                                        BidirectionalSeekBar menuSeekbar2View = ViewBindings.findChildViewById(rootView, R.id.menu_seekbar2_view);
                                                                                                                        if (menuSeekbar2View != null) {
                                                                                                                            id = R.id.texture_view;
                                                                                                                            // texture_view and touch_view are searched only
                                                                                                                            // after both seekbars and the Group, so a layout
                                                                                                                            // missing several views reports the earlier ones
                                                                                                                            // first.
                                                                                                                            SkinTexTextureView ruddinessSkinTexTextureView = ViewBindings.findChildViewById(rootView, R.id.texture_view);
                                                                                                                            if (ruddinessSkinTexTextureView != null) {
                                                                                                                                id = R.id.touch_view;
                                                                                                                                GLSkinTexTouchView ruddinessTouchView = ViewBindings.findChildViewById(rootView, R.id.touch_view);
                                                                                                                                if (ruddinessTouchView != null) {
                                                                                                                                    id = R.id.ruddiness_tv_compare;
                                                                                                                                    UnderlineView ruddinessTvCompare = ViewBindings.findChildViewById(rootView, R.id.ruddiness_tv_compare);
                                                                                                                                    if (ruddinessTvCompare != null) {
                                                                                                                                        id = R.id.ruddiness_viewBottom;
                                                                                                                                        View ruddinessViewBottom = ViewBindings.findChildViewById(rootView, R.id.ruddiness_viewBottom);
                                                                                                                                        if (ruddinessViewBottom != null) {
                                                                                                                                            id = R.id.constraint_layout3;
                                                                                                                                            ConstraintLayout constraintLayoutThree = ViewBindings.findChildViewById(rootView, R.id.constraint_layout3);
                                                                                                                                            if (constraintLayoutThree != null) {
                                                                                                                                                id = R.id.text_view;
                                                                                                                                                TextView textView = ViewBindings.findChildViewById(rootView, R.id.text_view);
                                                                                                                                                if (textView != null) {
                                                                                                                                                    id = R.id.text_view2;
                                                                                                                                                    TextView textViewTwo = ViewBindings.findChildViewById(rootView, R.id.text_view2);
                                                                                                                                                    if (textViewTwo != null) {
                                                                                                                                                        id = R.id.relative_layout1;
                                                                                                                                                        RelativeLayout relativeLayoutOne = ViewBindings.findChildViewById(rootView, R.id.relative_layout1);
                                                                                                                                                        if (relativeLayoutOne != null) {
                                                                                                                                                        // Reached only when every lookup above returned
                                                                                                                                                        // non-null, so no field of the returned object is
                                                                                                                                                        // null. The arguments follow the constructor's
                                                                                                                                                        // parameter order exactly.
                                                                                                                                                        return new ActivityGlSkintexBinding(((RelativeLayout) rootView), adjustSeekbarView, adjustTvIncreaseInfo, clFaceAdjustModify, cmBtnCancel, ivAutoAdjust, ivBtnResetAllIncrease, ivBussinessClose, ivFaceAdjustModify, ivFitFaceReset, ivRemove, ivTouchOval, layoutActionbar, layoutAdjustamt, layoutBussinessVip, layoutBussinessVipNew, layoutColorSeekbarContainer, layoutColorSeekbarTipImg, layoutColorSeekbarTipImgGuide, layoutColorSeekbarTipImgOnLeft, layoutColorSeekbarTipImgOnRight, layoutCpmpareImg, layoutFourStep, menuBack, menuReset, menuSeekbar1View, groupMenuSeekbar1, groupMenuSeekbar1Bg, menuSeekbar2View, ruddinessSkinTexTextureView, ruddinessTouchView, ruddinessTvCompare, ruddinessViewBottom, constraintLayoutThree, textView, textViewTwo, relativeLayoutOne);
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
        // getResourceName turns the id left by the failed step into its full package:type/entry
        // name, for example one ending in id/text_view2.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing during binding makes a layout that lacks a required view fail at once, rather
        // than leaving a null field for later code to hit.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates with no parent, so the top view gets no container layout params. It is the same as
     * calling the three-argument form with null and false.
     */
    @NonNull
    public static ActivityGlSkintexBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null whenever attachToParent is true, because addView is then called on
     * it.
     */
    @NonNull
    public static ActivityGlSkintexBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Giving parent with attach set to false lets the inflater create layout params of
        // parent's type without adding the view. Attaching is a separate step below.
        View root = inflater.inflate(R.layout.activity_gl_skintex, parent, false);
        if (attachToParent) {
            // The view is added before bind runs, so it is already inside parent when the
            // required-view checks happen.
            parent.addView(root);
        }
        // Every required-view check runs in this call, after inflation. A layout missing any of
        // the listed ids throws from here.
        return bind(root);
    }
}
