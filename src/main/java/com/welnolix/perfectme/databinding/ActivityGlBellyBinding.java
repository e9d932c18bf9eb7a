/*
 * Binds the activity_gl_belly layout to typed view references. inflate builds the view tree from
 * that layout and hands its root to bind. bind looks up each required child by ID and, only if
 * every lookup finds a view, passes them all with the root to the private constructor. The root
 * must be a RelativeLayout, and contentLayout is that same root rather than a child of it. The
 * first child found missing, in lookup order, ends binding with a NullPointerException that names
 * its ID.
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
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.UnderlineView;
import com.welnolix.perfectme.view.gltouch.GLSimpleTouchView;
import com.welnolix.perfectme.view.texture.BellyTextureView;

public final class ActivityGlBellyBinding implements ViewBinding {
  /**
   * Outermost view of the inflated layout, returned by getRoot; bind fills it by casting the view
   * it was given to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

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
  public final ImageView imageEighth;

  @NonNull
  public final RelativeLayout topLayout;

  @NonNull
  public final EditUnlockView editUnlockView;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView imageNinth;

  @NonNull
  public final LinearLayout linearLayout;

  /**
   * Refers to the same object as rootView, because bind assigns the cast root here instead of
   * searching for a child with its own ID.
   */
  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final BidirectionalSeekBar seekBar;

  @NonNull
  public final View dividerView;

  @NonNull
  public final BellyTextureView textureView;

  @NonNull
  public final GLSimpleTouchView touchView;

  @NonNull
  public final UnderlineView underlineView;

  /**
   * Only bind calls this, after every lookup has returned a non-null view, which is what keeps the
   * NonNull annotations true; the constructor itself checks nothing and only stores the
   * references.
   */
  private ActivityGlBellyBinding(@NonNull RelativeLayout rootView, @NonNull TextView firstText,
      @NonNull TextView secondText, @NonNull ConstraintLayout constraintLayout,
      @NonNull ImageView imageFirst, @NonNull ImageView imageSecond, @NonNull ImageView imageThird,
      @NonNull ImageView imageFourth, @NonNull ImageView imageFifth, @NonNull ImageView imageSixth,
      @NonNull ImageView imageSeventh, @NonNull ImageView imageEighth,
      @NonNull RelativeLayout topLayout, @NonNull EditUnlockView editUnlockView,
      @NonNull RelativeLayout bottomLayout, @NonNull FrameLayout frameLayout,
      @NonNull ImageView imageNinth, @NonNull LinearLayout linearLayout,
      @NonNull RelativeLayout contentLayout, @NonNull RecyclerView recyclerView,
      @NonNull BidirectionalSeekBar seekBar, @NonNull View dividerView,
      @NonNull BellyTextureView textureView, @NonNull GLSimpleTouchView touchView,
      @NonNull UnderlineView underlineView) {
    this.rootView = rootView;
    this.firstText = firstText;
    this.secondText = secondText;
    this.constraintLayout = constraintLayout;
    this.imageFirst = imageFirst;
    this.imageSecond = imageSecond;
    this.imageThird = imageThird;
    this.imageFourth = imageFourth;
    this.imageFifth = imageFifth;
    this.imageSixth = imageSixth;
    this.imageSeventh = imageSeventh;
    this.imageEighth = imageEighth;
    this.topLayout = topLayout;
    this.editUnlockView = editUnlockView;
    this.bottomLayout = bottomLayout;
    this.frameLayout = frameLayout;
    this.imageNinth = imageNinth;
    this.linearLayout = linearLayout;
    this.contentLayout = contentLayout;
    this.recyclerView = recyclerView;
    this.seekBar = seekBar;
    this.dividerView = dividerView;
    this.textureView = textureView;
    this.touchView = touchView;
    this.underlineView = underlineView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the root stored at construction, the same RelativeLayout bind received, without any
    // new lookup.
    return rootView;
  }

  @NonNull
  public static ActivityGlBellyBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false means the root gets no layout parameters from a container and stays
    // unattached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGlBellyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attaching is requested, because with true
    // LayoutInflater returns the parent instead of the layout's own root and bind would search
    // from the wrong view; a non-null parent still supplies the root's layout parameters.
    View root = inflater.inflate(R.layout.activity_gl_belly, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, otherwise this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    // Binding runs after any attach, so the returned object refers to the same views that now sit
    // in the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityGlBellyBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the ID of the lookup
    // that failed.
    int id;
    // Each lookup sets id before searching and breaks out on null, which skips the return and
    // falls through to the throw. The order of lookups therefore decides which ID is reported when
    // several are absent: if both seekBar and touchView are missing, the block stops at seekBar
    // and only that name reaches the message.
    missingId: {
      id = R.id.firstText;
      // findChildViewById searches below rootView, so a view is found only if it sits inside the
      // tree being bound; a null result means no view with that ID is there.
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.secondText;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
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

      id = R.id.image_fifth;
      ImageView imageFifth = ViewBindings.findChildViewById(rootView, id);
      if (imageFifth == null) {
        break missingId;
      }

      id = R.id.image_sixth;
      ImageView imageSixth = ViewBindings.findChildViewById(rootView, id);
      if (imageSixth == null) {
        break missingId;
      }

      id = R.id.image_seventh;
      ImageView imageSeventh = ViewBindings.findChildViewById(rootView, id);
      if (imageSeventh == null) {
        break missingId;
      }

      id = R.id.image_eighth;
      ImageView imageEighth = ViewBindings.findChildViewById(rootView, id);
      if (imageEighth == null) {
        break missingId;
      }

      id = R.id.topLayout;
      RelativeLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.editUnlockView;
      EditUnlockView editUnlockView = ViewBindings.findChildViewById(rootView, id);
      if (editUnlockView == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.image_ninth;
      ImageView imageNinth = ViewBindings.findChildViewById(rootView, id);
      if (imageNinth == null) {
        break missingId;
      }

      id = R.id.linear_layout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      // No lookup and no null check: the cast throws ClassCastException if the view passed to bind
      // is not a RelativeLayout, and it does so before the remaining six children are looked up.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.seekBar;
      BidirectionalSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.textureView;
      BellyTextureView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      id = R.id.touchView;
      GLSimpleTouchView touchView = ViewBindings.findChildViewById(rootView, id);
      if (touchView == null) {
        break missingId;
      }

      id = R.id.underlineView;
      UnderlineView underlineView = ViewBindings.findChildViewById(rootView, id);
      if (underlineView == null) {
        break missingId;
      }

      // Reached only when all twenty-three child lookups succeeded; the same cast root fills both
      // rootView and contentLayout.
      return new ActivityGlBellyBinding((RelativeLayout) rootView, firstText, secondText,
          constraintLayout, imageFirst, imageSecond, imageThird, imageFourth, imageFifth, imageSixth,
          imageSeventh, imageEighth, topLayout, editUnlockView, bottomLayout, frameLayout,
          imageNinth, linearLayout, contentLayout, recyclerView, seekBar, dividerView, textureView,
          touchView, underlineView);
    }
    // getResourceName turns the numeric id left by the failed lookup into its full resource name
    // in package:type/entry form, so a missing seekBar gives a message ending in id/seekBar.
    String missingId = rootView.getResources().getResourceName(id);
    // The unchecked exception travels out of both inflate overloads unchanged, so a layout that
    // lacks any required ID fails at binding time rather than on first use of the view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
