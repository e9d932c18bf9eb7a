/*
 * Runs the finish page list. It sets up the RecyclerView with SaveLayoutAdapter and a vertical
 * LinearLayoutManager, loads the featured group on a worker thread and hands it to the adapter on
 * the main thread. A PagedVideoPlayer plays the featured items as pages. Featured index n lives at
 * list position n+2: getPageView adds two and toAdapterPosition subtracts it. Playback restarts
 * when a drag-started scroll settles, and on completion it moves to the next ready page. Back
 * presses close an open preview before finishing the activity.
 */
package app.ui2;

import app.preview.MediaPreviewView;

import analytics.events.EventLogger;

import app.preload.PagedVideoPlayer;

import app.preload.ViewSupplier;

import app.util2.ConfigHelper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.adapter.SaveLayoutAdapter;
import com.welnolix.perfectme.bean.featured.FeaturedGroup;
import com.welnolix.perfectme.bean.featured.FeaturedItem;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.manager.FeaturedManager;
import com.sprylab.android.widget.TextureVideoView;

import app.util6.ThreadUtil;
import app.util7.DensityUtil;

/**
 * 完成界面控制
 */
public class FinishPageController {
    /**
     * These fields are package-private so that FinishItemListener can reach the callback,
     * activity, adapter and preview.
     */
    FinishCallback callback;
    Activity activity;
    SaveLayoutAdapter adapter;
    /**
     * The listener is created during field initialisation, before the constructor body runs, so
     * the adapter built in setupRecyclerView already has it.
     */
    private final SaveLayoutAdapter.PreviewListener itemListener = new FinishItemListener(this);
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PagedVideoPlayer previewPlayer;
    /**
     * Stays null until the worker load completes; the page source then reports zero pages and no
     * video items.
     */
    private FeaturedGroup featuredGroup;
    MediaPreviewView transitionDialog;

    public FinishPageController(Activity activity, RecyclerView recyclerView, boolean noParam, FinishCallback callback) {
        this.recyclerView = recyclerView;
        this.activity = activity;
        this.callback = callback;
        // setupRecyclerView must run first so that adapter exists when the loaded group is
        // delivered on the main thread.
        setupRecyclerView(noParam, callback);
        loadFeaturedGroup();

        EventLogger.logResourceKeyValue("finishpage2_enter", "otherpages");
    }

    /**
     * Maps a list position to a featured index. Position 5 gives 3. Positions 1 and 2 both give 0.
     * Position 0, or -1 when no row is fully visible, gives -1, meaning there is nothing to play.
     */
    private int toAdapterPosition(int rvPosition) {
        // RecyclerView的Position与Adapter的Position存在固定差距（列表项从第2位开始）
        if (rvPosition >= 2) {
            return rvPosition - 2;
        } else if (rvPosition > 0) {
            return 0;
        } else {
            return -1;
        }
    }

    private void loadFeaturedGroup() {
        ThreadUtil.runOnWorker(() -> {
            FeaturedGroup group = FeaturedManager.getInstance().getSaveGroup();
            ThreadUtil.runOnMain(() -> {
                // The activity may close while the worker is loading, so the result is dropped
                // instead of being pushed into the adapter of a finished page.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                featuredGroup = group;
                adapter.setFeaturedGroup(featuredGroup);
            });
        });
    }


