/*
 * Connects a QuestionnaireDialog3 to its inflated views. The constructor finds two option views
 * and the close button under source and gives each a listener that calls the matching dialog
 * method. Later, unbind removes those listeners and clears the fields.
 */
package com.welnolix.perfectme.dialog.questionnaire;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;

public class QuestionnaireDialog3_ViewBinding implements Unbinder {
  private QuestionnaireDialog3 target;

  private View viewOption1;

  private View viewClose;

  private View viewOption2;

  /**
   * All three ids must exist under source, since Utils.findRequiredView throws on a missing one.
   */
  @UiThread
  public QuestionnaireDialog3_ViewBinding(final QuestionnaireDialog3 target, View source) {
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
  }

  @Override
  @CallSuper
  public void unbind() {
    // Allows unbind only once; a null target marks bindings that were already cleared.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Detaching the listeners releases the dialog they captured in the constructor.
    viewOption1.setOnClickListener(null);
    viewOption1 = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewOption2.setOnClickListener(null);
    viewOption2 = null;
  }
}
