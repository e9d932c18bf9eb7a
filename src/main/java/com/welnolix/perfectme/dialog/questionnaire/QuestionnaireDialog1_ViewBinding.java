/*
 * Connects a QuestionnaireDialog1 to its inflated views. The constructor finds the three option
 * views and the close button under source, and gives each one a click listener that calls the
 * matching dialog method. Later, unbind detaches those listeners. The views stay in fields between
 * the two calls, and unbind works only once per instance.
 */
package com.welnolix.perfectme.dialog.questionnaire;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;

public class QuestionnaireDialog1_ViewBinding implements Unbinder {
  private QuestionnaireDialog1 target;

  private View viewOption1;

  private View viewClose;

  private View viewOption2;

  private View viewOption3;

  /**
   * Utils.findRequiredView throws if an id is missing under source, so the layout must contain all
   * four views; the string names the method in that error.
   */
  @UiThread
  public QuestionnaireDialog1_ViewBinding(final QuestionnaireDialog1 target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_option_1, "method 'clickOption1'");
    viewOption1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickOption1();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'clickClose'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_option_2, "method 'clickOption2'");
    viewOption2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickOption2();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_option_3, "method 'clickOption3'");
    viewOption3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickOption3();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call finds target already null and throws, so the views are never detached twice.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewOption1.setOnClickListener(null);
    viewOption1 = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewOption2.setOnClickListener(null);
    viewOption2 = null;
    viewOption3.setOnClickListener(null);
    viewOption3 = null;
  }
}
