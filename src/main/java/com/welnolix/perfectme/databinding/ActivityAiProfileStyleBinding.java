/*
 * Binds the activity_ai_profile_style layout into final fields: a ConstraintLayout root, a back
 * button image, two RecyclerViews, a skin container and several TextViews. inflate builds the view
 * tree without attaching it and passes it to bind. bind looks up each child by ID and either
 * returns a binding with every field set or throws, naming the first ID it could not find. Callers
 * reach the root through getRoot and the children through the public fields.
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

import com.welnolix.perfectme.R;

public final class ActivityAiProfileStyleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout skinContainer;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RecyclerView rvSkin;

  @NonNull
  public final RecyclerView rvStyle;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvRecentTasks;

  @NonNull
  public final TextView tvRecentTasksCount;

  @NonNull
  public final TextView tvSkinApply;

  @NonNull
  public final TextView tvSkinTitle;

  /**
   * Private, so bind is the only way to construct it, and bind passes only non-null views.
   */
  private ActivityAiProfileStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout skinContainer, @NonNull ImageView ivBack,
      @NonNull RecyclerView rvSkin, @NonNull RecyclerView rvStyle, @NonNull TextView title,
      @NonNull TextView tvRecentTasks, @NonNull TextView tvRecentTasksCount,
      @NonNull TextView tvSkinApply, @NonNull TextView tvSkinTitle) {
    this.rootView = rootView;
    this.skinContainer = skinContainer;
    this.ivBack = ivBack;
    this.rvSkin = rvSkin;
    this.rvStyle = rvStyle;
    this.title = title;
    this.tvRecentTasks = tvRecentTasks;
    this.tvRecentTasksCount = tvRecentTasksCount;
    this.tvSkinApply = tvSkinApply;
    this.tvSkinTitle = tvSkinTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument form with no parent and attachToParent false, so the root
   * gets no layout params from a container.
   */
  @NonNull
  public static ActivityAiProfileStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiProfileStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and adds the root itself, so bind receives the layout's own root
    // rather than the parent. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_ai_profile_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiProfileStyleBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID before the null check, so breaking out of this labeled block leaves
    // the ID of the first missing view. The lookup order therefore decides which ID is reported
    // when several are absent.
    missingId: {
      id = R.id.cl_skin_container;
      ConstraintLayout skinContainer = rootView.findViewById(id);
      if (skinContainer == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.rv_skin;
      RecyclerView rvSkin = rootView.findViewById(id);
      if (rvSkin == null) {
        break missingId;
      }

      id = R.id.rv_style;
      RecyclerView rvStyle = rootView.findViewById(id);
      if (rvStyle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_recent_tasks;
      TextView tvRecentTasks = rootView.findViewById(id);
      if (tvRecentTasks == null) {
        break missingId;
      }

      id = R.id.tv_recent_tasks_count;
      TextView tvRecentTasksCount = rootView.findViewById(id);
      if (tvRecentTasksCount == null) {
        break missingId;
      }

      id = R.id.tv_skin_apply;
      TextView tvSkinApply = rootView.findViewById(id);
      if (tvSkinApply == null) {
        break missingId;
      }

      id = R.id.tv_skin_title;
      TextView tvSkinTitle = rootView.findViewById(id);
      if (tvSkinTitle == null) {
        break missingId;
      }

      // The cast expects the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ActivityAiProfileStyleBinding((ConstraintLayout) rootView, skinContainer, ivBack,
          rvSkin, rvStyle, title, tvRecentTasks, tvRecentTasksCount, tvSkinApply, tvSkinTitle);
    }
    // Converts the numeric ID into its package:type/name form, so the exception names the layout
    // entry that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
