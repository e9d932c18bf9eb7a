/*
 * Inflates or wraps dialog_ai_card and holds its ConstraintLayout root with fourteen child views.
 * These are ImageViews, TextViews, two nested ConstraintLayouts, a ViewPager2 and two
 * RecyclerViews. Inflate builds the tree detached, attaches it to parent on request, and delegates
 * to bind. Bind resolves the children one by one in a fixed order and constructs the binding only
 * after all fourteen are found. A single missing view ends in a NullPointerException naming the
 * first id that failed, so no binding with partly null fields can exist.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.welnolix.perfectme.R;

/**
 * Fields, constructor parameters and lookups in bind all follow the same order. Adding or removing
 * a view means changing all three together.
 */
public final class DialogAiCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ai161Line;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final ViewPager2 imgRec;

  @NonNull
  public final ConstraintLayout imgRecContainer;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView headAi161;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Only bind calls this. Several parameters share a type (six TextViews, three ImageViews, two
   * RecyclerViews, two ConstraintLayouts), so passing them in the wrong order compiles but binds
   * the wrong views.
   */
  private DialogAiCardBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ai161Line,
      @NonNull ImageView coverImage, @NonNull ConstraintLayout header,
      @NonNull TextView labelText, @NonNull ViewPager2 imgRec,
      @NonNull ConstraintLayout imgRecContainer, @NonNull RecyclerView listView,
      @NonNull TextView descriptionText, @NonNull TextView noteText,
      @NonNull TextView titleText, @NonNull ImageView headAi161,
      @NonNull TextView priceText, @NonNull TextView captionText, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.ai161Line = ai161Line;
    this.coverImage = coverImage;
    this.header = header;
    this.labelText = labelText;
    this.imgRec = imgRec;
    this.imgRecContainer = imgRecContainer;
    this.listView = listView;
    this.descriptionText = descriptionText;
    this.noteText = noteText;
    this.titleText = titleText;
    this.headAi161 = headAi161;
    this.priceText = priceText;
    this.captionText = captionText;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAiCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent, when non-null, only provides layout params at this point; the explicit addView below
    // requires a non-null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_ai_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAiCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookup order decides which missing view is reported. With ai161Line present but coverImage
      // absent, id is 2131362128 at the break, and the message names that view even if later views
      // are also missing.
      id = 2131362043;
      ImageView ai161Line = ViewBindings.findChildViewById(rootView, id);
      if (ai161Line == null) {
        break missingId;
      }

      id = 2131362128;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = 2131362317;
      // Each lookup starts again from rootView, not from a view found earlier, so nesting inside
      // this header does not narrow the search. A view with this id of another class throws
      // ClassCastException here.
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = 2131362371;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = 2131362716;
      // The generic lookup casts to ViewPager2 at assignment, so a differently typed view with
      // this id fails with ClassCastException rather than returning null.
      ViewPager2 imgRec = ViewBindings.findChildViewById(rootView, id);
      if (imgRec == null) {
        break missingId;
      }

      id = 2131362717;
      ConstraintLayout imgRecContainer = ViewBindings.findChildViewById(rootView, id);
      if (imgRecContainer == null) {
        break missingId;
      }

      id = 2131362736;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = 2131363269;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = 2131363285;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = 2131363312;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131363753;
      ImageView headAi161 = ViewBindings.findChildViewById(rootView, id);
      if (headAi161 == null) {
        break missingId;
      }

      id = 2131364023;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = 2131364030;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = 2131364084;
      // This is the last lookup; the binding is constructed only after it succeeds.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order exactly. For example, listView
      // and recyclerView are both RecyclerViews and could be swapped silently. The root cast
      // throws ClassCastException if rootView is not a ConstraintLayout.
      return new DialogAiCardBinding((ConstraintLayout) rootView, ai161Line, coverImage, header,
          labelText, imgRec, imgRecContainer, listView, descriptionText, noteText,
          titleText, headAi161, priceText, captionText, recyclerView);
    }
    // Reached only through a break, with id left at the value of the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
