/*
 * Binds the activity_gl_body_smooth layout to typed view references. inflate builds the view tree
 * from that layout and hands its root to bind. bind looks up every required child by ID in a fixed
 * order, and only when all of them are found does it pass them with the root to the private
 * constructor. Callers then reach each view through final public fields and the outermost
 * RelativeLayout through getRoot. Field names do not always match the IDs they are bound from, so
 * the lookup code, not the field name, shows which view a field holds.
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
import com.welnolix.perfectme.bodysmooth.BodySmoothTouchView;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.MenuView;
import com.welnolix.perfectme.view.UnderlineView;
import com.welnolix.perfectme.view.texture.BodySmoothTextureView;

public final class ActivityGlBodySmoothBinding implements ViewBinding {
  /**
   * Outermost view, filled by casting the view passed to bind; no other field of this class refers
   * to the root.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BidirectionalSeekBar seekBarFirst;

  /**
   * A ConstraintLayout Group, a helper that sets visibility for the views it references; bind
   * treats it as a required child like any other, so a layout without groupFirst cannot be bound.
   */
  @NonNull
  public final Group groupFirst;

  @NonNull
  public final BidirectionalSeekBar seekBarSecond;

  @NonNull
  public final TextView textFirst;

  @NonNull
  public final UnderlineView underlineFirst;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageView imageFirst;

  @NonNull
  public final ImageView imageSecond;

  @NonNull
  public final ImageView imageThird;

  @NonNull
  public final ImageView imageFourth;

  @NonNull
  public final ImageView imageFifth;

  @NonNull
  public final ImageView imageSixth;

  @NonNull
  public final ImageView imageSeventh;

  @NonNull
  public final RelativeLayout layoutA;

  @NonNull
  public final EditUnlockView editUnlockView;

  @NonNull
  public final RelativeLayout layoutB;

  @NonNull
  public final ImageView imageEighth;

  @NonNull
  public final ImageView imageNinth;

  @NonNull
  public final ImageView imageTenth;

  @NonNull
  public final ImageView imageEleventh;

  @NonNull
  public final MenuView menuFirstView;

  @NonNull
  public final ImageView imageTwelfth;

  @NonNull
  public final ImageView imageThirteenth;

  @NonNull
  public final ImageView imageFourteenth;

  @NonNull
  public final ImageView imageFifteenth;

  @NonNull
  public final MenuView menuSecondView;

  @NonNull
  public final RelativeLayout layoutC;

  @NonNull
  public final RelativeLayout layoutD;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final BidirectionalSeekBar seekBarThird;

  @NonNull
  public final ImageView imageSixteenth;

  /**
   * Also a required Group lookup; a missing groupSecond stops binding even if every view it
   * references is present.
   */
  @NonNull
  public final Group groupSecond;

  @NonNull
  public final BidirectionalSeekBar seekBarFourth;

  @NonNull
  public final TextView textSecond;

  @NonNull
  public final UnderlineView underlineSecond;

  @NonNull
  public final BidirectionalSeekBar seekBarFifth;

  @NonNull
  public final View dividerView;

  /**
   * Required lookup; a view with ID textureView that is not a BodySmoothTextureView is not
   * rejected by a null check here.
   */
  @NonNull
  public final BodySmoothTextureView textureView;

  @NonNull
  public final BodySmoothTouchView touchView;

  @NonNull
  public final TextView textThird;

  @NonNull
  public final TextView textFourth;

  @NonNull
  public final View shadowView;

  @NonNull
  public final RelativeLayout layoutDraw;

  @NonNull
  public final RelativeLayout layoutErase;

  /**
   * Private and reached only from bind once every lookup is non-null; the constructor stores each
   * argument unchecked. Several parameters of the same type follow one another, such as the seven
   * ImageViews after constraintLayout and the five BidirectionalSeekBars. An argument swapped
   * among them would still compile, so bind's call must be kept in exactly this order.
   */
  private ActivityGlBodySmoothBinding(@NonNull RelativeLayout rootView,
      @NonNull BidirectionalSeekBar seekBarFirst, @NonNull Group groupFirst,
      @NonNull BidirectionalSeekBar seekBarSecond, @NonNull TextView textFirst,
      @NonNull UnderlineView underlineFirst, @NonNull ConstraintLayout constraintLayout,
      @NonNull ImageView imageFirst, @NonNull ImageView imageSecond, @NonNull ImageView imageThird,
      @NonNull ImageView imageFourth, @NonNull ImageView imageFifth, @NonNull ImageView imageSixth,
      @NonNull ImageView imageSeventh, @NonNull RelativeLayout layoutA,
      @NonNull EditUnlockView editUnlockView, @NonNull RelativeLayout layoutB,
      @NonNull ImageView imageEighth, @NonNull ImageView imageNinth, @NonNull ImageView imageTenth,
      @NonNull ImageView imageEleventh, @NonNull MenuView menuFirstView,
      @NonNull ImageView imageTwelfth, @NonNull ImageView imageThirteenth,
      @NonNull ImageView imageFourteenth, @NonNull ImageView imageFifteenth,
      @NonNull MenuView menuSecondView, @NonNull RelativeLayout layoutC,
      @NonNull RelativeLayout layoutD, @NonNull LinearLayout linearLayout,
      @NonNull BidirectionalSeekBar seekBarThird, @NonNull ImageView imageSixteenth,
      @NonNull Group groupSecond, @NonNull BidirectionalSeekBar seekBarFourth,
      @NonNull TextView textSecond, @NonNull UnderlineView underlineSecond,
      @NonNull BidirectionalSeekBar seekBarFifth, @NonNull View dividerView,
      @NonNull BodySmoothTextureView textureView, @NonNull BodySmoothTouchView touchView,
      @NonNull TextView textThird, @NonNull TextView textFourth, @NonNull View shadowView,
      @NonNull RelativeLayout layoutDraw, @NonNull RelativeLayout layoutErase) {
    this.rootView = rootView;
    this.seekBarFirst = seekBarFirst;
    this.groupFirst = groupFirst;
    this.seekBarSecond = seekBarSecond;
    this.textFirst = textFirst;
    this.underlineFirst = underlineFirst;
    this.constraintLayout = constraintLayout;
    this.imageFirst = imageFirst;
    this.imageSecond = imageSecond;
    this.imageThird = imageThird;
    this.imageFourth = imageFourth;
    this.imageFifth = imageFifth;
    this.imageSixth = imageSixth;
    this.imageSeventh = imageSeventh;
    this.layoutA = layoutA;
    this.editUnlockView = editUnlockView;
    this.layoutB = layoutB;
    this.imageEighth = imageEighth;
    this.imageNinth = imageNinth;
    this.imageTenth = imageTenth;
    this.imageEleventh = imageEleventh;
    this.menuFirstView = menuFirstView;
    this.imageTwelfth = imageTwelfth;
    this.imageThirteenth = imageThirteenth;
    this.imageFourteenth = imageFourteenth;
    this.imageFifteenth = imageFifteenth;
    this.menuSecondView = menuSecondView;
    this.layoutC = layoutC;
    this.layoutD = layoutD;
    this.linearLayout = linearLayout;
    this.seekBarThird = seekBarThird;
    this.imageSixteenth = imageSixteenth;
    this.groupSecond = groupSecond;
    this.seekBarFourth = seekBarFourth;
    this.textSecond = textSecond;
    this.underlineSecond = underlineSecond;
    this.seekBarFifth = seekBarFifth;
    this.dividerView = dividerView;
    this.textureView = textureView;
    this.touchView = touchView;
    this.textThird = textThird;
    this.textFourth = textFourth;
    this.shadowView = shadowView;
    this.layoutDraw = layoutDraw;
    this.layoutErase = layoutErase;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the root stored at construction, the same RelativeLayout bind received.
    return rootView;
  }

  @NonNull
  public static ActivityGlBodySmoothBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false leaves the root without layout parameters from a container and
    // unattached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGlBodySmoothBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false because with true LayoutInflater returns the parent, not the
    // layout's root, and bind would search from the wrong view; a non-null parent still supplies
    // the root's layout parameters.
    View root = inflater.inflate(R.layout.activity_gl_body_smooth, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this throws a
      // NullPointerException.
      parent.addView(root);
    }
    // Binding after any attach means the returned fields refer to the views now inside the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityGlBodySmoothBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the ID of the lookup
    // that failed.
    int id;
    // Every lookup sets id first and breaks out on null, skipping the return and falling through
    // to the throw. Only the first missing view in this order is reported: if both textThird and
    // layoutErase are absent, the block stops at textThird and layoutErase is never searched for.
    missingId: {
      id = R.id.seekBarFirst;
      // findChildViewById searches below rootView, so only views inside the tree being bound can
      // be found; null means no view with this ID is there.
      BidirectionalSeekBar seekBarFirst = ViewBindings.findChildViewById(rootView, id);
      if (seekBarFirst == null) {
        break missingId;
      }

      id = R.id.groupFirst;
      // The Group is found by ID like an ordinary view, so its ID must be present in the layout.
      Group groupFirst = ViewBindings.findChildViewById(rootView, id);
      if (groupFirst == null) {
        break missingId;
      }

      id = R.id.seekBarSecond;
      BidirectionalSeekBar seekBarSecond = ViewBindings.findChildViewById(rootView, id);
      if (seekBarSecond == null) {
        break missingId;
      }

      id = R.id.textFirst;
      TextView textFirst = ViewBindings.findChildViewById(rootView, id);
      if (textFirst == null) {
        break missingId;
      }

      id = R.id.underlineFirst;
      UnderlineView underlineFirst = ViewBindings.findChildViewById(rootView, id);
      if (underlineFirst == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.image_first;
      ImageView imageFirst = ViewBindings.findChildViewById(rootView, id);
      if (imageFirst == null) {
        break missingId;
      }

      id = R.id.image_second;
      ImageView imageSecond = ViewBindings.findChildViewById(rootView, id);
      if (imageSecond == null) {
        break missingId;
      }

      id = R.id.image_third;
      ImageView imageThird = ViewBindings.findChildViewById(rootView, id);
      if (imageThird == null) {
        break missingId;
      }

      id = R.id.image_fourth;
      ImageView imageFourth = ViewBindings.findChildViewById(rootView, id);
      if (imageFourth == null) {
        break missingId;
      }

      // From here the image fields shift by one: image_sixth, image_seventh and image_eighth fill
      // imageFifth, imageSixth and imageSeventh, and bind never looks up image_fifth. Because id
      // holds the resource ID actually used, a failure here reports image_sixth, not a name built
      // from the field.
      id = R.id.image_sixth;
      ImageView imageFifth = ViewBindings.findChildViewById(rootView, id);
      if (imageFifth == null) {
        break missingId;
      }

      id = R.id.image_seventh;
      ImageView imageSixth = ViewBindings.findChildViewById(rootView, id);
      if (imageSixth == null) {
        break missingId;
      }

      id = R.id.image_eighth;
      ImageView imageSeventh = ViewBindings.findChildViewById(rootView, id);
      if (imageSeventh == null) {
        break missingId;
      }

      // The field layoutA holds the view with ID topLayout, so a failure here reports topLayout.
      id = R.id.topLayout;
      RelativeLayout layoutA = ViewBindings.findChildViewById(rootView, id);
      if (layoutA == null) {
        break missingId;
      }

      id = R.id.editUnlockView;
      EditUnlockView editUnlockView = ViewBindings.findChildViewById(rootView, id);
      if (editUnlockView == null) {
        break missingId;
      }

      // The field layoutB holds the view with ID bottomLayout, and bottomLayout is what a failure
      // reports.
      id = R.id.bottomLayout;
      RelativeLayout layoutB = ViewBindings.findChildViewById(rootView, id);
      if (layoutB == null) {
        break missingId;
      }

      // image_seventeenth fills imageEighth and, next, image_eighteenth fills imageNinth; from
      // image_tenth through image_sixteenth each ID matches its field name again.
      id = R.id.image_seventeenth;
      ImageView imageEighth = ViewBindings.findChildViewById(rootView, id);
      if (imageEighth == null) {
        break missingId;
      }

      id = R.id.image_eighteenth;
      ImageView imageNinth = ViewBindings.findChildViewById(rootView, id);
      if (imageNinth == null) {
        break missingId;
      }

      id = R.id.image_tenth;
      ImageView imageTenth = ViewBindings.findChildViewById(rootView, id);
      if (imageTenth == null) {
        break missingId;
      }

      id = R.id.image_eleventh;
      ImageView imageEleventh = ViewBindings.findChildViewById(rootView, id);
      if (imageEleventh == null) {
        break missingId;
      }

      id = R.id.menuFirstView;
      MenuView menuFirstView = ViewBindings.findChildViewById(rootView, id);
      if (menuFirstView == null) {
        break missingId;
      }

      id = R.id.image_twelfth;
      ImageView imageTwelfth = ViewBindings.findChildViewById(rootView, id);
      if (imageTwelfth == null) {
        break missingId;
      }

      id = R.id.image_thirteenth;
      ImageView imageThirteenth = ViewBindings.findChildViewById(rootView, id);
      if (imageThirteenth == null) {
        break missingId;
      }

      id = R.id.image_fourteenth;
      ImageView imageFourteenth = ViewBindings.findChildViewById(rootView, id);
      if (imageFourteenth == null) {
        break missingId;
      }

      id = R.id.image_fifteenth;
      ImageView imageFifteenth = ViewBindings.findChildViewById(rootView, id);
      if (imageFifteenth == null) {
        break missingId;
      }

      id = R.id.menuSecondView;
      MenuView menuSecondView = ViewBindings.findChildViewById(rootView, id);
      if (menuSecondView == null) {
        break missingId;
      }

      // layoutC and layoutD are required RelativeLayouts looked up under IDs equal to their field
      // names.
      id = R.id.layoutC;
      RelativeLayout layoutC = ViewBindings.findChildViewById(rootView, id);
      if (layoutC == null) {
        break missingId;
      }

      id = R.id.layoutD;
      RelativeLayout layoutD = ViewBindings.findChildViewById(rootView, id);
      if (layoutD == null) {
        break missingId;
      }

      id = R.id.linear_layout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      // The seek bars are spread through the lookup order rather than grouped, so one missing from
      // several bars is found only when its turn comes.
      id = R.id.seekBarThird;
      BidirectionalSeekBar seekBarThird = ViewBindings.findChildViewById(rootView, id);
      if (seekBarThird == null) {
        break missingId;
      }

      id = R.id.image_sixteenth;
      ImageView imageSixteenth = ViewBindings.findChildViewById(rootView, id);
      if (imageSixteenth == null) {
        break missingId;
      }

      id = R.id.groupSecond;
      Group groupSecond = ViewBindings.findChildViewById(rootView, id);
      if (groupSecond == null) {
        break missingId;
      }

      id = R.id.seekBarFourth;
      BidirectionalSeekBar seekBarFourth = ViewBindings.findChildViewById(rootView, id);
      if (seekBarFourth == null) {
        break missingId;
      }

      id = R.id.textSecond;
      TextView textSecond = ViewBindings.findChildViewById(rootView, id);
      if (textSecond == null) {
        break missingId;
      }

      id = R.id.underlineSecond;
      UnderlineView underlineSecond = ViewBindings.findChildViewById(rootView, id);
      if (underlineSecond == null) {
        break missingId;
      }

      id = R.id.seekBarFifth;
      BidirectionalSeekBar seekBarFifth = ViewBindings.findChildViewById(rootView, id);
      if (seekBarFifth == null) {
        break missingId;
      }

      id = R.id.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.textureView;
      BodySmoothTextureView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      id = R.id.touchView;
      BodySmoothTouchView touchView = ViewBindings.findChildViewById(rootView, id);
      if (touchView == null) {
        break missingId;
      }

      id = R.id.textThird;
      TextView textThird = ViewBindings.findChildViewById(rootView, id);
      if (textThird == null) {
        break missingId;
      }

      id = R.id.textFourth;
      TextView textFourth = ViewBindings.findChildViewById(rootView, id);
      if (textFourth == null) {
        break missingId;
      }

      // The ID is shadow_view while the field is shadowView; it is looked up as a plain View, so
      // subtype methods need a cast by the caller.
      id = R.id.shadow_view;
      View shadowView = ViewBindings.findChildViewById(rootView, id);
      if (shadowView == null) {
        break missingId;
      }

      id = R.id.layoutDraw;
      RelativeLayout layoutDraw = ViewBindings.findChildViewById(rootView, id);
      if (layoutDraw == null) {
        break missingId;
      }

      // The last lookup; reaching the line after it means all 44 children were found.
      id = R.id.layoutErase;
      RelativeLayout layoutErase = ViewBindings.findChildViewById(rootView, id);
      if (layoutErase == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here, so a root of another type passes every
      // lookup and then fails with ClassCastException instead of the missing-view error.
      return new ActivityGlBodySmoothBinding((RelativeLayout) rootView, seekBarFirst, groupFirst,
          seekBarSecond, textFirst, underlineFirst, constraintLayout, imageFirst, imageSecond,
          imageThird, imageFourth, imageFifth, imageSixth, imageSeventh, layoutA, editUnlockView,
          layoutB, imageEighth, imageNinth, imageTenth, imageEleventh, menuFirstView, imageTwelfth,
          imageThirteenth, imageFourteenth, imageFifteenth, menuSecondView, layoutC, layoutD,
          linearLayout, seekBarThird, imageSixteenth, groupSecond, seekBarFourth, textSecond,
          underlineSecond, seekBarFifth, dividerView, textureView, touchView, textThird, textFourth,
          shadowView, layoutDraw, layoutErase);
    }
    // getResourceName turns the numeric id from the failed lookup into its full package:type/entry
    // name, so a missing shadowView gives a message ending in id/shadow_view.
    String missingId = rootView.getResources().getResourceName(id);
    // The unchecked exception passes out of both inflate overloads unchanged, so any layout
    // lacking a required ID fails at binding time rather than on first use of the view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
