/*
 * Wraps the views of one inflated layout in a holder whose typed final fields give callers direct
 * access to each child without repeated lookups. Control enters through either inflate overload,
 * which inflates the layout resource and hands the root to bind. bind can also be called directly
 * on a root that was already inflated. bind resolves forty-eight children by resource ID in a
 * fixed order and throws at the first one that is absent. Otherwise it passes all of them, with
 * the root, to the private constructor. The binding only holds references and does not change any
 * view's state.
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
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.UnderlineView;
import com.welnolix.perfectme.view.mesh.BlurMeshView;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.welnolix.perfectme.view.touch.BlurTouchView;
import com.airbnb.lottie.LottieAnimationView;

/**
 * Implements ViewBinding so generic code can ask for the root through getRoot. Every field is
 * final and set once in the constructor, so a binding never points at a different view after bind
 * returns.
 */
public final class ActivityBlurBinding implements ViewBinding {
  /**
   * The layout's top-level view. bind casts the root it was given to RelativeLayout, so a root of
   * any other type fails with ClassCastException at that cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The public child references start here. Each is non-null because bind builds a binding only
   * after every lookup has found a view, so callers need no null checks.
   */
  @NonNull
  public final UnderlineView underlineView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final UnderlineView underlineView2;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final RecyclerView recyclerView2;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final ImageView imageView5;

  @NonNull
  public final ImageView imageView6;

  @NonNull
  public final ImageView imageView7;

  /**
   * Typed as plain View, so bind accepts any view class with this ID, and callers get only View
   * methods without a cast.
   */
  @NonNull
  public final View view;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final EditUnlockView editUnlockView;

  @NonNull
  public final RelativeLayout relativeLayout2;

  /**
   * ConstraintLayout Group helpers. Changing a group's visibility applies to the views it
   * references rather than to a view of its own.
   */
  @NonNull
  public final Group group;

  @NonNull
  public final Group group2;

  /**
   * Guidelines are ConstraintLayout positioning aids that are not drawn. They are still required
   * children, so each must exist in the layout just like the visible views.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final Guideline guideline5;

  @NonNull
  public final ImageView imageView8;

  @NonNull
  public final ImageView imageView9;

  @NonNull
  public final ImageView imageView10;

  @NonNull
  public final ImageView imageView11;

  @NonNull
  public final ImageView imageView12;

  @NonNull
  public final ImageView imageView13;

  @NonNull
  public final LinearLayout linearLayout;

  /**
   * Comes from the Lottie library. The binding only holds the view; starting or stopping an
   * animation is left to callers.
   */
  @NonNull
  public final LottieAnimationView lottieAnimationView;

  @NonNull
  public final TargetMeshView targetMeshView;

  /**
   * seekBar and seekBar2 share the app's BidirectionalSeekBar type but are distinct views resolved
   * from different IDs.
   */
  @NonNull
  public final BidirectionalSeekBar seekBar;

  @NonNull
  public final FrameLayout frameLayout2;

  @NonNull
  public final RecyclerView recyclerView3;

  @NonNull
  public final View view2;

  @NonNull
  public final BlurMeshView blurMeshView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final BlurTouchView blurTouchView;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final BidirectionalSeekBar seekBar2;

