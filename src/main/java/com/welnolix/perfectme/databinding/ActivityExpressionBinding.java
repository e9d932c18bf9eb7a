/*
 * Binds the R.layout.activity_expression tree, rooted in a RelativeLayout, to thirty-one typed
 * fields, several of them custom views from the app's view packages. inflate builds the tree and
 * delegates to bind, which resolves each id in a fixed order inside one labeled block. bind hands
 * the results, one of them a nested binding, to the private constructor. The first id that cannot
 * be found stops the chain and becomes a NullPointerException naming that resource.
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
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.AigcLoadingView;
import com.welnolix.perfectme.view.AutoEnhanceView;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.FaceExpressionTextureView;
import com.welnolix.perfectme.view.gltouch.FaceTouchMaskView;
import com.welnolix.perfectme.view.gltouch.GLFaceTouchView;

public final class ActivityExpressionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AutoEnhanceView autoEnhanceView;

  @NonNull
  public final ConstraintLayout btnReset;

  /**
   * Bound from R.id.edit; the field name does not follow that id.
   */
  @NonNull
  public final ImageView imageView6;

  /**
   * Bound from R.id.global.
   */
  @NonNull
  public final ImageView imageView7;

  @NonNull
  public final ImageView im2D;

  @NonNull
  public final ImageView imgTip;

  @NonNull
  public final ImageView improveLayoutBack2d;

  @NonNull
  public final ImageView improveLayoutCompare2d;

  @NonNull
  public final ImageView improveLayoutTopInfoSave;

  @NonNull
  public final RelativeLayout improveTopLayout2d;

  @NonNull
  public final EditUnlockView llUnlock;

  @NonNull
  public final RelativeLayout loadingRl;

  @NonNull
  public final FaceTouchMaskView maskView;

  @NonNull
  public final ImageView pic;

  @NonNull
  public final ImageFilterView preview;

  /**
   * Bound from R.id.reset_ll.
   */
  @NonNull
  public final LinearLayout linearLayout3;

  @NonNull
  public final AigcLoadingView showLoadingView;

  @NonNull
  public final TextView showLoadingViewBackup;

  @NonNull
  public final View starVhoLine;

  @NonNull
  public final LinearLayout tabLl;

  /**
   * Holds a nested binding rather than a view; bind builds it from the view found at
   * R.id.tab_view.
   */
  @NonNull
  public final ItemFaceDetectOnlineBinding tabView;

  @NonNull
  public final RecyclerView tagRv;

  @NonNull
  public final View tagRvLine;

  @NonNull
  public final TextView tvRatio;

  @NonNull
  public final FaceExpressionTextureView txtView;

  /**
   * Bound from R.id.update, an id the func-detail binding also looks up; each lookup searches only
   * under its own root, so the two do not collide.
   */
  @NonNull
  public final TextView textView4;

  /**
   * Bound from R.id.update_bottom_line.
   */
  @NonNull
  public final View dividerView3;

  /**
   * Holds the GLFaceTouchView at R.id.touch_view, not the root.
   */
  @NonNull
  public final GLFaceTouchView view;

  @NonNull
  public final ImageView vitTip;

  /**
   * Bound from R.id.vit_tv.
   */
  @NonNull
  public final TextView textView3;

  /**
   * Bound from R.id.vit_tv_line.
   */
  @NonNull
  public final View dividerView;

  /**
   * Takes thirty-two arguments in the positional order bind resolves them. With nine ImageViews,
   * four TextViews and four plain Views among them, a swapped pair of the same type still compiles
   * and binds the wrong view.
   */
  private ActivityExpressionBinding(@NonNull RelativeLayout rootView,
      @NonNull AutoEnhanceView autoEnhanceView, @NonNull ConstraintLayout btnReset,
      @NonNull ImageView imageView6, @NonNull ImageView imageView7, @NonNull ImageView im2D,
      @NonNull ImageView imgTip, @NonNull ImageView improveLayoutBack2d,
      @NonNull ImageView improveLayoutCompare2d, @NonNull ImageView improveLayoutTopInfoSave,
      @NonNull RelativeLayout improveTopLayout2d, @NonNull EditUnlockView llUnlock,
      @NonNull RelativeLayout loadingRl, @NonNull FaceTouchMaskView maskView,
      @NonNull ImageView pic, @NonNull ImageFilterView preview, @NonNull LinearLayout linearLayout3,
      @NonNull AigcLoadingView showLoadingView, @NonNull TextView showLoadingViewBackup,
      @NonNull View starVhoLine, @NonNull LinearLayout tabLl,
      @NonNull ItemFaceDetectOnlineBinding tabView, @NonNull RecyclerView tagRv,
      @NonNull View tagRvLine, @NonNull TextView tvRatio,
      @NonNull FaceExpressionTextureView txtView, @NonNull TextView textView4,
      @NonNull View dividerView3, @NonNull GLFaceTouchView view, @NonNull ImageView vitTip,
      @NonNull TextView textView3, @NonNull View dividerView) {
    this.rootView = rootView;
    this.autoEnhanceView = autoEnhanceView;
    this.btnReset = btnReset;
    this.imageView6 = imageView6;
    this.imageView7 = imageView7;
    this.im2D = im2D;
    this.imgTip = imgTip;
    this.improveLayoutBack2d = improveLayoutBack2d;
    this.improveLayoutCompare2d = improveLayoutCompare2d;
    this.improveLayoutTopInfoSave = improveLayoutTopInfoSave;
    this.improveTopLayout2d = improveTopLayout2d;
    this.llUnlock = llUnlock;
    this.loadingRl = loadingRl;
    this.maskView = maskView;
    this.pic = pic;
    this.preview = preview;
    this.linearLayout3 = linearLayout3;
    this.showLoadingView = showLoadingView;
    this.showLoadingViewBackup = showLoadingViewBackup;
    this.starVhoLine = starVhoLine;
    this.tabLl = tabLl;
    this.tabView = tabView;
    this.tagRv = tagRv;
    this.tagRvLine = tagRvLine;
    this.tvRatio = tvRatio;
    this.txtView = txtView;
    this.textView4 = textView4;
    this.dividerView3 = dividerView3;
    this.view = view;
    this.vitTip = vitTip;
    this.textView3 = textView3;
    this.dividerView = dividerView;
  }

  /**
   * Returns the same RelativeLayout that bind cast and stored, that is, the view inflate produced
   * or the one passed to bind.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent and no attach, so the root's layout parameters are not resolved
   * against any container.
   */
  @NonNull
  public static ActivityExpressionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent without attaching so layout parameters come from parent, then adds the
   * root by hand only when attachToParent is true; that path needs a non-null parent.
   */
  @NonNull
  public static ActivityExpressionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_expression, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Precondition: rootView must be a RelativeLayout with all thirty-one ids below it; anything
   * less throws.
   */
  @NonNull
  public static ActivityExpressionBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view, whose id is then reported.
    int id;
    missingId: {
      // Order matters for the report: if both btn_reset and ll_unlock are absent, the chain stops
      // at btn_reset and ll_unlock is never checked.
      id = R.id.auto_enhance_view;
      AutoEnhanceView autoEnhanceView = ViewBindings.findChildViewById(rootView, id);
      if (autoEnhanceView == null) {
        break missingId;
      }

      id = R.id.btn_reset;
      ConstraintLayout btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      // The view at R.id.edit feeds the field imageView6; renaming the id in the layout means
      // changing this lookup, while the field name stays independent of it.
      id = R.id.edit;
      ImageView imageView6 = ViewBindings.findChildViewById(rootView, id);
      if (imageView6 == null) {
        break missingId;
      }

      id = R.id.global;
      ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.id.im_2d;
      ImageView im2D = ViewBindings.findChildViewById(rootView, id);
      if (im2D == null) {
        break missingId;
      }

      id = R.id.img_tip;
      ImageView imgTip = ViewBindings.findChildViewById(rootView, id);
      if (imgTip == null) {
        break missingId;
      }

      id = R.id.improve_layout_back_2d;
      ImageView improveLayoutBack2d = ViewBindings.findChildViewById(rootView, id);
      if (improveLayoutBack2d == null) {
        break missingId;
      }

      id = R.id.improve_layout_compare_2d;
      ImageView improveLayoutCompare2d = ViewBindings.findChildViewById(rootView, id);
      if (improveLayoutCompare2d == null) {
        break missingId;
      }

      id = R.id.improve_layout_top_info_save;
      ImageView improveLayoutTopInfoSave = ViewBindings.findChildViewById(rootView, id);
      if (improveLayoutTopInfoSave == null) {
        break missingId;
      }

      id = R.id.improve_top_layout_2d;
      RelativeLayout improveTopLayout2d = ViewBindings.findChildViewById(rootView, id);
      if (improveTopLayout2d == null) {
        break missingId;
      }

      id = R.id.ll_unlock;
      EditUnlockView llUnlock = ViewBindings.findChildViewById(rootView, id);
      if (llUnlock == null) {
        break missingId;
      }

      id = R.id.loading_rl;
      RelativeLayout loadingRl = ViewBindings.findChildViewById(rootView, id);
      if (loadingRl == null) {
        break missingId;
      }

      id = R.id.mask_view;
      FaceTouchMaskView maskView = ViewBindings.findChildViewById(rootView, id);
      if (maskView == null) {
        break missingId;
      }

      id = R.id.pic;
      ImageView pic = ViewBindings.findChildViewById(rootView, id);
      if (pic == null) {
        break missingId;
      }

      id = R.id.preview;
      ImageFilterView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.reset_ll;
      LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout3 == null) {
        break missingId;
      }

      id = R.id.show_loading_view;
      AigcLoadingView showLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (showLoadingView == null) {
        break missingId;
      }

      id = R.id.show_loading_view_backup;
      TextView showLoadingViewBackup = ViewBindings.findChildViewById(rootView, id);
      if (showLoadingViewBackup == null) {
        break missingId;
      }

      id = R.id.star_vho_line;
      View starVhoLine = ViewBindings.findChildViewById(rootView, id);
      if (starVhoLine == null) {
        break missingId;
      }

      id = R.id.tab_ll;
      LinearLayout tabLl = ViewBindings.findChildViewById(rootView, id);
      if (tabLl == null) {
        break missingId;
      }

      id = R.id.tab_view;
      // Fetched as a plain View because it only serves as the root handed to the nested binding.
      View tabView = ViewBindings.findChildViewById(rootView, id);
      if (tabView == null) {
        break missingId;
      }
      // Binding the nested layout here means any exception thrown by
      // ItemFaceDetectOnlineBinding.bind surfaces before tag_rv and the later ids are looked up.
      ItemFaceDetectOnlineBinding binding_tabView = ItemFaceDetectOnlineBinding.bind(tabView);

      id = R.id.tag_rv;
      RecyclerView tagRv = ViewBindings.findChildViewById(rootView, id);
      if (tagRv == null) {
        break missingId;
      }

      id = R.id.tag_rv_line;
      View tagRvLine = ViewBindings.findChildViewById(rootView, id);
      if (tagRvLine == null) {
        break missingId;
      }

      id = R.id.tv_ratio;
      TextView tvRatio = ViewBindings.findChildViewById(rootView, id);
      if (tvRatio == null) {
        break missingId;
      }

      id = R.id.txtView;
      FaceExpressionTextureView txtView = ViewBindings.findChildViewById(rootView, id);
      if (txtView == null) {
        break missingId;
      }

      id = R.id.update;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.update_bottom_line;
      View dividerView3 = ViewBindings.findChildViewById(rootView, id);
      if (dividerView3 == null) {
        break missingId;
      }

      id = R.id.touch_view;
      GLFaceTouchView view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = R.id.vit_tip;
      ImageView vitTip = ViewBindings.findChildViewById(rootView, id);
      if (vitTip == null) {
        break missingId;
      }

      id = R.id.vit_tv;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.vit_tv_line;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      // Runs only after all thirty-one lookups succeed; the cast throws ClassCastException for a
      // root that is not a RelativeLayout, and binding_tabView fills the tabView slot.
      return new ActivityExpressionBinding((RelativeLayout) rootView, autoEnhanceView, btnReset,
          imageView6, imageView7, im2D, imgTip, improveLayoutBack2d, improveLayoutCompare2d,
          improveLayoutTopInfoSave, improveTopLayout2d, llUnlock, loadingRl, maskView, pic, preview,
          linearLayout3, showLoadingView, showLoadingViewBackup, starVhoLine, tabLl, binding_tabView,
          tagRv, tagRvLine, tvRatio, txtView, textView4, dividerView3, view, vitTip, textView3,
          dividerView);
    }
    // id holds the lookup that broke out, for example R.id.vit_tv_line when only the last view is
    // absent; getResourceName turns it into a package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
