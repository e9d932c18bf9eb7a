/*
 * Runs a filter picker in two modes chosen by the constructor. In the GL edit mode it lists
 * StickerManager resource beans, optionally led by an "origin" row at position 0. It downloads
 * filter files that are missing and reports choices through FilterListener, tracking the choice
 * both by adapter position and by thumbnail name. In the second mode the stickers list is
 * non-null; getItemCount and onBindViewHolder then switch to Sticker items, which are blended into
 * a bitmap on the CPU and shown in an ImageView.
 */
package com.welnolix.perfectme.adapter;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.device2.EncryptUtil;

import com.welnolix.perfectme.activity.gledit.GLBasicsEditActivity;
import com.welnolix.perfectme.bean.StickerBean;
import com.welnolix.perfectme.data.Category;
import com.welnolix.perfectme.data.DataManager;
import com.welnolix.perfectme.data.Sticker;
import com.welnolix.perfectme.data.StickerFilter;
import com.welnolix.perfectme.dialog.UnlockDialogHelper;
import com.welnolix.perfectme.util.BlendModeUtil;
import com.welnolix.perfectme.util.FileUtil;
import com.welnolix.perfectme.util.NetworkUtil;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.data.StickerManager;
import com.welnolix.perfectme.helper.StickerThumbCache;
import com.welnolix.perfectme.util.AlbumUtil;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util6.ResourcePaths;
import com.welnolix.perfectme.util.ImageLoadUtil;
import com.welnolix.perfectme.util.GlideUtils;
import com.welnolix.perfectme.util.ImageRequest;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.util.ToastHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.weltetec.moledetect.R;
import com.prilaren.utils.EncryptShaderUtil;