  /**
   * Private, so instances come only from bind, which is what guarantees every argument is
   * non-null. The parameter order must match the call in bind exactly, because many arguments
   * share a type and a swapped pair would still compile.
   */
  private ActivityBlurBinding(@NonNull RelativeLayout rootView,
      @NonNull UnderlineView underlineView, @NonNull RecyclerView recyclerView,
      @NonNull UnderlineView underlineView2, @NonNull FrameLayout frameLayout,
      @NonNull RecyclerView recyclerView2, @NonNull ConstraintLayout constraintLayout,
      @NonNull ImageView imageView, @NonNull ImageView imageView2, @NonNull ImageView imageView3,
      @NonNull ImageView imageView4, @NonNull ImageView imageView5, @NonNull ImageView imageView6,
      @NonNull ImageView imageView7, @NonNull View view, @NonNull RelativeLayout relativeLayout,
      @NonNull EditUnlockView editUnlockView, @NonNull RelativeLayout relativeLayout2,
      @NonNull Group group, @NonNull Group group2, @NonNull Guideline guideline,
      @NonNull Guideline guideline2, @NonNull Guideline guideline3, @NonNull Guideline guideline4,
      @NonNull Guideline guideline5, @NonNull ImageView imageView8, @NonNull ImageView imageView9,
      @NonNull ImageView imageView10, @NonNull ImageView imageView11,
      @NonNull ImageView imageView12, @NonNull ImageView imageView13,
      @NonNull LinearLayout linearLayout, @NonNull LottieAnimationView lottieAnimationView,
      @NonNull TargetMeshView targetMeshView, @NonNull BidirectionalSeekBar seekBar,
      @NonNull FrameLayout frameLayout2, @NonNull RecyclerView recyclerView3,
      @NonNull View view2, @NonNull BlurMeshView blurMeshView, @NonNull TextView textView,
      @NonNull TextView textView2, @NonNull BlurTouchView blurTouchView,
      @NonNull TextView textView3, @NonNull TextView textView4, @NonNull TextView textView5,
      @NonNull TextView textView6, @NonNull TextView textView7, @NonNull TextView textView8,
      @NonNull BidirectionalSeekBar seekBar2) {
    // These assignments copy references only; the views are neither cloned nor modified.
    this.rootView = rootView;
    this.underlineView = underlineView;
    this.recyclerView = recyclerView;
    this.underlineView2 = underlineView2;
    this.frameLayout = frameLayout;
    this.recyclerView2 = recyclerView2;
    this.constraintLayout = constraintLayout;
    this.imageView = imageView;
    this.imageView2 = imageView2;
    this.imageView3 = imageView3;
    this.imageView4 = imageView4;
    this.imageView5 = imageView5;
    this.imageView6 = imageView6;
    this.imageView7 = imageView7;
    this.view = view;
    this.relativeLayout = relativeLayout;
    this.editUnlockView = editUnlockView;
    this.relativeLayout2 = relativeLayout2;
    this.group = group;
    this.group2 = group2;
    this.guideline = guideline;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
    this.guideline4 = guideline4;
    this.guideline5 = guideline5;
    this.imageView8 = imageView8;
    this.imageView9 = imageView9;
    this.imageView10 = imageView10;
    this.imageView11 = imageView11;
    this.imageView12 = imageView12;
    this.imageView13 = imageView13;
    this.linearLayout = linearLayout;
    this.lottieAnimationView = lottieAnimationView;
    this.targetMeshView = targetMeshView;
    this.seekBar = seekBar;
    this.frameLayout2 = frameLayout2;
    this.recyclerView3 = recyclerView3;
    this.view2 = view2;
    this.blurMeshView = blurMeshView;
    this.textView = textView;
    this.textView2 = textView2;
    this.blurTouchView = blurTouchView;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.textView8 = textView8;
    this.seekBar2 = seekBar2;
  }

