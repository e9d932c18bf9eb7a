/*
 * Plays a gift-box animation for two seconds and then shows either a popup ad or a no-gift notice.
 * If the ad cache is empty, or popupNextAd returns false, NoGiftDialog appears. Otherwise the
 * category's trial status is saved, and GiftGetDialog opens only when the ad window closes. This
 * dialog closes itself after that choice in every branch.
 */
package com.welnolix.perfectme.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.Category;
import com.welnolix.perfectme.data.DataManager;
import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.ad.AdManager;
import com.prilaren.ad.cache.PopupCacheManager;
import com.prilaren.ad.popad.OnPopAdWindowCloseListener;

public class GiftOpeningDialog extends BaseDialog<SelectPictureDialog> {
    private Context context;
    private Category category;

    public GiftOpeningDialog(Context context, Category category) {
        super(context);
        this.context = context;
        this.category = category;

        // Neither an outside tap nor the back key can close it, so the user waits for the delayed
        // step that dismisses it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_gift_opening, mLlControlHeight, false);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        ImageView imageView = (ImageView) findViewById(R.id.image);
        // Assumes the layout's image drawable is an AnimationDrawable, which must be started by
        // hand to play.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();

        // The no-argument Handler posts to the looper of the thread that calls setUiBeforShow.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int count = PopupCacheManager.getInstance().getAdmobPopupList().size();

                if (count == 0) {
                    NoGiftDialog noGiftDialog = new NoGiftDialog(context);
                    noGiftDialog.show();
                } else {
                    // The context is cast to Activity so that the window's decor view can serve as
                    // the ad's anchor.
                    boolean isShow = AdManager.getInstance().popupNextAd(((Activity) context).getWindow().getDecorView(), null, new OnPopAdWindowCloseListener() {
                        @Override
                        public void onPopAdWindowClose() {
                            // The trial unlock is recorded only when the ad window closes, not
                            // when the ad opens.
                            DataManager.getInstance().saveTrialStatus(category.name);

                            GiftGetDialog giftGetDialog = new GiftGetDialog(context, category);
                            giftGetDialog.show();
                        }
                    });

                    if (!isShow) {
                        NoGiftDialog noGiftDialog = new NoGiftDialog(context);
                        noGiftDialog.show();
                    }
                }
                dismiss();

            }
        }, 2000);

    }
}
