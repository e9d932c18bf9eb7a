/*
 * Binds the dialog_backward_off_pro layout: a ConstraintLayout root holding images, an upgrade
 * label, a cancel control, text for time and description, and a price area. The price area has an
 * original-price group, a line view, three Barrier helpers and four LoadingTextView fields.
 * inflate creates the tree detached and hands it to bind. bind resolves every child by ID and
 * either returns a binding with all fields set or throws, naming the first missing ID. Dialog code
 * reads the public fields and gets the root through getRoot.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.loading.LoadingTextView;

public final class DialogBackwardOffProBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The field is named bgImage, but bind looks it up by R.id.bg, so the field name and the layout
   * ID differ.
   */
  @NonNull
  public final ImageView bgImage;

  @NonNull
  public final ImageView bottonUpgradeBg;

  @NonNull
  public final TextView bottonUpgradeText;

  @NonNull
  public final ImageView btnCancel;

  @NonNull
  public final TextView cancelDes;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final TextView lastTime;

  @NonNull
  public final ConstraintLayout oriPrice;

  /**
   * Barrier is a ConstraintLayout helper that lines up with the outer edge of the views it
   * references; it draws nothing itself.
   */
  @NonNull
  public final Barrier oriPriceBarrier;

  /**
   * Typed as a plain View, so any view class placed under this ID in the layout satisfies the
   * lookup.
   */
  @NonNull
  public final View oriPriceDeleteLine;

  /**
   * The layout entries for all four LoadingTextView fields must be that class. findViewById casts
   * its result to the field type, so another view type under these IDs throws ClassCastException
   * in bind.
   */
  @NonNull
  public final LoadingTextView oriPriceText;

  @NonNull
  public final Barrier oriPriceTextEndBarrier;

  @NonNull
  public final Barrier oriPriceTextStartBarrier;

  @NonNull
  public final LoadingTextView price;

  @NonNull
  public final ImageView priceBg;

  @NonNull
  public final ImageView saleImg;

  @NonNull
  public final LoadingTextView textDiscount;

  @NonNull
  public final LoadingTextView textPriceNext;

  /**
   * Private, so only bind creates instances, and only after every lookup has returned non-null.
   */
  private DialogBackwardOffProBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bgImage, @NonNull ImageView bottonUpgradeBg,
      @NonNull TextView bottonUpgradeText, @NonNull ImageView btnCancel,
      @NonNull TextView cancelDes, @NonNull ConstraintLayout content, @NonNull TextView lastTime,
      @NonNull ConstraintLayout oriPrice, @NonNull Barrier oriPriceBarrier,
      @NonNull View oriPriceDeleteLine, @NonNull LoadingTextView oriPriceText,
      @NonNull Barrier oriPriceTextEndBarrier, @NonNull Barrier oriPriceTextStartBarrier,
      @NonNull LoadingTextView price, @NonNull ImageView priceBg, @NonNull ImageView saleImg,
      @NonNull LoadingTextView textDiscount, @NonNull LoadingTextView textPriceNext) {
    this.rootView = rootView;
    this.bgImage = bgImage;
    this.bottonUpgradeBg = bottonUpgradeBg;
    this.bottonUpgradeText = bottonUpgradeText;
    this.btnCancel = btnCancel;
    this.cancelDes = cancelDes;
    this.content = content;
    this.lastTime = lastTime;
    this.oriPrice = oriPrice;
    this.oriPriceBarrier = oriPriceBarrier;
    this.oriPriceDeleteLine = oriPriceDeleteLine;
    this.oriPriceText = oriPriceText;
    this.oriPriceTextEndBarrier = oriPriceTextEndBarrier;
    this.oriPriceTextStartBarrier = oriPriceTextStartBarrier;
    this.price = price;
    this.priceBg = priceBg;
    this.saleImg = saleImg;
    this.textDiscount = textDiscount;
    this.textPriceNext = textPriceNext;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBackwardOffProBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and adds the root manually, so bind gets the
    // layout's own root, not the parent.
    View root = inflater.inflate(R.layout.dialog_backward_off_pro, parent, false);
    // Passing true with a null parent fails at addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBackwardOffProBinding bind(@NonNull View rootView) {
    int id;
    // Every step writes its ID into id before checking for null, so a break out of this labeled
    // block leaves the first missing ID for the message below. The order of lookups decides which
    // ID is reported when several are absent.
    missingId: {
      id = R.id.bg;
      ImageView bgImage = rootView.findViewById(id);
      if (bgImage == null) {
        break missingId;
      }

      id = R.id.botton_upgrade_bg;
      ImageView bottonUpgradeBg = rootView.findViewById(id);
      if (bottonUpgradeBg == null) {
        break missingId;
      }

      id = R.id.botton_upgrade_text;
      TextView bottonUpgradeText = rootView.findViewById(id);
      if (bottonUpgradeText == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      ImageView btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.cancel_des;
      TextView cancelDes = rootView.findViewById(id);
      if (cancelDes == null) {
        break missingId;
      }

      id = R.id.content;
      ConstraintLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.last_time;
      TextView lastTime = rootView.findViewById(id);
      if (lastTime == null) {
        break missingId;
      }

      id = R.id.ori_price;
      ConstraintLayout oriPrice = rootView.findViewById(id);
      if (oriPrice == null) {
        break missingId;
      }

      id = R.id.ori_price_barrier;
      Barrier oriPriceBarrier = rootView.findViewById(id);
      if (oriPriceBarrier == null) {
        break missingId;
      }

      id = R.id.ori_price_delete_line;
      // Any view type found under this ID is accepted, because the local variable is only a View.
      View oriPriceDeleteLine = rootView.findViewById(id);
      if (oriPriceDeleteLine == null) {
        break missingId;
      }

      id = R.id.ori_price_text;
      LoadingTextView oriPriceText = rootView.findViewById(id);
      if (oriPriceText == null) {
        break missingId;
      }

      id = R.id.ori_price_text_end_barrier;
      Barrier oriPriceTextEndBarrier = rootView.findViewById(id);
      if (oriPriceTextEndBarrier == null) {
        break missingId;
      }

      id = R.id.ori_price_text_start_barrier;
      Barrier oriPriceTextStartBarrier = rootView.findViewById(id);
      if (oriPriceTextStartBarrier == null) {
        break missingId;
      }

      id = R.id.price;
      LoadingTextView price = rootView.findViewById(id);
      if (price == null) {
        break missingId;
      }

      id = R.id.price_bg;
      ImageView priceBg = rootView.findViewById(id);
      if (priceBg == null) {
        break missingId;
      }

      id = R.id.sale_img;
      ImageView saleImg = rootView.findViewById(id);
      if (saleImg == null) {
        break missingId;
      }

      id = R.id.text_discount;
      LoadingTextView textDiscount = rootView.findViewById(id);
      if (textDiscount == null) {
        break missingId;
      }

      id = R.id.text_price_next;
      LoadingTextView textPriceNext = rootView.findViewById(id);
      if (textPriceNext == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException at this point.
      return new DialogBackwardOffProBinding((ConstraintLayout) rootView, bgImage, bottonUpgradeBg,
          bottonUpgradeText, btnCancel, cancelDes, content, lastTime, oriPrice, oriPriceBarrier,
          oriPriceDeleteLine, oriPriceText, oriPriceTextEndBarrier, oriPriceTextStartBarrier, price,
          priceBg, saleImg, textDiscount, textPriceNext);
    }
    // getResourceName gives the package:type/name form of the ID captured when the block was left,
    // so the message names the missing layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