  /**
   * Returns the same root that bind received, typed as RelativeLayout, so an activity can pass it
   * straight to setContentView.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Overload for a root with no container: it passes null and false, so the root gets no layout
   * params from a parent and is not attached anywhere.
   */
  @NonNull
  public static ActivityBlurBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBlurBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always receives false for attaching, whatever the caller asked. A non-null
    // parent still supplies layout params for the root, and any attaching is done separately
    // below.
    View root = inflater.inflate(2131558445, parent, false);
    if (attachToParent) {
      // Adding the view by hand after inflating keeps root equal to the inflated layout. Inflating
      // with attach set to true would make the inflater return the parent instead, and bind would
      // then search the wrong tree.
      parent.addView(root);
    }
    // Attachment happens before bind, so if a child is missing, the root has already been added to
    // parent when the exception is thrown.
    return bind(root);
  }

  /**
   * Works on any root that was already inflated, not only one from inflate here. The root must
   * contain every child looked up below, or the call throws.
   */
  @NonNull
  public static ActivityBlurBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by its resource name.
    int id;
    // The labeled block gives all failures a single exit. Each lookup that returns null breaks out
    // to the code after the block. Control cannot fall off the block's end, because its last
    // statement returns.
    missingId: {
      // id is set before each lookup so that, after a break, it still holds the ID that failed.
      // For example, if this lookup succeeds and the next returns null, the error names the
      // resource behind the next ID rather than this one.
      id = 2131361957;
      // findChildViewById is generic, so the expected type comes from the variable. A view with
      // this ID but of an unrelated class causes a ClassCastException here instead of a break to
      // the error path.
      UnderlineView underlineView = ViewBindings.findChildViewById(rootView, id);
      if (underlineView == null) {
        break missingId;
      }

      id = 2131362060;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131362061;
      UnderlineView underlineView2 = ViewBindings.findChildViewById(rootView, id);
      if (underlineView2 == null) {
        break missingId;
      }

      id = 2131362070;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = 2131362071;
      RecyclerView recyclerView2 = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView2 == null) {
        break missingId;
      }

      id = 2131362076;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = 2131362081;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131362082;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = 2131362128;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = 2131362137;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = 2131362152;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = 2131362168;
      ImageView imageView6 = ViewBindings.findChildViewById(rootView, id);
      if (imageView6 == null) {
        break missingId;
      }

      id = 2131362191;
      ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
      if (imageView7 == null) {
        break missingId;
      }

      // Only presence is checked for this child, since View accepts every view class.
      id = 2131362313;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = 2131362317;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = 2131362428;
      EditUnlockView editUnlockView = ViewBindings.findChildViewById(rootView, id);
      if (editUnlockView == null) {
        break missingId;
      }

      id = 2131362430;
      RelativeLayout relativeLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout2 == null) {
        break missingId;
      }

      // Group helpers are looked up like any other child, so a missing Group fails the bind just
      // as a missing visible view would.
      id = 2131362567;
      Group group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = 2131362575;
      Group group2 = ViewBindings.findChildViewById(rootView, id);
      if (group2 == null) {
        break missingId;
      }

      id = 2131362591;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = 2131362592;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = 2131362593;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = 2131362594;
      Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
      if (guideline4 == null) {
        break missingId;
      }

      id = 2131362595;
      Guideline guideline5 = ViewBindings.findChildViewById(rootView, id);
      if (guideline5 == null) {
        break missingId;
      }

      // The order of lookups only decides which missing view gets reported first; the binding
      // produced on success is the same in any order.
      id = 2131362753;
      ImageView imageView8 = ViewBindings.findChildViewById(rootView, id);
      if (imageView8 == null) {
        break missingId;
      }

      id = 2131362770;
      ImageView imageView9 = ViewBindings.findChildViewById(rootView, id);
      if (imageView9 == null) {
        break missingId;
      }

      id = 2131362794;
      ImageView imageView10 = ViewBindings.findChildViewById(rootView, id);
      if (imageView10 == null) {
        break missingId;
      }

      id = 2131362799;
      ImageView imageView11 = ViewBindings.findChildViewById(rootView, id);
      if (imageView11 == null) {
        break missingId;
      }

      id = 2131362822;
      ImageView imageView12 = ViewBindings.findChildViewById(rootView, id);
      if (imageView12 == null) {
        break missingId;
      }

      id = 2131362871;
      ImageView imageView13 = ViewBindings.findChildViewById(rootView, id);
      if (imageView13 == null) {
        break missingId;
      }

      id = 2131363011;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = 2131363080;
      LottieAnimationView lottieAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnimationView == null) {
        break missingId;
      }

      id = 2131363145;
      TargetMeshView targetMeshView = ViewBindings.findChildViewById(rootView, id);
      if (targetMeshView == null) {
        break missingId;
      }

      id = 2131363233;
      BidirectionalSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = 2131363563;
      FrameLayout frameLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout2 == null) {
        break missingId;
      }

      id = 2131363564;
      RecyclerView recyclerView3 = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView3 == null) {
        break missingId;
      }

      id = 2131363602;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      id = 2131363634;
      BlurMeshView blurMeshView = ViewBindings.findChildViewById(rootView, id);
      if (blurMeshView == null) {
        break missingId;
      }

      id = 2131363755;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = 2131363760;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = 2131363790;
      BlurTouchView blurTouchView = ViewBindings.findChildViewById(rootView, id);
      if (blurTouchView == null) {
        break missingId;
      }

      id = 2131363821;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = 2131363838;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = 2131363884;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = 2131363896;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = 2131363903;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = 2131363963;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      // This is the last lookup. On success, control reaches the constructor call. On failure, the
      // break lands on the error path with this ID.
      id = 2131364187;
      BidirectionalSeekBar seekBar2 = ViewBindings.findChildViewById(rootView, id);
      if (seekBar2 == null) {
        break missingId;
      }

      // Reached only when every lookup above found a view. The root cast happens here, after the
      // children, so a missing child is reported before a root of the wrong type.
      return new ActivityBlurBinding((RelativeLayout) rootView, underlineView, recyclerView,
          underlineView2, frameLayout, recyclerView2, constraintLayout, imageView, imageView2,
          imageView3, imageView4, imageView5, imageView6, imageView7, view, relativeLayout,
          editUnlockView, relativeLayout2, group, group2, guideline, guideline2, guideline3,
          guideline4, guideline5, imageView8, imageView9, imageView10, imageView11, imageView12,
          imageView13, linearLayout, lottieAnimationView, targetMeshView, seekBar, frameLayout2,
          recyclerView3, view2, blurMeshView, textView, textView2, blurTouchView, textView3,
          textView4, textView5, textView6, textView7, textView8, seekBar2);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for the message. It
    // throws Resources.NotFoundException instead if these resources do not know the ID.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers never hold a partly built binding. The
    // message ends with the resource name of the first missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
