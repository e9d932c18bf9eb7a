/*
 * Binds a layout whose root is a ConstraintLayout to seventeen public view fields, with the root
 * itself stored under two names. Callers use an inflate overload, which inflates the layout and
 * passes its root to bind. bind casts the root first, then looks up sixteen children in a fixed
 * order and throws at the first absent one, naming its resource. Only after all sixteen are found
 * does it call the private constructor.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.AigcProgressLoadingView;
import com.welnolix.perfectme.view.ai.TopCardView;

/**
 * Typed view holder for one inflated layout. Every field is non-null once bind returns, and
 * llEraser is the root view itself, not a child.
 */
public final class ActivityHairFuncBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object getRoot returns, so changes made through either reference affect one
   * view.
   */
  @NonNull
  public final ConstraintLayout llEraser;

  @NonNull
  public final ConstraintLayout layoutSecond;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView displayView;

  /**
   * TopCardView and AigcProgressLoadingView are app view classes. bind requires them exactly like
   * the platform widgets.
   */
  @NonNull
  public final TopCardView topCard;

  @NonNull
  public final Group group;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView iconThird;

  @NonNull
  public final ImageView ivExport;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final AigcProgressLoadingView loadingView;

  @NonNull
  public final ConstraintLayout layoutThird;

  /**
   * There are two RecyclerView fields, each found by a separate id. Each needs its own adapter and
   * layout manager from the caller before it can show items.
   */
  @NonNull
  public final RecyclerView recyclerFirst;

  @NonNull
  public final RecyclerView recyclerSecond;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final TextView copyIdView;

  @NonNull
  public final TextView tvDebugInfo;

  /**
   * The constructor is private, so only bind creates instances. The first two parameters receive
   * the same root object.
   */
  private ActivityHairFuncBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout llEraser, @NonNull ConstraintLayout layoutSecond,
      @NonNull TextView titleText, @NonNull ImageView displayView, @NonNull TopCardView topCard,
      @NonNull Group group, @NonNull ImageView ivBack, @NonNull ImageView iconThird,
      @NonNull ImageView ivExport, @NonNull LinearLayout linearLayout,
      @NonNull AigcProgressLoadingView loadingView, @NonNull ConstraintLayout layoutThird,
      @NonNull RecyclerView recyclerFirst, @NonNull RecyclerView recyclerSecond,
      @NonNull TextView tvSave, @NonNull TextView copyIdView, @NonNull TextView tvDebugInfo) {
    this.rootView = rootView;
    this.llEraser = llEraser;
    this.layoutSecond = layoutSecond;
    this.titleText = titleText;
    this.displayView = displayView;
    this.topCard = topCard;
    this.group = group;
    this.ivBack = ivBack;
    this.iconThird = iconThird;
    this.ivExport = ivExport;
    this.linearLayout = linearLayout;
    this.loadingView = loadingView;
    this.layoutThird = layoutThird;
    this.recyclerFirst = recyclerFirst;
    this.recyclerSecond = recyclerSecond;
    this.tvSave = tvSave;
    this.copyIdView = copyIdView;
    this.tvDebugInfo = tvDebugInfo;
  }

  /**
   * The return type is the narrower ConstraintLayout, so callers can use constraint-specific API
   * on the root without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating with no parent leaves the root detached, with no LayoutParams taken from a
   * container.
   */
  @NonNull
  public static ActivityHairFuncBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated with attachToRoot false and added by hand, so parent only supplies
   * LayoutParams. A true attachToParent needs a non-null parent.
   */
  @NonNull
  public static ActivityHairFuncBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The integer names the layout resource to inflate, and bind expects the ids of that layout.
    View root = inflater.inflate(2131558499, parent, false);
    if (attachToParent) {
      // The root is attached before bind runs, so it stays in the parent even if bind throws.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run in a fixed order, and the first one that returns null decides the resource
   * named in the error.
   */
  @NonNull
  public static ActivityHairFuncBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name
    int id;
    // The root is cast before any lookup, so a root that is not a ConstraintLayout throws
    // ClassCastException even if children are also missing. Each failed lookup breaks to the throw
    // with id naming that view.
    missingId: {
      // The root doubles as llEraser, so no lookup is needed for that field.
      ConstraintLayout root = (ConstraintLayout) rootView;
      id = 2131362076;
      // Lookups search below the root only, which is why llEraser, being the root, is not looked
      // up.
      ConstraintLayout layoutSecond = ViewBindings.findChildViewById(rootView, id);
      if (layoutSecond == null) {
        break missingId;
      }

      // Setting id again before each lookup keeps the error exact. If titleText is absent, the
      // block exits with id 2131362326, and that is the name the exception reports.
      id = 2131362326;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131362391;
      ImageView displayView = ViewBindings.findChildViewById(rootView, id);
      if (displayView == null) {
        break missingId;
      }

      id = 2131362544;
      // The declared local type makes this a checked cast. A view of another class at this id
      // fails with ClassCastException, not the missing-view error.
      TopCardView topCard = ViewBindings.findChildViewById(rootView, id);
      if (topCard == null) {
        break missingId;
      }

      id = 2131362568;
      Group group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = 2131362754;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = 2131362780;
      ImageView iconThird = ViewBindings.findChildViewById(rootView, id);
      if (iconThird == null) {
        break missingId;
      }

      id = 2131362796;
      ImageView ivExport = ViewBindings.findChildViewById(rootView, id);
      if (ivExport == null) {
        break missingId;
      }

      id = 2131363013;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = 2131363078;
      AigcProgressLoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = 2131363085;
      ConstraintLayout layoutThird = ViewBindings.findChildViewById(rootView, id);
      if (layoutThird == null) {
        break missingId;
      }

      id = 2131363408;
      RecyclerView recyclerFirst = ViewBindings.findChildViewById(rootView, id);
      if (recyclerFirst == null) {
        break missingId;
      }

      id = 2131363439;
      RecyclerView recyclerSecond = ViewBindings.findChildViewById(rootView, id);
      if (recyclerSecond == null) {
        break missingId;
      }

      id = 2131363843;
      TextView tvSave = ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      id = 2131363864;
      TextView copyIdView = ViewBindings.findChildViewById(rootView, id);
      if (copyIdView == null) {
        break missingId;
      }

      id = 2131364000;
      // This is the last lookup. Passing it means all sixteen children are present and the
      // constructor call below can run.
      TextView tvDebugInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvDebugInfo == null) {
        break missingId;
      }

      // root is passed twice: once as rootView and once as llEraser.
      return new ActivityHairFuncBinding(root, root, layoutSecond, titleText, displayView, topCard,
          group, ivBack, iconThird, ivExport, linearLayout, loadingView, layoutThird,
          recyclerFirst, recyclerSecond, tvSave, copyIdView, tvDebugInfo);
    }
    // This line is reached only by a break. getResourceName converts the numeric id to its
    // resource name, and it throws Resources.NotFoundException itself for an unknown id.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view always ends as a NullPointerException, so bind never returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
