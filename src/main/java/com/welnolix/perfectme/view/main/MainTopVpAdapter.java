/*
 * Supplies the top banner's pages to a ViewPager2 and loops the display items over a very large
 * position range by taking each position modulo the item count. Video items share one lazily
 * created VideoTextureView, which moves into whichever video holder is activated. Image items are
 * loaded with Glide from assets, a local file or a resolved path. currentPage holds the adapter
 * position of the active holder, or -1, and the host reads it to decide what to pause and replay.
 * Clicks, finished playback and missing video files are reported to an ItemListener.
 */
package com.welnolix.perfectme.view.main;

import app.tracking.FeatureTracker;
import app.util2.ConfigHelper;
import app.util6.ConditionParser;
import app.util7.DensityUtil;
import app.util6.FileUtils;

import analytics.events.EventLogger;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.ai.aiprofile.AiProfileLogger;
import com.welnolix.perfectme.ai.body.AiBodyStats;
import com.welnolix.perfectme.ai.selfie.AiSelfieTracker;
import com.welnolix.perfectme.ai.toon.AiToonTracker;
import com.welnolix.perfectme.bean.MainDisplayItem;
import com.welnolix.perfectme.bean.PositionInfo;
import com.welnolix.perfectme.bean.PositionInfoChecker;
import com.welnolix.perfectme.databinding.ItemImageBinding;
import com.welnolix.perfectme.databinding.ItemTextureVideoBinding;
import com.welnolix.video.view.video.VideoTextureView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainTopVpAdapter extends RecyclerView.Adapter<DisplayViewHolder> {
    private final Context context;
    private final List<MainDisplayItem> items = new ArrayList<>();
    @Nullable
    private VideoTextureView videoView;
    private boolean smallScreen;
    /**
     * Built while smallScreen still has its default false value. setSmallScreen updates the
     * checker afterwards.
     */
    private final PositionInfoChecker positionChecker = new PositionInfoChecker(smallScreen);
    private ItemListener listener;
    /**
     * Adapter position of the holder activated last, or -1 once it deactivates. Starts at 0.
     */
    private int currentPage;
    /**
     * Receives showPage with the item id each time a holder is activated.
     */
    private FeatureTracker stateManager;

    private class VideoViewHolder extends DisplayImageHolder {
        MainDisplayItem item;
        // View tag key that holds the id of the bound item
        private final int tagKey = R.string.tag_key;

        private ItemTextureVideoBinding binding;
        /**
         * Path where the video is expected on disk. Whether the file exists decides between
         * requesting a download, falling back to the base activation, or playing.
         */
        private String localPath;

        public VideoViewHolder(View itemView) {
            super(itemView, viewHolderCallback);
            binding = ItemTextureVideoBinding.bind(itemView);
            itemView.setOnClickListener(v -> {
                // Both holder types notify the listener first and then log the click by the item's
                // func.
                if (this.getOuter().listener != null) {
                    this.getOuter().listener.onItemClick(this.item);
                }
                this.getOuter().onItemClicked(this.item);
            });
        }

        private MainTopVpAdapter getOuter() {
            return MainTopVpAdapter.this;
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            // position is the adapter position, so modulo maps it into the item list. For example,
            // 1073741824 with 3 items gives item 1.
            item = items.get(position % items.size());
            localPath = item.getResLocalPath();
            // An empty real thumb clears the image, so a recycled holder does not keep showing the
            // previous item's thumbnail.
            if (TextUtils.isEmpty(item.getRealThumb())) {
                binding.image.clearImage();
            } else {
                binding.image.setImage(item.getThumbRelative());
            }
            // A missing video file is reported together with the adapter position, so the
            // download's success can later be matched to this page.
            if (!new File(localPath).exists() && listener != null) {
                listener.onDownloadRequired(position, item.getResRelativeIgnoreAsia(), localPath);
            }
            binding.image.setVisibility(View.VISIBLE);
            // The tag records which item the image now shows. The rendering-start callback checks
            // it before hiding the thumbnail.
            binding.image.setTag(tagKey, item.id);
            // Passes no image view, so the overlay is positioned without changing any scale type.
            applyPositionLayout(binding.overlay, null, item.posInfoMap);
        }

        @Override
        public void onDeactivate() {
            super.onDeactivate();
            binding.image.setVisibility(View.VISIBLE);
            // Only the holder that is the active page releases the shared video view, so
            // deactivating a neighbour leaves playback alone. Clearing the info listener keeps a
            // late rendering-start event from hiding this holder's thumbnail.
            if (currentPage == position) {
                getVideoView().setOnInfoListener(null);
                hideVideo();
                setCurrentPage(-1);
            }
        }

        @Override
        public void onActivate() {
            stateManager.showPage(item.id);
            binding.image.setVisibility(View.VISIBLE);
            // Without the file, the base holder's activation runs. With it, the base holder is
            // deactivated and the shared video view plays inside the overlay.
            if (!new File(localPath).exists()) {
                super.onActivate();
            } else {
                super.onDeactivate();
                attachVideoView(binding.overlay, localPath);
                String itemId = item.id;
                getVideoView().setOnInfoListener((mp, what, extra) -> {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        // The thumbnail stays visible until the first frame renders and is hidden
                        // 50 ms later. It is hidden only if the image's tag still holds the item
                        // id captured here, so a holder rebound to another item keeps its
                        // thumbnail.
                        binding.image.postDelayed(() -> {
                            Object tag = binding.image.getTag(tagKey);
                            if (tag instanceof String && TextUtils.equals((String) tag, itemId)) {
                                binding.image.setVisibility(View.INVISIBLE);
                            }
                        }, 50);
                    }
                    return false;
                });
            }
            // Recorded even when the file is missing, so a later successful download for this
            // position matches getCurrentPage and starts playback.
            setCurrentPage(position);
        }
    }

    private class ImageViewHolder extends DisplayImageHolder {
        MainDisplayItem item;
        private final ItemImageBinding binding;

        public ImageViewHolder(View itemView) {
            super(itemView, viewHolderCallback);
            binding = ItemImageBinding.bind(itemView);
            itemView.setOnClickListener(v -> {
                if (this.getOuter().listener != null) {
                    this.getOuter().listener.onItemClick(this.item);
                }
                this.getOuter().onItemClicked(this.item);
            });
        }

        private MainTopVpAdapter getOuter() {
            return MainTopVpAdapter.this;
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            item = items.get(position % items.size());
            String resAssets = item.getResRelativeIgnoreAsia();
            // Source order: a file shipped in assets, then the downloaded local file, then
            // whatever ConfigHelper.resolveText returns for the relative path. The clear before
            // the fallback loads drops any request left over from the holder's previous item.
            if (FileUtils.existsInAssets(resAssets)) {
                String resAssets2Uri = "file:///android_asset/" + resAssets;
                com.bumptech.glide.Glide.with(binding.image).load(resAssets2Uri).into(binding.image);
            } else {
                String resLocalPath = item.getResLocalPath();
                com.bumptech.glide.Glide.with(binding.image).clear(binding.image);
                if (new File(resLocalPath).exists()) {
                    com.bumptech.glide.Glide.with(binding.image).load(resLocalPath).into(binding.image);
                } else {
                    com.bumptech.glide.Glide.with(binding.image).load(ConfigHelper.resolveText(resAssets)).into(binding.image);
                }
            }

            // Passing the image view lets the layout choose center-crop or fit-center for it.
            applyPositionLayout(binding.container, binding.image, item.posInfoMap);
        }

        @Override
        public void onDeactivate() {
            super.onDeactivate();
            // Resets the active page to -1 whichever page was active, unlike the video holder,
            // which checks first.
            setCurrentPage(-1);
        }

        @Override
        public void onActivate() {
            stateManager.showPage(item.id);
            super.onActivate();
            setCurrentPage(position);
        }
    }

    /**
     * Shared by both holder types and by the video completion listener. It forwards a finished
     * page's adapter position to the listener as onAutoPlayFinished.
     */
    private final DisplayViewHolder.PositionListener viewHolderCallback = position -> {
        if (listener != null) {
            listener.onAutoPlayFinished(position);
        }
    };

    public MainTopVpAdapter(Context context) {
        this.context = context;
        stateManager = FeatureTracker.getInstance();
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Logs a banner click for a few known func values. TextUtils.equals treats a null func as
     * matching none of them, and a null item is ignored.
     */
    private void onItemClicked(MainDisplayItem item) {
        if (item != null) {
            if (TextUtils.equals("AI_PROFILE", item.func)) {
                AiProfileLogger.INSTANCE.logBannerClick();
            }
            if (TextUtils.equals("AI_BODY", item.func)) {
                AiBodyStats.INSTANCE.onExposureBannerClick();
            }
            if (TextUtils.equals("AI_SELFIE", item.func)) {
                AiSelfieTracker.INSTANCE.trackBannerClick();
            }
            if (TextUtils.equals("AI_TOON", item.func)) {
                AiToonTracker.INSTANCE.trackBannerClick();
            }
            if (TextUtils.equals("Halloween", item.func)) {
                EventLogger.logEventPair("save_page", "banner_halloween_click");
            }
        }
    }

    /**
     * A null list leaves the adapter empty. notifyDataSetChanged rebinds everything because the
     * item count, and with it the position range, may change.
     */
    public void setItems(List<MainDisplayItem> itemsIn) {
        items.clear();
        if (itemsIn != null) {
            items.addAll(itemsIn);
        }
        notifyDataSetChanged();
    }

    public void setSmallScreen(boolean smallScreen) {
        this.smallScreen = smallScreen;
        positionChecker.setSmallScreen(smallScreen);
    }

    public int getItemCount() {
        // More than one item pages endlessly
        if (items.size() > 1) {
            // A single item gives one page that does not loop, and an empty list gives none.
            // getItemViewType's modulo is therefore never reached with zero items.
            return Integer.MAX_VALUE;
        }
        return items.size();
    }

    public int getItemViewType(int position) {
        // Layout ids serve as view types, so onCreateViewHolder can inflate the view type
        // directly.
        MainDisplayItem item = items.get(position % items.size());
        if (item.isVideo()) {
            return R.layout.item_texture_video;
        } else {
            return R.layout.item_image;
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    private void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void onBindViewHolder(DisplayViewHolder holder, int position) {
        holder.setPosition(position);
    }

    public DisplayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        if (viewType == R.layout.item_texture_video) {
            return new VideoViewHolder(view);
        } else {
            return new ImageViewHolder(view);
        }
    }

    private void showAndPlay() {
        // The prepared listener also calls start once the newly set path is ready.
        getVideoView().setVisibility(View.VISIBLE);
        getVideoView().start();
    }

    private void attachVideoView(ViewGroup container, String videoPath) {
        // A view can have only one parent, so the shared view is removed from its previous
        // container first. It is then added at index 0, beneath the container's existing children.
        if (getVideoView().getParent() instanceof ViewGroup) {
            ((ViewGroup) getVideoView().getParent()).removeView(getVideoView());
        }
        container.addView(getVideoView(), 0, createVideoLayoutParams());
        getVideoView().setVideoPath(videoPath);
        showAndPlay();
    }

    private VideoTextureView getVideoView() {
        // Built once and configured with AUDIOFOCUS_NONE on API 26 and later. The completion
        // listener reports the active page only while currentPage is non-negative, so a
        // deactivated page triggers no advance.
        if (videoView == null) {
            videoView = new VideoTextureView(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
            }
            videoView.setVideoSizeMeasure(false);
            videoView.setOnCompletionListener(mp -> {
                int page = this.currentPage;
                if (page >= 0) {
                    viewHolderCallback.onPosition(page);
                }
            });
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (videoView == null) return;
                    videoView.start();
                }
            });
        }
        return videoView;
    }

    private FrameLayout.LayoutParams createVideoLayoutParams() {
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        p.gravity = Gravity.CENTER;
        return p;
    }

    private void hideVideo() {
        // Does nothing if the view was never created, so hiding does not create it.
        if (videoView == null) {
            return;
        }
        getVideoView().pause();
        getVideoView().setVisibility(View.INVISIBLE);
    }

    /**
     * Sizes and offsets the container from the first PositionInfo whose condition matches. With
     * none, the container fills its parent at the origin and any image is center-cropped.
     * Otherwise the container is enlarged by 1/w and 1/h and shifted so the region at x, y fills
     * the page. For example, screen width 1080, w 0.5 and x 0.5 give width 2160 and left 1080, so
     * the container moves 1080 px left and its right half shows.
     */
    private void applyPositionLayout(View container, ImageView imageView, Map<String, PositionInfo> posMap) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        // A container that has not been laid out may have no params yet, so full-size FrameLayout
        // params are created. The cast requires any existing params to be FrameLayout params.
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        int top, left, width, height;
        PositionInfo info = findPositionInfo(posMap);
        if (info == null) {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
            height = ViewGroup.LayoutParams.MATCH_PARENT;
            left = 0;
            top = 0;
            if (imageView != null) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        } else {
            // Picked by the screen-shape flag. The base page height is the screen width divided by
            // this ratio.
            float layoutRatio = smallScreen ? 1.5333333f : 1.2545455f;
            float layoutWidth = DensityUtil.getScreenWidth();
            int scaledWidth = (int) (layoutWidth / info.getW());
            // The inner int cast truncates the base height before it is divided by h.
            int scaledHeight = (int) ((int) (layoutWidth / layoutRatio) / info.getH());
            left = (int) (scaledWidth * info.getX());
            top = (int) (scaledHeight * info.getY());
            width = scaledWidth;
            height = scaledHeight;
            if (imageView != null) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
        // Negative offsets pull the selected region to the page's top-left corner.
        container.setX(-left);
        container.setY(-top);
        params.width = width;
        params.height = height;
        container.setLayoutParams(params);
    }

    @Nullable
    private PositionInfo findPositionInfo(Map<String, PositionInfo> map) {
        if (map == null) {
            return null;
        }
        for (Map.Entry<String, PositionInfo> entry : map.entrySet()) {
            String exp = entry.getKey();
            if (ConditionParser.evaluateWith(exp, positionChecker)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Implemented by TopItemListener. onDownloadRequired receives the adapter position, the
     * relative resource name and the target file path.
     */
    public interface ItemListener {
        void onAutoPlayFinished(int position);

        void onItemClick(MainDisplayItem item);

        void onDownloadRequired(int position, String effectName, String localPath);
    }
}
