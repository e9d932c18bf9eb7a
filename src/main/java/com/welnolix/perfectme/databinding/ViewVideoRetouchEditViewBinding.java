/*
 * Holds final references to the seven views of the retouch edit layout, set once by the
 * constructor from views a subclass has already looked up and cast.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.welnolix.perfectme.view.TabRecyclerView;

public abstract class ViewVideoRetouchEditViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView background;

  @NonNull
  public final View guide;

  @NonNull
  public final View pad;

  @NonNull
  public final TabRecyclerView rec;

  @NonNull
  public final TextView titleBody;

  @NonNull
  public final TextView titleFace;

  @NonNull
  public final ImageView underline;

  /**
   * Each argument arrives already cast to its parameter type, and _localFieldCount is passed
   * straight to ViewDataBinding; background is the view with id bg.
   */
  protected ViewVideoRetouchEditViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView background, View guide, View pad, TabRecyclerView rec,
      TextView titleBody, TextView titleFace, ImageView underline) {
    super(_bindingComponent, _root, _localFieldCount);
    this.background = background;
    this.guide = guide;
    this.pad = pad;
    this.rec = rec;
    this.titleBody = titleBody;
    this.titleFace = titleFace;
    this.underline = underline;
  }
}
