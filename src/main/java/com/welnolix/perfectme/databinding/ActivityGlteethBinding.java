/*
 * Holds typed references to the views of one screen layout whose root is a RelativeLayout, so
 * callers reach each widget through a field instead of repeated id lookups. Callers either use an
 * inflate overload, which inflates the layout and hands its root to bind, or call bind on a view
 * tree they already have. bind looks up thirty-three child views in a fixed order and throws at
 * the first absent one, naming its resource. Only when every view is present does it build the
 * instance through the private constructor, and all fields are final and set once.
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

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.UnderlineView;
import com.welnolix.perfectme.view.gltouch.GLOperateView;
import com.welnolix.perfectme.view.texture.TeethTextureView;

public final class ActivityGlteethBinding implements ViewBinding {
  /**
   * The inflated root is kept private and reached only through getRoot, while each child view is a
   * public final field.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is one of three BidirectionalSeekBar fields. Each is bound to its own id in bind, so
   * swapping two ids there would quietly swap which slider a caller drives.
   */
  @NonNull
  public final BidirectionalSeekBar seekBarFirst;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ConstraintLayout containerFirst;

  @NonNull
  public final ImageView iconFirst;

  @NonNull
  public final ImageView iconSecond;

  @NonNull
  public final ImageView iconThird;

  @NonNull
  public final ImageView iconFourth;

  @NonNull
  public final ImageView iconFifth;

  @NonNull
  public final ImageView iconSixth;

  @NonNull
  public final ImageView iconSeventh;

  @NonNull
  public final ImageView iconEighth;

  @NonNull
  public final ConstraintLayout containerSecond;

  @NonNull
  public final ConstraintLayout containerThird;

  @NonNull
  public final RelativeLayout layoutFirst;

  /**
   * EditUnlockView, like the other app view classes here, is required by bind exactly as the
   * platform widgets are.
   */
  @NonNull
  public final EditUnlockView unlockView;

  @NonNull
  public final RelativeLayout layoutSecond;

  @NonNull
  public final ImageView iconNinth;

  @NonNull
  public final ImageView iconTenth;

  @NonNull
  public final ImageView iconEleventh;

  @NonNull
  public final ImageView iconTwelfth;

  @NonNull
  public final ImageView iconThirteenth;

  @NonNull
  public final RelativeLayout layoutThird;

  @NonNull
  public final RelativeLayout layoutFourth;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final BidirectionalSeekBar seekBarSecond;

  /**
   * A ConstraintLayout Group is a helper, not a drawn widget, but bind finds it by id and requires
   * it like any other view.
   */
  @NonNull
  public final Group group;

  /**
   * This field is typed as plain View, so any view class at its id satisfies bind.
   */
  @NonNull
  public final View dividerFirst;

  @NonNull
  public final BidirectionalSeekBar seekBarThird;

  /**
   * The field is held as the texture view class itself, so callers can use that class's own
   * methods without casting.
   */
  @NonNull
  public final TeethTextureView textureView;

  @NonNull
  public final GLOperateView operateView;

  @NonNull
  public final UnderlineView underlineView;

  @NonNull
  public final View dividerSecond;

  /**
   * The constructor is private, so instances come only from bind, which has already checked every
   * argument for null. It stores each reference in the matching field.
   */
  private ActivityGlteethBinding(@NonNull RelativeLayout rootView,
      @NonNull BidirectionalSeekBar seekBarFirst, @NonNull TextView titleText,
      @NonNull ConstraintLayout containerFirst, @NonNull ImageView iconFirst,
      @NonNull ImageView iconSecond, @NonNull ImageView iconThird, @NonNull ImageView iconFourth,
      @NonNull ImageView iconFifth, @NonNull ImageView iconSixth, @NonNull ImageView iconSeventh,
      @NonNull ImageView iconEighth, @NonNull ConstraintLayout containerSecond,
      @NonNull ConstraintLayout containerThird, @NonNull RelativeLayout layoutFirst,
      @NonNull EditUnlockView unlockView, @NonNull RelativeLayout layoutSecond,
      @NonNull ImageView iconNinth, @NonNull ImageView iconTenth, @NonNull ImageView iconEleventh,
      @NonNull ImageView iconTwelfth, @NonNull ImageView iconThirteenth,
      @NonNull RelativeLayout layoutThird, @NonNull RelativeLayout layoutFourth,
      @NonNull LinearLayout linearLayout, @NonNull TextView valueText,
      @NonNull BidirectionalSeekBar seekBarSecond, @NonNull Group group,
      @NonNull View dividerFirst, @NonNull BidirectionalSeekBar seekBarThird,
      @NonNull TeethTextureView textureView, @NonNull GLOperateView operateView,
      @NonNull UnderlineView underlineView, @NonNull View dividerSecond) {
    this.rootView = rootView;
    this.seekBarFirst = seekBarFirst;
    this.titleText = titleText;
    this.containerFirst = containerFirst;
    this.iconFirst = iconFirst;
    this.iconSecond = iconSecond;
    this.iconThird = iconThird;
    this.iconFourth = iconFourth;
    this.iconFifth = iconFifth;
    this.iconSixth = iconSixth;
    this.iconSeventh = iconSeventh;
    this.iconEighth = iconEighth;
    this.containerSecond = containerSecond;
    this.containerThird = containerThird;
    this.layoutFirst = layoutFirst;
    this.unlockView = unlockView;
    this.layoutSecond = layoutSecond;
    this.iconNinth = iconNinth;
    this.iconTenth = iconTenth;
    this.iconEleventh = iconEleventh;
    this.iconTwelfth = iconTwelfth;
    this.iconThirteenth = iconThirteenth;
    this.layoutThird = layoutThird;
    this.layoutFourth = layoutFourth;
    this.linearLayout = linearLayout;
    this.valueText = valueText;
    this.seekBarSecond = seekBarSecond;
    this.group = group;
    this.dividerFirst = dividerFirst;
    this.seekBarThird = seekBarThird;
    this.textureView = textureView;
    this.operateView = operateView;
    this.underlineView = underlineView;
    this.dividerSecond = dividerSecond;
  }

  /**
   * This is the same object bind received, returned with the narrower RelativeLayout type.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating with no parent means the root's layout attributes get no LayoutParams from a
   * container, and the root is left detached for the caller to place.
   */
  @NonNull
  public static ActivityGlteethBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * This overload inflates with attachToRoot false and then attaches by hand, so parent only
   * supplies LayoutParams during inflation. Passing attachToParent true needs a non-null parent,
   * because parent.addView is then called.
   */
  @NonNull
  public static ActivityGlteethBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The integer names the layout resource to inflate. It must be the layout whose ids bind
    // expects, or bind throws at the first absent child.
    View root = inflater.inflate(2131558497, parent, false);
    if (attachToParent) {
      // The root is added to the parent before bind runs, so if bind then throws, the root stays
      // attached to the parent.
      parent.addView(root);
    }
    // bind does all the checking, so both inflate paths and a direct bind call fail in the same
    // way.
    return bind(root);
  }

  /**
   * bind checks every required child before building anything, so a caller never gets a
   * half-filled binding. The lookups run in a fixed order, and the first absent view decides which
   * id the error names.
   */
  @NonNull
  public static ActivityGlteethBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name
    int id;
    // Each failed lookup breaks out of this labeled block. That skips the return and falls through
    // to the throw below, with id still set to the view that was missing.
    missingId: {
      id = 2131362006;
      // findChildViewById searches the descendants of rootView at any depth but not rootView
      // itself. How these views are nested in the layout does not matter here.
      BidirectionalSeekBar seekBarFirst = ViewBindings.findChildViewById(rootView, id);
      if (seekBarFirst == null) {
        break missingId;
      }

      // Setting id again before each lookup is what makes the error exact. If this lookup returns
      // null, the block exits with id equal to 2131362007, and the exception names that resource
      // rather than the seek bar's.
      id = 2131362007;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131362076;
      ConstraintLayout containerFirst = ViewBindings.findChildViewById(rootView, id);
      if (containerFirst == null) {
        break missingId;
      }

      id = 2131362081;
      ImageView iconFirst = ViewBindings.findChildViewById(rootView, id);
      if (iconFirst == null) {
        break missingId;
      }

      id = 2131362082;
      ImageView iconSecond = ViewBindings.findChildViewById(rootView, id);
      if (iconSecond == null) {
        break missingId;
      }

      id = 2131362128;
      ImageView iconThird = ViewBindings.findChildViewById(rootView, id);
      if (iconThird == null) {
        break missingId;
      }

      id = 2131362137;
      ImageView iconFourth = ViewBindings.findChildViewById(rootView, id);
      if (iconFourth == null) {
        break missingId;
      }

      id = 2131362148;
      ImageView iconFifth = ViewBindings.findChildViewById(rootView, id);
      if (iconFifth == null) {
        break missingId;
      }

      id = 2131362152;
      ImageView iconSixth = ViewBindings.findChildViewById(rootView, id);
      if (iconSixth == null) {
        break missingId;
      }

      id = 2131362168;
      ImageView iconSeventh = ViewBindings.findChildViewById(rootView, id);
      if (iconSeventh == null) {
        break missingId;
      }

      id = 2131362191;
      ImageView iconEighth = ViewBindings.findChildViewById(rootView, id);
      if (iconEighth == null) {
        break missingId;
      }

      id = 2131362241;
      ConstraintLayout containerSecond = ViewBindings.findChildViewById(rootView, id);
      if (containerSecond == null) {
        break missingId;
      }

      id = 2131362269;
      ConstraintLayout containerThird = ViewBindings.findChildViewById(rootView, id);
      if (containerThird == null) {
        break missingId;
      }

      id = 2131362317;
      RelativeLayout layoutFirst = ViewBindings.findChildViewById(rootView, id);
      if (layoutFirst == null) {
        break missingId;
      }

      id = 2131362428;
      EditUnlockView unlockView = ViewBindings.findChildViewById(rootView, id);
      if (unlockView == null) {
        break missingId;
      }

      id = 2131362430;
      RelativeLayout layoutSecond = ViewBindings.findChildViewById(rootView, id);
      if (layoutSecond == null) {
        break missingId;
      }

      id = 2131362452;
      ImageView iconNinth = ViewBindings.findChildViewById(rootView, id);
      if (iconNinth == null) {
        break missingId;
      }

      id = 2131362681;
      ImageView iconTenth = ViewBindings.findChildViewById(rootView, id);
      if (iconTenth == null) {
        break missingId;
      }

      id = 2131362794;
      ImageView iconEleventh = ViewBindings.findChildViewById(rootView, id);
      if (iconEleventh == null) {
        break missingId;
      }

      id = 2131362822;
      ImageView iconTwelfth = ViewBindings.findChildViewById(rootView, id);
      if (iconTwelfth == null) {
        break missingId;
      }

      id = 2131362871;
      ImageView iconThirteenth = ViewBindings.findChildViewById(rootView, id);
      if (iconThirteenth == null) {
        break missingId;
      }

      id = 2131363013;
      RelativeLayout layoutThird = ViewBindings.findChildViewById(rootView, id);
      if (layoutThird == null) {
        break missingId;
      }

      id = 2131363043;
      RelativeLayout layoutFourth = ViewBindings.findChildViewById(rootView, id);
      if (layoutFourth == null) {
        break missingId;
      }

      id = 2131363068;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = 2131363116;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = 2131363289;
      BidirectionalSeekBar seekBarSecond = ViewBindings.findChildViewById(rootView, id);
      if (seekBarSecond == null) {
        break missingId;
      }

      id = 2131363375;
      // A Group is found the same way as the drawn views, because it also carries an id in the
      // tree.
      Group group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = 2131363602;
      View dividerFirst = ViewBindings.findChildViewById(rootView, id);
      if (dividerFirst == null) {
        break missingId;
      }

      id = 2131363637;
      BidirectionalSeekBar seekBarThird = ViewBindings.findChildViewById(rootView, id);
      if (seekBarThird == null) {
        break missingId;
      }

      id = 2131363745;
      // The declared local type makes this a checked cast. A view of another class at this id
      // throws ClassCastException here, not the missing-view NullPointerException.
      TeethTextureView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      id = 2131363790;
      GLOperateView operateView = ViewBindings.findChildViewById(rootView, id);
      if (operateView == null) {
        break missingId;
      }

      id = 2131364101;
      UnderlineView underlineView = ViewBindings.findChildViewById(rootView, id);
      if (underlineView == null) {
        break missingId;
      }

      id = 2131364114;
      View dividerSecond = ViewBindings.findChildViewById(rootView, id);
      if (dividerSecond == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup has passed. A root that is not a
      // RelativeLayout therefore fails with ClassCastException only when all the children are
      // present.
      return new ActivityGlteethBinding((RelativeLayout) rootView, seekBarFirst, titleText,
          containerFirst, iconFirst, iconSecond, iconThird, iconFourth, iconFifth, iconSixth,
          iconSeventh, iconEighth, containerSecond, containerThird, layoutFirst, unlockView,
          layoutSecond, iconNinth, iconTenth, iconEleventh, iconTwelfth, iconThirteenth, layoutThird,
          layoutFourth, linearLayout, valueText, seekBarSecond, group, dividerFirst, seekBarThird,
          textureView, operateView, underlineView, dividerSecond);
    }
    // This line is reached only through a break. getResourceName turns the numeric id into its
    // resource name for the message, and it throws Resources.NotFoundException itself if the id is
    // unknown.
    String missingId = rootView.getResources().getResourceName(id);
    // Every missing view ends here as a NullPointerException, so bind never returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
