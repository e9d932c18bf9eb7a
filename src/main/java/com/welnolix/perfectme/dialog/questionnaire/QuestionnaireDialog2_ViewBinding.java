/*
 * Connects a QuestionnaireDialog2 to its inflated views. The constructor finds four option views
 * and the close button under source, and attaches to each a listener that calls the matching
 * dialog method. Later, unbind detaches all five listeners and clears the stored references. The
 * calls must come in that order, and unbind may run only once.
 */
package com.welnolix.perfectme.dialog.questionnaire;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;

public class QuestionnaireDialog2_ViewBinding implements Unbinder {
  private QuestionnaireDialog2 target;

  private View viewOption1;

  private View viewClose;

  private View viewOption2;

  private View viewOption3;

  private View viewOption4;

  /**
   * If any of the five ids is missing under source, Utils.findRequiredView throws and names the
   * method from the given string; target is final because each anonymous listener captures it.
   */
  @UiThread
  public QuestionnaireDialog2_ViewBinding(final QuestionnaireDialog2 target, View source) {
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
    view = Utils.findRequiredView(source, R.id.tv_option_4, "method 'clickOption4'");
    viewOption4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickOption4();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Fails on a repeated call, when the first call has already cleared target.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Removing each listener drops its captured reference to the dialog, so the views no longer
    // keep the dialog reachable.
    viewOption1.setOnClickListener(null);
    viewOption1 = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewOption2.setOnClickListener(null);
    viewOption2 = null;
    viewOption3.setOnClickListener(null);
    viewOption3 = null;
    viewOption4.setOnClickListener(null);
    viewOption4 = null;
  }
}
