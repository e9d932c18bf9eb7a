/*
 * Binds a ConstraintLayout-rooted layout to eight typed child views: two images, two relative
 * layouts, two lists, a MainTopView and a LinearLayout. Callers use an inflate overload, which
 * inflates and passes the root to bind. bind looks up the children in a fixed order through R.id
 * constants and throws at the first one that is absent, naming it. It builds the binding only when
 * all eight are present.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.main.MainTopView;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final RelativeLayout layoutFirst;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout layoutSecond;

  /**
   * MainTopView is an app view class that bind requires like the platform widgets.
   */
  @NonNull
  public final MainTopView topView;

  @NonNull
  public final ImageView iconImport;

  @NonNull
  public final RecyclerView mainRecycler;

  @NonNull
  public final LinearLayout llContainer;

  /**
   * The constructor is private, so only bind creates instances, after it has checked every
   * argument for null.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
      @NonNull RelativeLayout layoutFirst, @NonNull RecyclerView recyclerView,
      @NonNull RelativeLayout layoutSecond, @NonNull MainTopView topView,
      @NonNull ImageView iconImport, @NonNull RecyclerView mainRecycler,
      @NonNull LinearLayout llContainer) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.layoutFirst = layoutFirst;
    this.recyclerView = recyclerView;
    this.layoutSecond = layoutSecond;
    this.topView = topView;
    this.iconImport = iconImport;
    this.mainRecycler = mainRecycler;
    this.llContainer = llContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is left detached and gets no LayoutParams from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The first null lookup decides which resource the error names. Later lookups are not attempted
   * once one fails.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name
    int id;
    // Each failed lookup breaks out of this labeled block to the throw, with id still holding the
    // view that was missing.
    missingId: {
      // Field names and resource names differ here: imageView comes from image_view_3 and
      // recyclerView from recycler_view_5. Search the layout by the resource name when editing it.
      id = R.id.image_view_3;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.layout_first;
      RelativeLayout layoutFirst = ViewBindings.findChildViewById(rootView, id);
      if (layoutFirst == null) {
        break missingId;
      }

      id = R.id.recycler_view_5;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // layoutSecond is bound to rl_compare_result. The field name says nothing about that
      // resource, so renaming either one needs care.
      id = R.id.rl_compare_result;
      RelativeLayout layoutSecond = ViewBindings.findChildViewById(rootView, id);
      if (layoutSecond == null) {
        break missingId;
      }

      id = R.id.top_view;
      // The declared local type makes this a checked cast. A view of another class at top_view
      // throws ClassCastException rather than the missing-view error.
      MainTopView topView = ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }

      id = R.id.icon_import;
      ImageView iconImport = ViewBindings.findChildViewById(rootView, id);
      if (iconImport == null) {
        break missingId;
      }

      id = R.id.main_recycler;
      RecyclerView mainRecycler = ViewBindings.findChildViewById(rootView, id);
      if (mainRecycler == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      // The root is cast only after all eight lookups pass.
      return new ActivityMainBinding((ConstraintLayout) rootView, imageView, layoutFirst,
          recyclerView, layoutSecond, topView, iconImport, mainRecycler, llContainer);
    }
    // getResourceName turns id into a readable name, and it throws Resources.NotFoundException
    // itself if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
