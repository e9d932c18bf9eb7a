/*
 * Ties QuestionDoneDialog's annotated fields and its OK click handler to the views of its inflated
 * layout, and undoes this on unbind. The constructor looks up each required view by id, failing
 * with a message naming the field if a view is missing or has the wrong type. It sends btn_ok
 * clicks through a debouncing listener to QuestionDoneDialog.onClick. unbind clears the fields and
 * the listener, and can succeed only once.
 */
package com.welnolix.perfectme.dialog.question;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;

public class QuestionDoneDialog_ViewBinding implements Unbinder {
  private QuestionDoneDialog target;

  /**
   * Kept so that unbind can remove the listener it installed on btn_ok.
   */
  private View clickView;

  @UiThread
  public QuestionDoneDialog_ViewBinding(QuestionDoneDialog target, View source) {
    this.target = target;

    target.tvTips1 = Utils.findRequiredViewAsType(source, R.id.tv_tips1, "field 'tvTips1'", TextView.class);
    View viewSource;
    viewSource = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onClick'");
    target.btnOk = Utils.castView(viewSource, R.id.btn_ok, "field 'btnOk'", TextView.class);
    clickView = viewSource;
    // Quick repeated taps are merged into one call to onClick.
    viewSource.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTips2 = Utils.findRequiredViewAsType(source, R.id.tv_tips2, "field 'tvTips2'", TextView.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tab_content, "field 'tabContent'", LinearLayout.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuestionDoneDialog target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTips1 = null;
    target.btnOk = null;
    target.tvTips2 = null;
    target.tabContent = null;
    target.ivClose = null;

    // Clears the listener so a later tap on the kept view does not call into an unbound dialog.
    clickView.setOnClickListener(null);
    clickView = null;
  }
}
