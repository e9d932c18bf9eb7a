/*
 * View binding whose getRoot returns the CardView kept in its private root field.
 */
package com.welnolix.perfectme.databinding;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class ItemBackdropDetailBinding implements ViewBinding {
  @NonNull
  private CardView root;

  @NonNull
  @Override
  public CardView getRoot() {
    return root;
  }

}
