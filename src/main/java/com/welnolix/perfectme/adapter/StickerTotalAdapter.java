/*
 * Grid of all stickers in StickerListActivity, where tapping a sticker returns it to the caller
 * through finishWithResult. Thumbnails load from local storage when present and from the remote
 * sticker path otherwise. A tap whose full image cannot be loaded starts a download with a
 * spinning loading icon and selects the sticker once it succeeds; failures show a network-error
 * toast. A red error icon marks stickers that are neither badged pro nor downloaded.
 */
package com.welnolix.perfectme.adapter;

import app.util6.FileUtils;
import com.welnolix.perfectme.util.BitmapFileWriter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.activity.StickerListActivity;
import com.welnolix.perfectme.bean.StickerBean;
import com.welnolix.perfectme.data.ProPriceManager;
import app.util6.ResourcePaths;
import app.util6.ApiClient;
import com.welnolix.perfectme.util.ImageLoadUtil;
import com.welnolix.perfectme.util.ToastHelper;
import com.weltetec.moledetect.R;

import java.util.List;

public class StickerTotalAdapter extends RecyclerView.Adapter<StickerViewHolder> {
    private Context context;

    /**
     * Null until setData is called, so setData must run before the list is laid out.
     */
    private List<StickerBean.ResourceBean> stickers;

    public StickerTotalAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public void setData(List<StickerBean.ResourceBean> list) {
        // Keeps the caller's list itself, so later changes to it show after the next notify.
        stickers = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_sticker_total, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final StickerViewHolder holder, int position) {
        final StickerBean.ResourceBean bean = stickers.get(position);
        // Clears a listener left on a recycled holder before the new one is set.
        holder.image.setOnClickListener(null);
        // A missing local thumbnail is fetched from the remote sticker path; otherwise it is
        // decoded from the local file.
        if (!FileUtils.assetOrFileExists(bean.getThumbnail())) {
            ImageLoadUtil.loadWithOptions(context, holder.image, ResourcePaths.stickerPath + bean.getThumbnail(), false, null);
        } else {
            holder.image.setImageBitmap(BitmapFileWriter.loadBitmap(context, bean.getThumbnail()));
        }
        // Pro status checks the tattoos SKU; it only drives the pro badge and the error icon here.
        final boolean isPro = bean.isPro() && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.tattoos");
        holder.badgeTop.setVisibility(View.GONE);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Availability is decided at tap time by trying to decode the full image, so a
                // file downloaded in between is picked up without rebinding.
                Bitmap bitmap = BitmapFileWriter.loadBitmap(context, bean.getImageName());
                if (bitmap == null) {
                    downloadSticker(holder, bean, isPro);
                } else {
                    selectSticker(bean);
                }
            }
        });

        // The pro badge's visibility is read back just below to decide the error icon.
        if (!isPro) {
            holder.proBadge.setVisibility(View.GONE);
        } else {
            holder.proBadge.setVisibility(View.VISIBLE);
        }

        // The error icon therefore appears only on non-pro stickers whose image is missing.
        if (holder.proBadge.getVisibility() == View.GONE && !FileUtils.assetOrFileExists(bean.getImageName())) { //无 pro 标记且未下载
            // 显示errorIcon
            holder.errorIcon.setVisibility(View.VISIBLE);
        } else {
            holder.errorIcon.setVisibility(View.GONE);
        }

        holder.categoryLabel.setText(bean.getCategory());
    }

    /**
     * Removes the click listener to prevent repeat downloads and swaps the error icon for a
     * spinner turning once per second until the download finishes.
     */
    private void downloadSticker(final StickerViewHolder holder, final StickerBean.ResourceBean bean, final boolean isPro) {
        holder.image.setOnClickListener(null);
        holder.loadingIcon.setVisibility(View.VISIBLE);
        holder.errorIcon.setVisibility(View.GONE);
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(holder.loadingIcon, "rotation", 0f, -5 * 360f);
        rotateAnimator.setDuration(5000);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.start();
        ApiClient.getInstance().downloadFile(ResourcePaths.stickerPath, bean.getImageName(), new ApiClient.DownloadListener() {
            @Override
            public void onSuccess() {
                ((Activity) context).runOnUiThread(() -> {
                    //  关闭动画
                    holder.loadingIcon.clearAnimation();
                    holder.loadingIcon.setVisibility(View.GONE);
                    // Selecting finishes the list screen with this sticker, so a successful
                    // download ends the screen.
                    selectSticker(bean);
                    notifyDataSetChanged();
                });
            }

            @Override
            public void onFailure() {
                ((Activity) context).runOnUiThread(() -> {
                    ToastHelper.instance.showText(context.getString(R.string.network_error));
                    holder.loadingIcon.setVisibility(View.GONE);
                    // Rebinding restores the click listener and the error icon so the user can
                    // retry.
                    notifyDataSetChanged();
                });
            }
        });
    }

    /**
     * context must be a StickerListActivity or the cast fails.
     */
    public void selectSticker(StickerBean.ResourceBean bean) {
        ((StickerListActivity) context).finishWithResult(bean);
        notifyDataSetChanged();
    }
}
