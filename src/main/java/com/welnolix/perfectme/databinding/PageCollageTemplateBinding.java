/*
 * Binds a page with a ConstraintLayout root that holds two text labels, a title, a bidirectional
 * seek bar, two RecyclerViews and an underline view. inflate builds the view tree and passes its
 * root to bind. bind looks up all seven children in a fixed order and stores them in final public
 * fields, and getRoot returns the root it was given. Nothing is looked up again after
 * construction, so callers read the fields directly.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.UnderlineView;

public final class PageCollageTemplateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final BidirectionalSeekBar seekBar;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final RecyclerView firstList;

  @NonNull
  public final RecyclerView secondList;

  @NonNull
  public final UnderlineView underlineView;

  private PageCollageTemplateBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView labelText, @NonNull BidirectionalSeekBar seekBar,
      @NonNull TextView titleView, @NonNull TextView valueText, @NonNull RecyclerView firstList,
      @NonNull RecyclerView secondList, @NonNull UnderlineView underlineView) {
    this.rootView = rootView;
    this.labelText = labelText;
    this.seekBar = seekBar;
    this.titleView = titleView;
    this.valueText = valueText;
    this.firstList = firstList;
    this.secondList = secondList;
    this.underlineView = underlineView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageCollageTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, inflate returns the layout root instead of the parent, while a non-null parent
    // still supplies layout params. When attachToParent is true the view is added by hand, so the
    // parent must not be null.
    View root = inflater.inflate(2131558815, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageCollageTemplateBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // A break leaves this block for the throw below, with id still holding the lookup that failed.
    // For example, if the first four children are found and firstList is not, id holds the fifth
    // identifier and the message names that resource.
    missingId: {
      id = 2131362540;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = 2131362541;
      BidirectionalSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = 2131362952;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = 2131363292;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = 2131363293;
      RecyclerView firstList = ViewBindings.findChildViewById(rootView, id);
      if (firstList == null) {
        break missingId;
      }

      id = 2131363727;
      RecyclerView secondList = ViewBindings.findChildViewById(rootView, id);
      if (secondList == null) {
        break missingId;
      }

      id = 2131364101;
      UnderlineView underlineView = ViewBindings.findChildViewById(rootView, id);
      if (underlineView == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed. The ConstraintLayout cast happens here, so a
      // root of another type fails with ClassCastException only after every child was found.
      return new PageCollageTemplateBinding((ConstraintLayout) rootView, labelText, seekBar,
          titleView, valueText, firstList, secondList, underlineView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
