/*
 * Binds the item_tone_sub_func_bar layout, a ConstraintLayout holding a BidirectionalSeekBar, a
 * TextView text1 and an ImageView text2. inflate creates the view and passes it to bind, and bind
 * alone can wrap a view inflated elsewhere. Lookups run in field order, and the first absent child
 * ends binding with a NullPointerException naming its resource.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;

public final class ItemToneSubFuncBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BidirectionalSeekBar seekBar;

  @NonNull
  public final TextView text1;

  /**
   * text2 is declared as an ImageView while text1 is a TextView.
   */
  @NonNull
  public final ImageView text2;

  private ItemToneSubFuncBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull BidirectionalSeekBar seekBar, @NonNull TextView text1, @NonNull ImageView text2) {
    this.rootView = rootView;
    this.seekBar = seekBar;
    this.text1 = text1;
    this.text2 = text2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemToneSubFuncBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the call returns the layout root rather than parent.
    // parent.addView below then attaches it, which requires a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.item_tone_sub_func_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemToneSubFuncBarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.seek_bar;
      BidirectionalSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      ImageView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout.
      return new ItemToneSubFuncBarBinding((ConstraintLayout) rootView, seekBar, text1, text2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
