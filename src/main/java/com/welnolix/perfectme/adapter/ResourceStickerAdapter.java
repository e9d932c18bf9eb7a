/*
 * Shows resource cells five to a row, each with a rounded thumbnail, a pro badge and a download
 * icon. A resource is treated as a filter when getFilter is non-empty. A filter needs its filter
 * file and any image name, and anything else needs its image name plus its imageNames when
 * multi-image. On bind, local file checks decide whether a tap selects the resource or downloads
 * the missing files. downloadResource starts the spinner and picks a download routine by
 * ResourceActivity.packageName. Every routine stops the spinner on the UI thread, and on success
 * calls onResourceSelected, which logs the use and informs the listener.
 */
package com.welnolix.perfectme.adapter;

import app.util6.FileUtils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.device2.EncryptUtil;
import analytics.events.EventLogger;

import com.welnolix.perfectme.activity.edit.ResourceActivity;
import com.welnolix.perfectme.bean.StickerBean;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.data.StickerManager;
import app.util7.DensityUtil;
import app.util6.ApiClient;
import com.welnolix.perfectme.util.FileUtil;
import com.welnolix.perfectme.util.ImageRequest;
import com.welnolix.perfectme.util.ScreenUtil;
import com.welnolix.perfectme.util.ToastHelper;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.weltetec.moledetect.R;

import java.util.ArrayList;
import java.util.List;

public class ResourceStickerAdapter extends RecyclerView.Adapter<ResourceStickerAdapter.Holder> {
    /**
     * Built once for the class. It crops to the view's shape before rounding, so the 10dp corners
     * fall on the visible square.
     */
    public static final RequestOptions roundedOptions;
    private final Activity activity;
    private final ResourceSelectListener listener;
    private final RelativeLayout.LayoutParams itemParams;
    private List<StickerBean.ResourceBean> beans;

    static {

        roundedOptions = RequestOptions.bitmapTransform(new MultiTransformation<>(
                new CenterCrop(), new RoundedCorners(DensityUtil.dp(10))));
    }

    public ResourceStickerAdapter(Activity activity, List<StickerBean.ResourceBean> beans, ResourceSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.beans = beans;

        // Five columns from the screen width minus 80dp, each cell 10dp taller than wide. Example:
        // 1080px at density 3 gives 168 × 198px with 15px margins.
        int width = (ScreenUtil.getScreenWidth() - DensityUtil.dp(80) ) / 5;
        itemParams = new RelativeLayout.LayoutParams(width, width + DensityUtil.dp(10));
        int dp = DensityUtil.dp(5);
        itemParams.setMargins(dp, dp, dp, dp);
    }

