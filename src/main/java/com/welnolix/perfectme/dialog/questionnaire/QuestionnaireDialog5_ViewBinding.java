/*
 * Connects a QuestionnaireDialog5 to its layout by finding the close button under source and
 * setting a listener that calls clickClose; unbind removes that listener once and rejects a second
 * call.
 */
package com.welnolix.perfectme.dialog.questionnaire;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;

public class QuestionnaireDialog5_ViewBinding implements Unbinder {
  private QuestionnaireDialog5 target;

  private View viewClose;

  @UiThread
  public QuestionnaireDialog5_ViewBinding(final QuestionnaireDialog5 target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'clickClose'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickClose();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the listener frees the dialog it captured, so the button no longer holds it.
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
