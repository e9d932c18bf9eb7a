/*
 * Connects a QuestionnaireDialog4 to its inflated views. The constructor writes the EditText into
 * the dialog's mEtAnswer field and attaches click listeners to submit and close. Later, unbind
 * clears that field and removes the listeners.
 */
package com.welnolix.perfectme.dialog.questionnaire;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;

public class QuestionnaireDialog4_ViewBinding implements Unbinder {
  private QuestionnaireDialog4 target;

  private View viewSubmit;

  private View viewClose;

  @UiThread
  public QuestionnaireDialog4_ViewBinding(final QuestionnaireDialog4 target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view found is not an EditText.
    target.mEtAnswer = Utils.findRequiredViewAsType(source, R.id.et_answer, "field 'mEtAnswer'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_submit, "method 'clickSubmit'");
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSubmit();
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
  }

  @Override
  @CallSuper
  public void unbind() {
    // The dialog is read into a local before the field is nulled, because mEtAnswer must still be
    // cleared on it afterwards.
    QuestionnaireDialog4 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtAnswer = null;

    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