    /**
     * Ready when every non-empty name, meaning imageName and, for multi-image beans, each of
     * imageNames, exists as an asset or file. Empty or null names are skipped.
     */
    private boolean isImagesReady(StickerBean.ResourceBean bean) {
        List<String> images = new ArrayList<>();
        images.add(bean.getImageName());
        if (bean.isMultiImage() && bean.getImageNames() != null) {
            images.addAll(bean.getImageNames());
        }
        for (String image : images) {
            if (!TextUtils.isEmpty(image) && !FileUtils.assetOrFileExists(image)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same test over the filter and, if it is non-empty, the image name.
     */
    private boolean isFilterReady(StickerBean.ResourceBean bean) {
        List<String> filters = new ArrayList<>();
        filters.add(bean.getFilter());
        if (!TextUtils.isEmpty(bean.getImageName())) filters.add(bean.getImageName());

        for (String filter : filters) {
            if (!TextUtils.isEmpty(filter) && !FileUtils.assetOrFileExists(filter)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    public void setData(List<StickerBean.ResourceBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {

        StickerBean.ResourceBean bean = beans.get(position);


        // Rewrites every "png", "PNG" or "webp" in the bean's thumbnail to "jpg", including text
        // outside the extension. Because the bean itself is changed, later binds find nothing more
        // to replace.
        if (hasFilter(bean)) {
            String replace = bean.getThumbnail()
                    .replace("png", "jpg")
                    .replace("PNG", "jpg")
                    .replace("webp","jpg");

            bean.setThumbnail(replace);
        }

        String thumbnailUrl = StickerManager.thumbnailPrefix + bean.getThumbnail();
        thumbnailUrl = EncryptUtil.encryptUrl(thumbnailUrl);
        holder.downloadIcon.setVisibility(View.GONE);

        // Runs after encryptUrl. URLs containing "Vintage", other than "Vintage_1.png", and any
        // URL containing "Portrait" have every "png" uppercased, and then "encrypt/" is removed.
        if ((thumbnailUrl.contains("Vintage") && !thumbnailUrl.contains("Vintage_1.png")) || (thumbnailUrl.contains("Portrait"))) {
            thumbnailUrl = thumbnailUrl.replace("png", "PNG");
        }
        thumbnailUrl = thumbnailUrl.replace("encrypt/","");
        ImageRequest request = ImageRequest.fromUrl(thumbnailUrl);
        request.apply(roundedOptions);
        request.loadInto(holder.thumbnail);

        hideLoading(holder);
        // The badge needs a pro bean, a non-empty packageName and a locked SKU for that package.
        boolean pro = bean.isPro()
                && !TextUtils.isEmpty(ResourceActivity.packageName)
                && !ProPriceManager.isSkuUnlocked(ResourceActivity.packageName);
        // && binds tighter than ||, so this reads (not filter and images ready) or (filter and
        // filter files ready).
        boolean hasResource = !hasFilter(bean) && isImagesReady(bean)
                || hasFilter(bean) && isFilterReady(bean);
        if (hasResource) {
            holder.thumbnail.setOnClickListener(v -> onResourceSelected(bean, position));
        } else {
            holder.thumbnail.setOnClickListener(v -> downloadResource(holder, bean, position));
        }

        holder.proBadge.setVisibility(pro ? View.VISIBLE : View.GONE);

        // 是否显示下载
        boolean showDownload = false;
        // The icon shows when any file the resource needs is missing, checked with the same split
        // between filter and non-filter as above.
        if (hasFilter(bean)) {
            showDownload = !FileUtils.assetOrFileExists(bean.getFilter());
            if (!TextUtils.isEmpty(bean.getImageName())) {
                showDownload = showDownload || !FileUtils.assetOrFileExists(bean.getImageName());
            }
        } else {
            showDownload = !FileUtils.assetOrFileExists(bean.getImageName());
            if (bean.isMultiImage() && bean.getImageNames() != null) {
                for (String imageName : bean.getImageNames()) {
                    if (!TextUtils.isEmpty(imageName)) {
                        showDownload = showDownload || !FileUtils.assetOrFileExists(imageName);
                    }
                }
            }
        }
        holder.downloadIcon.setVisibility(showDownload ? View.VISIBLE : View.GONE);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_resource_sticker, parent, false);
        view.setLayoutParams(itemParams);
        return new Holder(view);
    }

    /**
     * Clears the tap so a second download cannot start, and swaps the download icon for a spinner.
     * The spinner makes five counter-clockwise turns per 5 s cycle. The animator is kept on the
     * holder so hideLoading can cancel it.
     */
    private void downloadResource(Holder holder, StickerBean.ResourceBean bean, int position) {

        holder.thumbnail.setOnClickListener(null);
        holder.loadingIcon.setVisibility(View.VISIBLE);
        holder.downloadIcon.setVisibility(View.GONE);
        ObjectAnimator animation = ObjectAnimator.ofFloat(holder.loadingIcon, "rotation", 0.0f, -1800f);
        animation.setDuration(5000);
        animation.setRepeatCount(ObjectAnimator.INFINITE);
        animation.start();
        holder.loadingAnimation = animation;

        // The filter package uses the filter routines and every other package uses the image
        // routines, whatever hasFilter says.
        if (ResourceActivity.packageName.equals("com.welnolix.perfectme.profilter")) {
            // 下载滤镜
            if (!TextUtils.isEmpty(bean.getImageName())) {
                downloadFilterAndImages(holder, bean, position);
            } else {
                // 只下载滤镜
                downloadSingle(holder, bean, bean.getFilter(), position);
            }
        } else {
            // 素材类
            if (bean.isMultiImage()) {
                downloadImages(holder, bean, position);
            } else {
                downloadSingle(holder, bean, bean.getImageName(), position);
            }
        }
    }

    /**
     * Downloads the missing entries of [filter, imageName], using unHandledNames as a countdown.
     * Files already present are removed at once, and each success removes its own name, so
     * selection runs only when the list is empty. Example: the filter is missing and the image
     * exists, so the list is [filter], and the filter's success empties it and selects. After a
     * failure that name stays, so selection never runs for this tap.
     */
    public void downloadFilterAndImages(Holder holder, StickerBean.ResourceBean bean, int position) {
        List<String> names = new ArrayList<>();
        names.add(bean.getFilter());
        if (!TextUtils.isEmpty(bean.getImageName())) names.add(bean.getImageName());

        List<String> unHandledNames = new ArrayList<>(names);
        for (String name : names) {
            if (TextUtils.isEmpty(name) || !FileUtils.assetOrFileExists(name)) {
                ApiClient.getInstance().downloadFile(ResourceActivity.resourceDir, name, new ApiClient.DownloadListener() {
                    @Override
                    public void onSuccess() {
                        activity.runOnUiThread(() -> {
                            unHandledNames.remove(name);
                            if (unHandledNames.size() > 0) return;

                            hideLoading(holder);
                            onResourceSelected(bean, position);
                            notifyItemChanged(position);
                        });
                    }

                    @Override
                    public void onFailure() {
                        activity.runOnUiThread(() -> {
                            hideLoading(holder);
                            ToastHelper.instance.showText(activity.getString(R.string.network_error));
                            // Rebinding all cells puts back the download tap action, because the
                            // file is still missing.
                            notifyDataSetChanged();
                        });
                    }
                });
            } else {
                unHandledNames.remove(name);
            }
        }
    }

    /**
     * A null bean or an empty filter means not a filter.
     */
    public boolean hasFilter(StickerBean.ResourceBean bean) {
        return (bean != null) && (!TextUtils.isEmpty(bean.getFilter()));
    }

    /**
     * Cancels and drops the holder's animator if it has one, then hides the icon in either case.
     */
    private void hideLoading(Holder holder) {
        if (holder.loadingAnimation != null) {
            holder.loadingAnimation.cancel();
            holder.loadingAnimation = null;
        }
        holder.loadingIcon.setVisibility(View.GONE);
    }

    /**
     * Uses the same countdown as downloadFilterAndImages, over imageName plus imageNames.
     */
    public void downloadImages(Holder holder, StickerBean.ResourceBean bean, int position) {
        List<String> images = new ArrayList<>();
        images.add(bean.getImageName());
        if (bean.isMultiImage() && bean.getImageNames() != null) {
            images.addAll(bean.getImageNames());
        }
        List<String> unHandledImages = new ArrayList<>(images);
        for (String image : images) {
            if (TextUtils.isEmpty(image) || !FileUtils.assetOrFileExists(image)) {
                ApiClient.getInstance().downloadFile(ResourceActivity.resourceDir, image, new ApiClient.DownloadListener() {
                    @Override
                    public void onSuccess() {
                        activity.runOnUiThread(() -> {
                            unHandledImages.remove(image);
                            if (unHandledImages.size() > 0) return;

                            hideLoading(holder);
                            onResourceSelected(bean, position);
                            notifyItemChanged(position);
                        });
                    }

                    @Override
                    public void onFailure() {
                        activity.runOnUiThread(() -> {
                            hideLoading(holder);
                            ToastHelper.instance.showText(activity.getString(R.string.network_error));
                            notifyDataSetChanged();
                        });
                    }
                });
            } else {
                unHandledImages.remove(image);
            }
        }
    }

    /**
     * Downloads one path with no countdown. Success selects the resource, and failure shows the
     * network error and rebinds.
     */
    public void downloadSingle(Holder holder, StickerBean.ResourceBean bean, String path, int position) {
        ApiClient.getInstance().downloadFile(ResourceActivity.resourceDir, path, new ApiClient.DownloadListener() {
            @Override
            public void onSuccess() {
                activity.runOnUiThread(() -> {
                    hideLoading(holder);
                    onResourceSelected(bean, position);
                    notifyItemChanged(position);
                });
            }

            @Override
            public void onFailure() {
                activity.runOnUiThread(() -> {
                    hideLoading(holder);
                    ToastHelper.instance.showText(activity.getString(R.string.network_error));
                    notifyDataSetChanged();
                });
            }
        });
    }

    /**
     * Logs the use under the activity's resourceType with the bean's category and image name,
     * passes the bean to the listener and rebinds the cell so its icons reflect the files now
     * present.
     */
    public void onResourceSelected(StickerBean.ResourceBean bean, int position) {

        EventLogger.logResourceUseNamed( "click", ResourceActivity.resourceType,bean.getCategory(), bean.getImageName());
        EventLogger.logRaw("安卓资源使用", ResourceActivity.resourceType+"_"+bean.getImageName());

        listener.onResourceChosen(bean);
        notifyItemChanged(position);
    }

    public interface ResourceSelectListener {
        void onResourceChosen(StickerBean.ResourceBean bean);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public View loadingIcon;
        public View downloadIcon;
        private final View proBadge;
        /**
         * Set only while a download runs, so hideLoading can stop that download's rotation.
         */
        private ObjectAnimator loadingAnimation;

        public Holder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            loadingIcon = itemView.findViewById(R.id.loading_icon);
            downloadIcon = itemView.findViewById(R.id.download_icon);
            proBadge = itemView.findViewById(R.id.pro_badge);
        }
    }
}
