/*
 * Plays a local video file inside the first fully visible page, for the current URL, whose file
 * exists on disk. It moves one lazily created TextureVideoView between page containers. Pages with
 * missing files start downloads; on success it notifies weakly held listeners and, if the URL is
 * still current, retries from the page after the current one. The playing flag gates every
 * attempt, and stop, completion or detaching the view clear it. Changing the URL resets the page
 * and stops playback.
 */
package app.preload;

import functiontypes.Function2;

import app.util6.RecyclerViewUtils;
import app.util6.ThreadUtil;

import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;
import com.sprylab.android.widget.TextureVideoView;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PagedVideoPlayer {
    /**
     * A raw list whose elements are read as WeakReferences to Function2 callbacks; cleared
     * references are skipped.
     */
    private final List listeners;
    private final PageSource pageSource;
    private final Context context;
    /**
     * -1 until a page plays, so a retry from currentPage + 1 starts at page 0.
     */
    private int currentPage;
    private TextureVideoView videoView;
    private boolean playing;
    private String currentUrl;
    /**
     * 0 means applySeek leaves the view untouched.
     */
    private int seekPosition;
    private final Rect visibleRect;

    public PagedVideoPlayer(Context context, PageSource pageSource) {
        currentPage = -1;
        playing = false;
        visibleRect = new Rect();
        listeners = new ArrayList();
        this.context = context;
        this.pageSource = pageSource;
        initialize();
    }

    private void initialize() {

    }

    /**
     * Unlike the preloader's version, a non-null view passes at once when full visibility is not
     * requested.
     */
    private boolean isViewVisible(View view, boolean checkFullyVisible) {
        boolean fullyVisible;
        if (view == null) return false;
        if (!checkFullyVisible) return true;
        if (view.getGlobalVisibleRect(visibleRect)) {
            fullyVisible =
                    visibleRect.bottom - visibleRect.top >= view.getHeight() &&
                            visibleRect.right - visibleRect.left >= view.getWidth();
        } else {
            fullyVisible = false;
        }
        return fullyVisible;
    }

    private TextureVideoView getVideoView() {
        if (videoView == null) {
            createVideoView();
        }
        return videoView;
    }

    private void notifyListeners(String url, int page) {
        for (Object obj : listeners) {
            // A callback that has been garbage-collected reads as null and is skipped rather than
            // removed.
            Function2 callback = (Function2) ((WeakReference) obj).get();
            if (callback != null) {
                callback.invoke(url, page);
            }
        }
    }

    private void hideVideo() {
        // Pausing only when canPause() allows it; the view is hidden and playing cleared either
        // way.
        if (getVideoView().canPause()) {
            getVideoView().pause();
        }
        getVideoView().setVisibility(View.INVISIBLE);
        playing = false;
    }

    private void applySeek() {
        int seek = seekPosition;
        // Skipped when 0 or before the view exists; createVideoView calls this again, so a value
        // set earlier still gets applied.
        if (seek == 0 || videoView == null) {
            return;
        }
        RecyclerViewUtils.setRoundedOutline(videoView, seek);
    }

    private void showAndPlay() {
        getVideoView().setVisibility(View.VISIBLE);
        getVideoView().start();
        playing = true;
    }

    /**
     * Ignored while playing; the view is detached from its old container first, because Android
     * forbids adding a view that already has a parent.
     */
    private void attachAndPlay(String videoPath, ViewGroup container) {
        if (playing) {
            return;
        }
        if (getVideoView().getParent() instanceof ViewGroup) {
            ((ViewGroup) getVideoView().getParent()).removeView(getVideoView());
        }
        // The video fills the container.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(getVideoView(), lp);
        getVideoView().setVideoPath(videoPath);
        showAndPlay();
    }

    private void startDownload(int page, String destPath) {
        String downloadUrl = pageSource.getRemoteUrl(currentUrl, page);
        // Skips pages with no remote URL or a download already in progress, so repeated scans do
        // not queue duplicates.
        if (TextUtils.isEmpty(downloadUrl) || DownloadManager.getInstance().isDownloading(downloadUrl)) {
            return;
        }
        DownloadManager.DownloadListener callback = new VideoPreloadCallback(this, page);
        DownloadManager.getInstance().download(currentUrl, downloadUrl, new File(destPath), callback);
    }

    /**
     * Returns true only when playback starts. A missing file queues a download and returns false;
     * an exception while attaching returns false and leaves currentPage unchanged.
     */
    private boolean tryPlayPage(int page) {
        if (playing) {
            return false;
        }
        ViewSupplier supplier = pageSource.getPageView(currentUrl, page);
        if (supplier == null) {
            return false;
        }
        ViewGroup container = supplier.get();
        String filePath = pageSource.getLocalPath(currentUrl, page);
        if (TextUtils.isEmpty(filePath) || !isViewVisible(container, true)) {
            return false;
        }
        if (new File(filePath).exists()) {
            try {
                attachAndPlay(filePath, container);
                currentPage = page;
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            startDownload(page, filePath);
            return false;
        }
    }

    /**
     * Reports whether the page's file exists, queuing a download when it does not. Because the
     * download runs asynchronously, a just-queued page reads as not ready.
     */
    private boolean isPageReady(int page) {
        if (playing) {
            return false;
        }
        ViewSupplier supplier = pageSource.getPageView(currentUrl, page);
        if (supplier == null) {
            return false;
        }
        ViewGroup container = supplier.get();
        String filePath = pageSource.getLocalPath(currentUrl, page);
        if (filePath != null && isViewVisible(container, true)) {
            File file = new File(filePath);
            if (!file.exists()) {
                startDownload(page, filePath);
            }
            return file.exists();
        }
        return false;
    }

    /**
     * Unlike tryPlayFrom, this scans every remaining page without a cap; it returns -1 while
     * playing or when no page is ready.
     */
    public int findReadyPage(int startPage) {
        if (playing) {
            return -1;
        }
        int page = startPage;
        while (page < pageSource.getPageCount(currentUrl)) {
            if (!isPageReady(page)) {
                page++;
            } else {
                return page;
            }
        }
        return -1;
    }

    /**
     * Public and idempotent; the audio-focus request is turned off.
     */
    public void createVideoView() {
        if (videoView != null) {
            return;
        }
        videoView = new TextureVideoView(context);
        videoView.setShouldRequestAudioFocus(false);
        // On error, playback stops and returning true marks the error as handled.
        videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            TextureVideoView view = PagedVideoPlayer.this.videoView;
            if (view != null) {
                view.stopPlayback();
            }
            return true;
        });
        videoView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detaching clears playing, so a later scan can play again.
                hideVideo();
            }
        });
        videoView.setOnCompletionListener(mediaPlayer -> {
            // Stop first, so the source sees the finished page with playing already false.
            stop();
            pageSource.onPageCompleted(currentUrl, currentPage);
        });

        applySeek();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setCurrentUrl(String url) {
        // TextUtils.equals treats two nulls as equal, so only a real URL change resets state.
        if (!TextUtils.equals(url, currentUrl)) {
            currentUrl = url;
            currentPage = -1;
            stop();
        }
    }

    public void setSeekPosition(int pos) {
        seekPosition = pos;
        applySeek();
    }

    public void stop() {
        // Does nothing when the view was never created, rather than creating it just to hide it.
        if (videoView != null && playing) {
            hideVideo();
        }
    }

    public boolean tryPlayFrom(int startPage) {
        if (playing) {
            return false;
        }
        int page = startPage;
        int tried = 0;
        // Tries at most 20 pages per call; starting at 5 with 100 pages, it tries pages 5 to 24.
        while (page < pageSource.getPageCount(currentUrl) && tried < 20) {
            if (!tryPlayPage(page)) {
                page++;
                tried++;
            } else {
                return true;
            }
        }
        return false;
    }

    public static void onDownloadFinished(PagedVideoPlayer player, int page, String url, long current, long total, DownloadState2 state) {
        // Only successful downloads matter; the work is posted to the main thread because it
        // touches views.
        if (state != DownloadState2.SUCCESS) return;
        ThreadUtil.runOnMain(() -> {
            player.notifyListeners(url, page);
            if (TextUtils.equals(url, player.currentUrl)) {
                // Resumes after the last played page; with currentPage -1, that means page 0.
                player.tryPlayFrom(player.currentPage + 1);
            }
        });
    }

    public interface PageSource {
        int getPageCount(String url);

        ViewSupplier getPageView(String url, int page);

        String getRemoteUrl(String url, int page);

        String getLocalPath(String url, int page);

        void onPageCompleted(String url, int page);
    }
}