    private void setupRecyclerView(boolean noParam, FinishCallback callback) {
        recyclerView.setBackgroundColor(0xFFFEF6F5);
        adapter = new SaveLayoutAdapter(callback, noParam, itemListener);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.addItemDecoration(new SaveLayoutAdapter.SaveLayoutDecoration());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Only scrolls begun by a finger drag reach onScrollIdle. A drag followed by a fling
            // still counts, because the settling state leaves the flag unchanged until the list
            // goes idle.
            private boolean wasDragging;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (wasDragging) {
                        onScrollIdle();
                    }
                    wasDragging = false;
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    wasDragging = true;
                }
            }
        });

        previewPlayer = new PagedVideoPlayer(activity, new PagedVideoPlayer.PageSource() {

            // Returns the item at pos only when the group is loaded, pos is inside the list and
            // the item is a video. Otherwise it returns null, and the URL and path lookups then
            // return null as well.
            private FeaturedItem findVideoItem(int pos) {
                if (featuredGroup != null && featuredGroup.items != null &&
                        featuredGroup.items.size() > pos) {
                    FeaturedItem front = (FeaturedItem) featuredGroup.items.get(pos);
                    if (front.isVideo()) {
                        return front;
                    }
                }
                return null;
            }

            @Override
            public int getPageCount(String source) {
                if (featuredGroup != null && featuredGroup.items != null) {
                    return featuredGroup.items.size();
                }
                return 0;
            }

            @Override
            public ViewSupplier getPageView(String source, int pos) {
                // Returns null when the row at pos + 2 is not laid out, for example when it is
                // scrolled off screen, or when its holder is not a ViewSupplier.
                RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(pos + 2);
                if (!(vh instanceof ViewSupplier)) {
                    return null;
                }
                return (ViewSupplier) vh;
            }

            @Override
            public String getRemoteUrl(String source, int pos) {
                FeaturedItem item = findVideoItem(pos);
                if (item != null) {
                    return ConfigHelper.resolveText(item.getResRelative());
                }
                return null;
            }

            @Override
            public String getLocalPath(String source, int pos) {
                FeaturedItem item = findVideoItem(pos);
                if (item != null) {
                    return item.getResLocal();
                }
                return null;
            }

            @Override
            public void onPageCompleted(String source, int currentIndex) {
                // Looks for the next ready page after the one that finished; when page 3 ends, the
                // search starts at 4. If none is found (-1), playback falls back to whatever row
                // is visible.
                final int nextIndex = previewPlayer.findReadyPage(currentIndex + 1);
                if (nextIndex == -1) {
                    playVisibleItem();
                } else {
                    previewPlayer.tryPlayFrom(nextIndex);
                }
            }
        });

        previewPlayer.setSeekPosition(DensityUtil.dp2px(20f));
    }

    /**
     * 确保当前视野内的视频会播放
     */
    public void onScrollIdle() {
        // Nothing happens while a video is playing, so a drag that ends on the same rows does not
        // restart it.
        if (!previewPlayer.isPlaying()) {
            playVisibleItem();
        }
    }

    public void onBackPressed() {
        // The preview is cleared after closing, so the next back press finishes the activity.
        if (transitionDialog != null && transitionDialog.isShowing()) {
            transitionDialog.close();
            transitionDialog = null;
            return;
        }
        activity.finish();
    }

    public void onPause() {
        adapter.pauseVideo();
    }

    public void onResume() {
        // The VIP banner is refreshed only for pro users; the preview refresh and the video resume
        // happen on every resume.
        if (ProManager.isPro()) {
            adapter.refreshVipBanner();
        }
        adapter.refreshPreview();
        adapter.resumeVideo();
    }

    /**
     * 播放当前位置的视频
     */
    public void playVisibleItem() {
        if (layoutManager != null) {
            // The first completely visible row decides what plays; rows 0 and 1 are handled by
            // toAdapterPosition.
            final int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
            int index = toAdapterPosition(pos);
            if (index != -1) {
                previewPlayer.tryPlayFrom(index);
            }
        }
    }

    /**
     * 完成页面的回调接口定义
     */
    public interface FinishCallback {

        /**
         * 入场调用
         */
        void onEnter();

        /**
         * 离场调用
         */
        void onLeave();

        /**
         * 绑定预览视图
         */
        void bindPreview(ImageView imageView, TextureVideoView videoView);

        /**
         * 视频就绪
         */
        void onVideoReady();

        /**
         * 播放开始
         */
        void onPlayStart();

        /**
         * 播放关闭
         */
        void onPlayStop();

        /**
         * 视频结束
         */
        void onVideoEnd();

        /**
         * 需要关闭时
         */
        void onDismiss();

        /**
         * 获取来源标识
         */
        String getSource();

        /**
         * 选择模板
         */
        void onItemSelected(FeaturedItem item);

        /**
         * 保存或输出
         */
        void onSaveClick();

        /**
         * 回首页
         */
        void onHomeClick();

        /**
         * 重试
         */
        void onRetry();

        /**
         * 捕捉位图
         */
        Bitmap captureBitmap(View view);
    }
}
