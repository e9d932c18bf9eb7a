/*
 * Lists stickers for the easy sticker editor, showing download and pro markers and either
 * downloading or placing a sticker when tapped. A sticker counts as available only when its main
 * image and every non-empty extra image of a multi-image sticker exist as an asset or file.
 * Unavailable stickers go through downloadSticker, which fetches each missing file and places the
 * sticker only after the last pending download succeeds. Placing loads each bitmap, adds it to the
 * EasyStickerActivity canvas, invalidates the touch view and notifies the select listener.
 */
package com.welnolix.perfectme.adapter;

import app.util6.FileUtils;
import com.welnolix.perfectme.util.BitmapFileWriter;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import analytics.events.EventLogger;

import com.welnolix.perfectme.activity.edit.BasicsEditActivity;
import com.welnolix.perfectme.activity.edit.EasyStickerActivity;
import com.welnolix.perfectme.bean.StickerBean;
import com.welnolix.perfectme.data.ProPriceManager;
import app.util6.ResourcePaths;
import app.util6.ApiClient;
import com.welnolix.perfectme.util.ImageLoadUtil;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.util.ToastHelper;
import com.welnolix.perfectme.view.touch.EasyStickerTouchView;
import com.weltetec.moledetect.R;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.EasyStickerViewHolder> {

    /**
     * Adapter-owned list; setData copies into it rather than keeping the caller's list.
     */
    private final List<StickerBean.ResourceBean> stickers = new ArrayList<>();
    private final BasicsEditActivity activity;
    private final EasyStickerTouchView touchView;
    private final int itemSize;
    private StickerSelectListener selectListener;

    public StickerAdapter(BasicsEditActivity activity, EasyStickerTouchView touchView, int itemSize) {
        this.activity = activity;
        this.touchView = touchView;
        this.itemSize = itemSize;
    }


    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public void setData(List<StickerBean.ResourceBean> list) {
        // Passing null leaves the list empty instead of failing.
        stickers.clear();
        if (list != null) {
            stickers.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnSelectListener(StickerSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @NonNull
    @Override
    public EasyStickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.item_sticker_easy, parent, false);
        return new EasyStickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EasyStickerViewHolder holder, int position) {
        StickerBean.ResourceBean bean = stickers.get(position);
        // Thumbnails are fetched remotely from the sticker path with a "thumbnail_" prefix added
        // to the bean's thumbnail name.
        String thumbnailPath = ResourcePaths.stickerPath + "thumbnail_" + bean.getThumbnail();

        holder.downloadIcon.setVisibility(View.GONE);
        ImageLoadUtil.loadWithOptions(activity, holder.image, thumbnailPath, false, null);

        // hide loading icon
        holder.loadingIcon.setVisibility(View.GONE);

        // The pro badge shows only for pro stickers while the sticker-pack SKU is still locked;
        // the click handling below does not depend on it.
        boolean isPro = bean.isPro() && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.stickerspack");

        // The click action is chosen once per bind, so after a download the item must be rebound
        // to switch from downloading to selecting.
        if (!isAvailable(bean)) {
            holder.image.setOnClickListener(v -> {
                downloadSticker(holder, bean, position);
            });
        } else {
            holder.image.setOnClickListener(v -> {
                selectSticker(bean, position);
            });
        }

        // show pro icon
        holder.proBadge.setVisibility(isPro ? View.VISIBLE : View.GONE);

        // Starts from the main image; for multi-image stickers, once any extra image is missing
        // the flag stays true for the rest of the loop.
        boolean needDownload = !FileUtils.assetOrFileExists(bean.getImageName());
        if (bean.isMultiImage()) {
            if (bean.getImageNames() != null) {
                for (String imageName : bean.getImageNames()) {
                    if (TextUtils.isEmpty(imageName)) {
                        continue;
                    }
                    // Empty names were skipped above, so only real missing files can raise the
                    // flag.
                    if (!needDownload && FileUtils.assetOrFileExists(imageName)) {
                        needDownload = false;
                    } else {
                        needDownload = true;
                    }
                }
            }
        }
        holder.downloadIcon.setVisibility(needDownload ? View.VISIBLE : View.GONE);

        // Forces each cell into an itemSize by itemSize square regardless of the inflated layout
        // size.
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        layoutParams.width = itemSize;
        layoutParams.height = itemSize;
        holder.itemView.setLayoutParams(layoutParams);
    }

    /**
     * Returns false as soon as one non-empty name has no asset or file; empty names and a null
     * extra-name list do not block availability.
     */
    private boolean isAvailable(StickerBean.ResourceBean bean) {
        List<String> allNames = new ArrayList<>();
        allNames.add(bean.getImageName());
        if (bean.isMultiImage()) {
            // For multi-image beans, a null getImageNames list adds no extra names.
            if (bean.getImageNames() != null) {
                allNames.addAll(bean.getImageNames());
            }
        }
        for (String name : allNames) {
            if (!TextUtils.isEmpty(name) && !FileUtils.assetOrFileExists(name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * holder may be null, in which case only the downloads run without any spinner or click
     * changes.
     */
    private void downloadSticker(@Nullable final EasyStickerViewHolder holder, final StickerBean.ResourceBean bean, final int position) {
        if (holder != null) {
            // Removing the click listener keeps a second tap from starting duplicate downloads;
            // the listener comes back when the item is rebound.
            holder.image.setOnClickListener(null);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.loadingIcon.setVisibility(View.VISIBLE);
            // Five full turns over 5000 ms, i.e. one turn per second, repeated until the cell is
            // rebound.
            ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(holder.loadingIcon, "rotation", 0f, -5 * 360f);
            rotateAnimator.setDuration(5000);
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.start();
        }

        List<String> allNames = new ArrayList<>();
        allNames.add(bean.getImageName());
        if (bean.isMultiImage() && bean.getImageNames() != null) {
            allNames.addAll(bean.getImageNames());
        }
        // Copy of the names still pending. Each present file and each success removes its name,
        // and the sticker is selected only when the copy is empty.
        List<String> tmp = new ArrayList<>(allNames);
        for (String name : allNames) {
            // Files already present are dropped from the pending copy and not downloaded again.
            if (!TextUtils.isEmpty(name) && FileUtils.assetOrFileExists(name)) {
                tmp.remove(name);
                continue;
            }
            ApiClient.getInstance().downloadFile(ResourcePaths.stickerPath, name, new ApiClient.DownloadListener() {
                @Override
                public void onSuccess() {
                    ThreadUtil.runOnUiThread(() -> {
                        // Callbacks can arrive after the screen is gone, so they stop before
                        // touching views or the activity.
                        if (activity.isDestroyed()) {
                            return;
                        }
                        // If one download fails, tmp never empties, so the sticker is not
                        // selected.
                        tmp.remove(name);
                        if (tmp.size() > 0) {
                            return;
                        }
                        // Reached only by the download that empties the pending list, so the
                        // sticker is placed once.
                        selectSticker(bean, position);
                        notifyItemChanged(position);
                    });
                }

                @Override
                public void onFailure() {
                    ThreadUtil.runOnUiThread(() -> {
                        if (activity.isDestroyed()) {
                            return;
                        }
                        ToastHelper.instance.showText(activity.getString(R.string.network_error));
                        // Rebinding restores the download click listener so the user can tap to
                        // retry.
                        notifyItemChanged(position);
                    });
                }
            });
        }
    }

    public void selectSticker(StickerBean.ResourceBean bean, int position) {
        //安卓资源使用分析
        EventLogger.logResourceUseNamed("click", "sticker", bean.getCategory(), bean.getImageName());
        // Logs the sticker use twice: once as a named click event with category and once as a raw
        // event keyed by the image name.
        EventLogger.logRaw("安卓资源使用", "stickers_" + bean.getImageName());

        // 选中贴纸状态
        Bitmap bitmap = BitmapFileWriter.loadBitmap(activity, bean.getImageName());
        // Stickers whose image name contains "dappled" are redrawn onto a new ARGB_4444 bitmap at
        // alpha 100 of 255, placing them at roughly 39 percent opacity.
        if (bean.getImageName().contains("dappled") && bitmap != null) {
            Bitmap bg = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bg);
            Paint paint = new Paint();
            paint.setAlpha(100);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            bitmap = bg;
        }
        // The activity must be an EasyStickerActivity; the returned flag is passed to each extra
        // image so they are added relative to this main sticker.
        boolean isMain = ((EasyStickerActivity) activity).addStickerView(bitmap, bean.getImageName(), bean, false);

        if (bean.isMultiImage()) { //多图依次添加
            if (bean.getImageNames() != null) {
                // Extra images are added in list order after the main image, skipping empty names.
                for (String imageName : bean.getImageNames()) {
                    if (TextUtils.isEmpty(imageName)) {
                        continue;
                    }
                    Bitmap childBitmap = BitmapFileWriter.loadBitmap(activity, imageName);
                    ((EasyStickerActivity) activity).addStickerView(childBitmap, imageName, bean, isMain);
                }
            }
        }

        //刷新
        touchView.invalidate();

        // The listener is optional and hears only the position, after the sticker is already on
        // the canvas.
        if (selectListener != null) {
            selectListener.onSelect(position);
        }
    }

    public interface StickerSelectListener {
        void onSelect(int position);
    }

    public class EasyStickerViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public View downloadIcon;
        public View loadingIcon;
        public View selectedIcon;
        private View proBadge;

        public EasyStickerViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(org.litepal.R.id.image);
            loadingIcon = itemView.findViewById(R.id.loading_icon);
            downloadIcon = itemView.findViewById(R.id.download_icon);
            selectedIcon = itemView.findViewById(R.id.selected);
            proBadge = itemView.findViewById(R.id.pro_badge);
        }
    }
}
