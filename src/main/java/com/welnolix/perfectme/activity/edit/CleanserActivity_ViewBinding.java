/*
 * Wires the cleanser screen's views using ButterKnife. The constructor looks up each view by id in
 * source, fills the target's two view lists and attaches the help click. unbind reverses this once
 * and clears the target's fields and the click listener. A second call throws.
 */
package com.welnolix.perfectme.activity.edit;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;

/**
 * Binds the cleanser screen's brush size views and their touch areas, and its tutorial button.
 */
public class CleanserActivity_ViewBinding implements Unbinder {
  private CleanserActivity target;
  private View helpView;

  @UiThread
  public CleanserActivity_ViewBinding(final CleanserActivity target, View source) {
    this.target = target;

    // A debouncing listener ignores a rapid repeat tap, so clickHelp does not run twice for one
    // quick double tap.
    helpView = Utils.findRequiredView(source, R.id.btn_college, "method 'clickHelp'");
    helpView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickHelp();
      }
    });
    // listFilteringNull drops null entries. The default view is the fifth entry here and in
    // touchList, so index 4 of both lists is the same view.
    target.viewList = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.iv_cleanser_1, "field 'viewList'"),
        Utils.findRequiredView(source, R.id.iv_cleanser_2, "field 'viewList'"),
        Utils.findRequiredView(source, R.id.iv_cleanser_3, "field 'viewList'"),
        Utils.findRequiredView(source, R.id.iv_cleanser_4, "field 'viewList'"),
        Utils.findRequiredView(source, R.id.iv_cleanser_default, "field 'viewList'"));
    target.touchList = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.tsv_cleanser_1, "field 'touchList'"),
        Utils.findRequiredView(source, R.id.tsv_cleanser_2, "field 'touchList'"),
        Utils.findRequiredView(source, R.id.tsv_cleanser_3, "field 'touchList'"),
        Utils.findRequiredView(source, R.id.tsv_cleanser_4, "field 'touchList'"),
        Utils.findRequiredView(source, R.id.iv_cleanser_default, "field 'touchList'"));
  }

  @Override
  public void unbind() {
    CleanserActivity target = this.target;
    // The target is cleared first, so any later unbind fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewList = null;
    target.touchList = null;
    helpView.setOnClickListener(null);
    helpView = null;
  }
}
