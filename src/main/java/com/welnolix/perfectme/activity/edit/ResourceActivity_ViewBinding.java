/*
 * Binds ResourceActivity's five views to its fields and routes back-arrow clicks to clickBack.
 * Unbind, allowed once, clears the fields and detaches that listener.
 */
package com.welnolix.perfectme.activity.edit;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;

public class ResourceActivity_ViewBinding implements Unbinder {
  private ResourceActivity target;

  /**
   * Holds the back arrow only so unbind can remove its listener; the activity has no field for it.
   */
  private View backView;

  @UiThread
  public ResourceActivity_ViewBinding(final ResourceActivity target, View source) {
    this.target = target;

    View view;
    target.mTvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'mTvType'", TextView.class);
    target.mRvMenu = Utils.findRequiredViewAsType(source, R.id.rv_menu, "field 'mRvMenu'", RecyclerView.class);
    target.mRvSticker = Utils.findRequiredViewAsType(source, R.id.rv_sticker, "field 'mRvSticker'", RecyclerView.class);
    target.mRvCategory = Utils.findRequiredViewAsType(source, R.id.rv_category, "field 'mRvCategory'", RecyclerView.class);
    // Bound as a plain View, so any view type with this id is accepted.
    target.mRvStickerP = Utils.findRequiredView(source, R.id.rv_sticker_p, "field 'mRvStickerP'");
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickBack'");
    backView = view;
    // Debounced, so rapid repeat taps call clickBack, and thus finish, only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ResourceActivity target = this.target;
    // Throws on a second unbind rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvType = null;
    target.mRvMenu = null;
    target.mRvSticker = null;
    target.mRvCategory = null;
    target.mRvStickerP = null;

    // Removes the listener that holds the activity, after the fields are cleared.
    backView.setOnClickListener(null);
    backView = null;
  }
}
