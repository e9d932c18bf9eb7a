/*
 * Binds the multi-sticker screen's views into MultiStickerActivity fields and routes two clicks to
 * its onClickReset and onClickFuncBack methods. The clicked views are kept in this object so that
 * unbind can detach their listeners after clearing the fields. Unbind may run only once.
 */
package com.welnolix.perfectme.activity.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;

public class MultiStickerActivity_ViewBinding implements Unbinder {
  private MultiStickerActivity target;

  /**
   * Kept only so unbind can remove the listener; the activity has no field for this view.
   */
  private View funcBackView;

  private View resetView;

  @UiThread
  public MultiStickerActivity_ViewBinding(final MultiStickerActivity target, View source) {
    this.target = target;

    View view;
    target.mRvMenu = Utils.findRequiredViewAsType(source, R.id.rv_menu, "field 'mRvMenu'", RecyclerView.class);
    target.mRlEdit = Utils.findRequiredViewAsType(source, R.id.rl_edit, "field 'mRlEdit'", RelativeLayout.class);
    target.mSbGradient = Utils.findRequiredViewAsType(source, 2131363123, "field 'mSbGradient'", BidirectionalSeekBar.class);
    // One lookup serves both the field and the click handler; castView then checks that the view
    // is an ImageView.
    view = Utils.findRequiredView(source, 2131362488, "field 'ivReset' and method 'onClickReset'");
    target.ivReset = Utils.castView(view, 2131362488, "field 'ivReset'", ImageView.class);
    resetView = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one, so a quick double tap calls onClickReset once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickReset();
      }
    });
    target.mIvIconLeft = Utils.findRequiredViewAsType(source, R.id.icon_left, "field 'mIvIconLeft'", ImageView.class);
    target.eraserLine = Utils.findRequiredView(source, R.id.eraser_line, "field 'eraserLine'");
    view = Utils.findRequiredView(source, 2131362486, "method 'onClickFuncBack'");
    funcBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFuncBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MultiStickerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvMenu = null;
    target.mRlEdit = null;
    target.mSbGradient = null;
    target.ivReset = null;
    target.mIvIconLeft = null;
    target.eraserLine = null;

    // Listeners are removed so the views stop holding the activity through these anonymous
    // classes.
    resetView.setOnClickListener(null);
    resetView = null;
    funcBackView.setOnClickListener(null);
    funcBackView = null;
  }
}
