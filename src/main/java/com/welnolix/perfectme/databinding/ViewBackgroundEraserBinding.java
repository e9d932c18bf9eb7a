/*
 * Binds a panel layout under a ConstraintLayout root made of four images, two RelativeLayout
 * containers, two BidirectionalSeekBar controls and a top bar view. inflate produces the root and
 * delegates to bind. bind looks up the nine children in a fixed order and throws on the first
 * missing one, naming its resource. A binding is constructed only after all nine lookups succeed,
 * so none of its fields is null.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.BidirectionalSeekBar;

public final class ViewBackgroundEraserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cancel;

  @NonNull
  public final ImageView confirm;

  @NonNull
  public final ImageView down;

  @NonNull
  public final ImageView eraserCursor;

  @NonNull
  public final RelativeLayout seekBarLayout;

  @NonNull
  public final RelativeLayout sizeSeekBarLayout;

  @NonNull
  public final BidirectionalSeekBar seekBar;

  @NonNull
  public final BidirectionalSeekBar sizeSeekBar;

  @NonNull
  public final View topBar;

  /**
   * Private; parameters arrive in the same order bind performs its lookups, and each is stored
   * unchanged in the matching final field.
   */
  private ViewBackgroundEraserBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cancel, @NonNull ImageView confirm, @NonNull ImageView down,
      @NonNull ImageView eraserCursor, @NonNull RelativeLayout seekBarLayout,
      @NonNull RelativeLayout sizeSeekBarLayout, @NonNull BidirectionalSeekBar seekBar,
      @NonNull BidirectionalSeekBar sizeSeekBar, @NonNull View topBar) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.confirm = confirm;
    this.down = down;
    this.eraserCursor = eraserCursor;
    this.seekBarLayout = seekBarLayout;
    this.sizeSeekBarLayout = sizeSeekBarLayout;
    this.seekBar = seekBar;
    this.sizeSeekBar = sizeSeekBar;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBackgroundEraserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation returns the layout's own root for bind. When attachToParent is true the
    // root is added to parent afterwards, which requires parent to be non-null.
    View root = inflater.inflate(2131558878, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBackgroundEraserBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Each break leaves id on the lookup that failed, so the reported name is the first absent
    // child in this order. For example, if the four images and two layouts resolve but seekBar
    // does not, the error names the seekBar id and no later lookup runs.
    missingId: {
      id = 2131362452;
      ImageView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = 2131362681;
      ImageView confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = 2131362794;
      ImageView down = ViewBindings.findChildViewById(rootView, id);
      if (down == null) {
        break missingId;
      }

      id = 2131362871;
      ImageView eraserCursor = ViewBindings.findChildViewById(rootView, id);
      if (eraserCursor == null) {
        break missingId;
      }

      id = 2131363013;
      RelativeLayout seekBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (seekBarLayout == null) {
        break missingId;
      }

      id = 2131363043;
      RelativeLayout sizeSeekBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (sizeSeekBarLayout == null) {
        break missingId;
      }

      // seekBar and sizeSeekBar share the BidirectionalSeekBar type, so they are told apart here
      // only by their ids.
      id = 2131363289;
      BidirectionalSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = 2131363637;
      BidirectionalSeekBar sizeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (sizeSeekBar == null) {
        break missingId;
      }

      id = 2131364114;
      View topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // Casting to ConstraintLayout throws ClassCastException for any other root type, even after
      // all children were found.
      return new ViewBackgroundEraserBinding((ConstraintLayout) rootView, cancel, confirm, down,
          eraserCursor, seekBarLayout, sizeSeekBarLayout, seekBar, sizeSeekBar, topBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