import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;
import analytics.events.EventLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<StickerViewHolder> {
    private GLBasicsEditActivity activity;
    private final List<String> filterNames = Arrays.asList("Fi5", "Fi6", "Fi7", "Fi8", "Fi9");
    // 初始filter默认为origin
    public int selectedPosition = 0;
    /**
     * Holds the position selected before the latest change, so both the old and the new row can be
     * redrawn.
     */
    public int previousPosition = 0;
    // filter的标识是thumb
    public String selectedThumbnail = "";
    // thumb of the filter whose download was last requested by a tap; empty when none is pending
    private String pendingThumbnail = "";
    private FilterListener listener;
    public List<StickerBean.ResourceBean> filters;
    /**
     * Fixed at construction: 2 if resources were already used, else 1. hasPlaceholderItem is
     * therefore true only when this was 1 and hasUsedResources has become true since.
     */
    public int filterMode = StickerManager.getDefault().hasUsedResources() ? 2 : 1;

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<StickerBean.ResourceBean> filters) {
        // Replaces the list reference; positions are mapped onto whatever list is set here.
        this.filters = filters;
        notifyDataSetChanged();
    }

    public List<StickerBean.ResourceBean> getFilters() {
        return filters;
    }

    /**
     * Posts to the UI thread because it is called from the download callback. It does nothing once
     * the activity is destroyed, and redraws the row so its status icons are recomputed.
     */
    private void showNetworkError(int position) {
        ThreadUtil.runOnUiThread(() -> {
            if (activity.isDestroyed()) {
                return;
            }
            ToastHelper.instance.showText(activity.getString(R.string.network_error));
            notifyItemChanged(position);
        });
    }

    public FilterAdapter(GLBasicsEditActivity activity, FilterListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The GL mode starts with every resource from StickerManager and never sets stickers, so
        // stickers stays null here.
        filters = StickerManager.getDefault().getAllResources();
    }

    /**
     * Matches by thumbnail name. Returns null when nothing is selected or the selected thumbnail
     * is not in the current list.
     */
    public StickerBean.ResourceBean getSelectedFilter() {
        if (TextUtils.isEmpty(selectedThumbnail)) {
            return null;
        }
        for (StickerBean.ResourceBean filter : filters) {
            if (filter.getThumbnail().equals(selectedThumbnail)) {
                return filter;
            }
        }

        return null;
    }

    /**
     * Without the placeholder, position p maps to filters[p - 1] and position 0 is origin; with
     * it, p maps to filters[p]. E.g. with no placeholder, tapping position 2 picks filters[1].
     */
    public void selectFilter(int position) {
        // position == 0表示为origin
        if (position == 0 && !hasPlaceholderItem()) {
            deselect(position);
            return;
        }

        // 判断filter list内容为空
        if (filters == null || filters.size() <= (hasPlaceholderItem() ? position : Math.max((position - 1), 0))) {
            return;
        }
        StickerBean.ResourceBean filter = filters.get(hasPlaceholderItem() ? position : Math.max(position - 1, 0));
        // Reselecting the current position is a no-op; this check runs only after the filter is
        // resolved.
        if (selectedPosition == position) {
            return;
        }

        // Ready filters apply at once. Otherwise the thumbnail is remembered as pending, so that
        // only the last tapped filter is applied when its download finishes.
        if (isFilterReady(filter)) {
            applyFilter(filter, position);
        } else {
            pendingThumbnail = filter.getThumbnail();
            startDownload(filter, position);
        }
    }

    /**
     * Searches StickerManager's full list rather than the adapter's, and reports locked only for
     * pro filters while the pro filter SKU is not unlocked.
     */
    public boolean isSelectedProLocked() {
        if (TextUtils.isEmpty(selectedThumbnail)) {
            return false;
        }
        for (StickerBean.ResourceBean bean : StickerManager.getDefault().getAllResources()) {
            if (bean.getThumbnail().equals(selectedThumbnail)) {
                return bean.isPro() && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.profilter");
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // A non-null stickers list means the CPU sticker mode, which counts stickers only.
        if (stickers != null) {
            return stickers.size();
        }
        // additional first as origin filter
        return hasPlaceholderItem() ? filters.size() : filters.size() + 1;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        if (stickers != null) {
            bindSticker(holder, stickers.get(position));
            return;
        }
        // 原始view + filter list
        int itemCount = filters.size();
        holder.applyMargins(position, itemCount - 1);
        holder.itemView.setSelected(position == selectedPosition);
        holder.badgeTop.setVisibility((selectedPosition == position) ? View.VISIBLE : View.INVISIBLE);
        holder.badgeBottom.setVisibility((selectedPosition == position) ? View.VISIBLE : View.INVISIBLE);
        holder.badgeMiddle.setVisibility((selectedPosition == position) ? View.VISIBLE : View.INVISIBLE);
        // first original view as filter
        if (position == 0 && !hasPlaceholderItem()) {
            holder.proBadge.setVisibility(View.INVISIBLE);
            holder.categoryLabel.setText(activity.getString(R.string.filter_origin));
            holder.errorIcon.setVisibility(View.INVISIBLE);
            holder.badgeBottom.setVisibility(View.INVISIBLE);
            holder.badgeTop.setVisibility(View.INVISIBLE);
            holder.loadingIcon.setVisibility(View.INVISIBLE);
            holder.image.setVisibility(View.INVISIBLE);

            holder.downloadIcon.setVisibility(View.VISIBLE);
            if (holder.loadingIcon.getAnimation() != null) {
                holder.loadingIcon.clearAnimation();
            }

            holder.itemView.setOnClickListener(v -> deselect(position));
        } else {
            StickerBean.ResourceBean filter = filters.get(hasPlaceholderItem() ? position : (position - 1));
            loadThumbnail(holder, position);
            boolean proLocked = filter.isPro() && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.profilter");
            holder.errorIcon.setVisibility(isFilterReady(filter) ? View.GONE : View.VISIBLE);

            // 资源下载
            holder.itemView.setOnClickListener(v -> selectFilter(position));
            holder.proBadge.setVisibility(proLocked ? View.VISIBLE : View.INVISIBLE);
            holder.categoryLabel.setText(filter.getCategory());
            // updateStatus runs last and decides the final spinner and error icon state for this
            // row.
            updateStatus(holder, filter);
        }
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new StickerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_filter, viewGroup, false));
    }

    @SuppressLint("CheckResult")
    private void loadThumbnail(StickerViewHolder holder, int position) {
        if (!hasPlaceholderItem()) {
            position--;
        }
        if (position < 0 || position >= filters.size()) {
            return;
        }
        StickerBean.ResourceBean filter = filters.get(position);
        holder.downloadIcon.setVisibility(View.INVISIBLE);
        holder.image.setVisibility(View.VISIBLE);
        StickerThumbCache cache = StickerThumbCache.getInstance();
        // A cached thumb is used only when the filter files are ready and the cache has either a
        // thumbnail path for this filter or a valid shared bitmap.
        boolean ready = isFilterReady(filter) && (cache.findCachedThumb(filter) != null || BitmapUtils.isBitmapValid(cache.getCachedBitmap()));
        if (ready) {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String thumbnailPath = cache.findCachedThumb(filter);
            if (TextUtils.isEmpty(thumbnailPath)) {
                loadBitmap(holder, cache.getCachedBitmap());
            } else {
                // Glide caching is off so that a rewritten thumbnail file at the same path is read
                // again.
                Glide.with(activity)
                        .load(thumbnailPath)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(holder.image);
            }
            // Asks StickerThumbCache to produce this filter's thumbnail.
            StickerThumbCache.getInstance().requestThumbnail(filter);
        } else {
            holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Falls back to the stock thumbnail with its extension rewritten to jpg, e.g. "a.webp"
            // or "a.PNG" becomes "a.jpg".
            String thumbnail = filter.getThumbnail().replace("png", "jpg").replace("PNG", "jpg").replace("webp", "jpg");
            ImageLoadUtil.loadWithOptions(activity, holder.image, ResourcePaths.thumbnailDir + thumbnail, false, null);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void deselect(int position) {
        selectedThumbnail = "";
        pendingThumbnail = "";
        // 0 是origin
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
        listener.onFilterCleared();
    }

    /**
     * Fetches the image file first when there is one, then the filter file. Each reports success
     * on its own, so onDownloadSuccess can run twice.
     */
    private void startDownload(StickerBean.ResourceBean filter, int position) {
        // the name of image listed first
        if (!TextUtils.isEmpty(filter.getImageName())) {
            downloadResource(filter, filter.getImageName(), position);
        }
        downloadResource(filter, filter.getFilter(), position);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void onDownloadSuccess(StickerBean.ResourceBean filter, int position) {
        ThreadUtil.runOnUiThread(() -> {
            if (activity.isDestroyed()) {
                return;
            }
            if (isFilterReady(filter)) {
                if (filter.getThumbnail().equals(pendingThumbnail)) {
                    applyFilter(filter, position);
                }
                notifyItemChanged(position);
            }
        });
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Makes five counter-clockwise turns (-1800 degrees) every 5000 ms, repeating forever. An
     * attached animation is left running so rebinding does not restart it.
     */
    private void startRotation(View loadingIcon) {
        loadingIcon.setVisibility(View.VISIBLE);
        if (loadingIcon.getAnimation() != null) {
            return;
        }
        RotateAnimation rotationAnimator = new RotateAnimation(0, -1800,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotationAnimator.setDuration(5000);
        rotationAnimator.setRepeatCount(Animation.INFINITE);
        loadingIcon.startAnimation(rotationAnimator);
    }

    /**
     * True only in mode 1 after resources have been used. In that case position 0 is a real filter
     * instead of origin.
     */
    public boolean hasPlaceholderItem() {
        return filterMode == 1 && StickerManager.getDefault().hasUsedResources();
    }

    public interface FilterListener {
        void onFilterCleared();

        void onFilterSelected(StickerBean.ResourceBean filter, int position);
    }

    /**
     * Payload 1 reloads just the thumbnail and other payloads do nothing; an empty payload list
     * does a full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()){
            onBindViewHolder(holder,position);
        }else {
            for (Object payload : payloads) {
                if (payload instanceof Integer && ((Integer) payload).intValue() == 1) {
                    loadThumbnail(holder,position);
                }
            }
        }
    }

    /**
     * There are three states: files ready means no spinner and no mark; some file recorded as
     * downloaded but not all ready means a spinning loading icon; otherwise the error icon marks
     * it for download.
     */
    public void updateStatus(StickerViewHolder holder, StickerBean.ResourceBean filter) {
        boolean prepared = isFilterReady(filter);
        boolean downloaded = isFilterDownloaded(filter);
        holder.errorIcon.setVisibility(prepared ? View.INVISIBLE : View.VISIBLE);
        if (prepared) {
            hideView(holder.loadingIcon);
            holder.errorIcon.setVisibility(View.INVISIBLE);
        } else if (downloaded) {
            startRotation(holder.loadingIcon);
            holder.errorIcon.setVisibility(View.INVISIBLE);
        } else {
            hideView(holder.loadingIcon);
            holder.errorIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when DownloadManager reports either file as downloaded, looked up by its encrypted URL.
     */
    public boolean isFilterDownloaded(StickerBean.ResourceBean filter) {
        String filterPath = EncryptUtil.encryptUrl(ResourcePaths.filterPath + filter.getImageName());
        return DownloadManager.getInstance().isDownloaded(filterPath)
                || DownloadManager.getInstance().isDownloaded(EncryptUtil.encryptUrl(ResourcePaths.filterPath + filter.getFilter()));
    }

    /**
     * Sets the unlock path to the pro filter SKU for pro filters and null otherwise, then logs the
     * use with ".png" stripped from the name.
     */
    public void applyFilter(StickerBean.ResourceBean filter, int position) {
        activity.updateUnlockPath(filter.isPro() ? "com.welnolix.perfectme.profilter" : null);
        EventLogger.logResourceUseNamed("click", "filter", "", filter.getThumbnail().replace(".png", ""));
        selectedThumbnail = filter.getThumbnail();
        pendingThumbnail = "";
        previousPosition = selectedPosition;
        selectedPosition = position;
        // A negative position resets both indexes to 0 and redraws only row 0, while the listener
        // still receives the negative position.
        if (position < 0) {
            selectedPosition = previousPosition = 0;
            selectedThumbnail = filter.getThumbnail();
            notifyItemChanged(selectedPosition);
            listener.onFilterSelected(filter, position);
            return;
        }
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
        listener.onFilterSelected(filter, position);
    }

    /**
     * Re-encodes the bitmap as quality-100 JPEG bytes and loads those, skipping the memory cache.
     * A null bitmap is ignored.
     */
    public void loadBitmap(StickerViewHolder holder, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        ImageRequest request = ImageRequest.fromBytes(stream.toByteArray());
        request.skipMemoryCache(true);
        request.loadInto(holder.image);
    }

    @SuppressLint("CheckResult")
    public void downloadResource(StickerBean.ResourceBean filter, String name, int position) {
        // The URL is encrypted before the request. The file is saved in the app's files directory
        // under the name AlbumUtil derives from the resource name.
        String encrypted = EncryptUtil.encryptUrl(ResourcePaths.filterPath + name);
        File destination = new File(activity.getFilesDir(), AlbumUtil.getFileName(name));
        String path = destination.getAbsolutePath();
        DownloadManager.getInstance().download(null, encrypted, new File(path), (url, progress, downloaded, state) -> {
            if (state == DownloadState2.SUCCESS) {
                onDownloadSuccess(filter, position);
            } else if (state == DownloadState2.FAIL) {
                showNetworkError(position);
            }
        });
        // Redraws the row at once so updateStatus shows the in-progress state before the callback
        // fires.
        notifyItemChanged(position);
    }

    private void hideView(View loadingIcon) {
        loadingIcon.setVisibility(View.INVISIBLE);
        if (loadingIcon.getAnimation() != null) {
            loadingIcon.clearAnimation();
        }
    }

    /**
     * Ready means the filter file exists and, when an image name is set, that file exists too, as
     * reported by EncryptShaderUtil.
     */
    public boolean isFilterReady(StickerBean.ResourceBean filter) {
        boolean fileExist = EncryptShaderUtil.instance.isFileExist(filter.getFilter());
        if (TextUtils.isEmpty(filter.getImageName())) {
            return fileExist;
        } else {
            return fileExist && EncryptShaderUtil.instance.isFileExist(filter.getImageName());
        }
    }

    /**
     * Returns 0 both for an empty selection and for no match, so 0 does not prove a match. The
     * index is into the given list, not an adapter position.
     */
    public int indexOfThumbnail(String selected, List<StickerBean.ResourceBean> items) {
        if (TextUtils.isEmpty(selected)) {
            return 0;
        }

        for (int i = 0; i < items.size(); i++) {
            StickerBean.ResourceBean filter = items.get(i);
            if (filter.getThumbnail().equals(selected)) {
                return i;
            }
        }

        return 0;
    }

    // ---- the older FilterActivity's picker: data.Sticker filters applied to the picture on the CPU and shown in its ImageView ----
    private Activity context;
    private ImageView imageView;
    /**
     * The unfiltered source. Every selection builds its result from this bitmap and not from
     * newBitmap, so filters never stack.
     */
    private Bitmap bitmap;
    /**
     * Set only by the second constructor; its non-null value switches the whole adapter into this
     * mode.
     */
    private ArrayList<Sticker> stickers;
    private Sticker selectedSticker;
    /** The picture with the chosen filter; the picture itself while none is chosen. */
    public Bitmap newBitmap;

    public FilterAdapter(Activity context, ImageView imageView, Bitmap bitmap) {
        this.context = context;
        this.imageView = imageView;
        this.bitmap = bitmap;
        newBitmap = bitmap;
        stickers = new ArrayList<>();
    }

    /** The list is held by reference, as EasyStickerAdapter holds its stickers. */
    public void setData(ArrayList<Sticker> stickers) {
        this.stickers = stickers;
        notifyDataSetChanged();
    }

    /** Only the first match is picked; nothing happens when no filter matches. */
    public void selectFilterById(int type, int id) {
        for (Sticker sticker : stickers) {
            if (sticker.type == type && sticker.id == id) {
                selectSticker(sticker);
                break;
            }
        }
    }

    private void bindSticker(StickerViewHolder holder, Sticker sticker) {
        // Selection is by object identity, so an equal but different Sticker instance is not
        // marked.
        boolean selected = sticker == selectedSticker;
        holder.itemView.setSelected(selected);
        holder.badgeTop.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        holder.badgeMiddle.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        holder.badgeBottom.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        holder.downloadIcon.setVisibility(View.INVISIBLE);
        holder.loadingIcon.setVisibility(View.INVISIBLE);
        holder.image.setVisibility(View.VISIBLE);
        // Thumbnails are fetched from the server under "thumbnail_" plus the sticker's thumbnail
        // name.
        GlideUtils.setImageFromServer(holder.image, "thumbnail_" + sticker.thumbnail, context);
        holder.proBadge.setVisibility(isLocked(sticker) ? View.VISIBLE : View.INVISIBLE);
        holder.categoryLabel.setText(DataManager.getStickerPack(sticker).name);
        // A filter image not yet in the app's files shows the download mark; a tap fetches it.
        holder.errorIcon.setVisibility(new File(context.getFilesDir(), sticker.imageName).exists() ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> selectSticker(sticker));
    }

    /** A pro pack is locked until it is bought or unlocked by the unlock dialog (its trial). */
    private boolean isLocked(Sticker sticker) {
        Category pack = DataManager.getStickerPack(sticker);
        // A missing or false trial entry for the pack name counts as no trial.
        return pack.pro && !Boolean.TRUE.equals(DataManager.getInstance().trialStatus.get(pack.name))
                && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.profilter");
    }

    /**
     * Locked filters open the unlock dialog. Otherwise the filter image (fetched first when it is not
     * stored yet) is stretched over the picture: soft light for blend-mode packs, drawn over it for the others.
     */
    public void selectSticker(Sticker sticker) {
        if (isLocked(sticker)) {
            UnlockDialogHelper.showDialog(context, sticker);
            return;
        }
        // When the file is absent it is downloaded, and then selectSticker runs again on the UI
        // thread, rechecking the lock and rereading the file.
        Bitmap filter = FileUtil.getBitmapFromPrivate(context, sticker.imageName);
        if (filter == null) {
            NetworkUtil.downloadFile(context, NetworkUtil.HOST + sticker.imageName, sticker.imageName, new NetworkUtil.Listener() {
                @Override
                public void onSuccess() {
                    context.runOnUiThread(() -> selectSticker(sticker));
                }

                @Override
                public void onFail() {
                    context.runOnUiThread(() -> ToastHelper.instance.showText(context.getString(R.string.network_error)));
                }
            });
            return;
        }
        // The filter is stretched to the source size so it covers the whole picture. E.g. a 100x50
        // filter over a 1000x800 picture is scaled to 1000x800.
        Bitmap scaled = Bitmap.createScaledBitmap(filter, bitmap.getWidth(), bitmap.getHeight(), true);
        if (sticker instanceof StickerFilter && ((StickerFilter) sticker).isSpecial) {
            newBitmap = BlendModeUtil.softLight(bitmap, scaled);
        } else {
            // Canvas needs a mutable bitmap, so a mutable ARGB_8888 copy of the source is drawn
            // on.
            newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(newBitmap).drawBitmap(scaled, 0, 0, null);
        }
        imageView.setImageBitmap(newBitmap);
        selectedSticker = sticker;
        // Redraws every row so the selection mark moves to this sticker.
        notifyDataSetChanged();
    }
}
