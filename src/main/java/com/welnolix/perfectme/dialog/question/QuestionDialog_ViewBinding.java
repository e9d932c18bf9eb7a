/*
 * Ties QuestionDialog's annotated fields and click handler to the views of its inflated layout,
 * and undoes this on unbind. The constructor looks up each required view by id and fails with a
 * message naming the field if a view is missing or has the wrong type. It sends btn_ok clicks
 * through a debouncing listener to QuestionDialog.onClick. unbind clears every field and the click
 * listener, and can succeed only once.
 */
package com.welnolix.perfectme.dialog.question;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;

public class QuestionDialog_ViewBinding implements Unbinder {
  private QuestionDialog target;

  /**
   * Kept so that unbind can remove the listener it installed on btn_ok.
   */
  private View clickView;

  @UiThread
  public QuestionDialog_ViewBinding(QuestionDialog target, View source) {
    this.target = target;

    target.tvTips1 = Utils.findRequiredViewAsType(source, R.id.tv_tips1, "field 'tvTips1'", TextView.class);
    View viewSource;
    // The same view fills the btnOk field and gets the onClick handler, so the description names
    // both.
    viewSource = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onClick'");
    target.btnOk = Utils.castView(viewSource, R.id.btn_ok, "field 'btnOk'", TextView.class);
    clickView = viewSource;
    // DebouncingOnClickListener merges quick repeated taps into one, so a double tap opens the
    // link only once.
    viewSource.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTips2 = Utils.findRequiredViewAsType(source, R.id.tv_tips2, "field 'tvTips2'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDebug = Utils.findRequiredViewAsType(source, R.id.tv_debug, "field 'tvDebug'", TextView.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tab_content, "field 'tabContent'", LinearLayout.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    target.rlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rlRoot'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuestionDialog target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTips1 = null;
    target.btnOk = null;
    target.tvTips2 = null;
    target.tvTitle = null;
    target.tvDebug = null;
    target.tabContent = null;
    target.ivClose = null;
    target.rlRoot = null;

    // Removing the listener stops a tap on the kept view from reaching a dialog whose fields are
    // now null.
    clickView.setOnClickListener(null);
    clickView = null;
  }
}
