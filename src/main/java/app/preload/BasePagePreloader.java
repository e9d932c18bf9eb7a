/*
 * Finds the first page, starting at a given index, whose view is on screen and whose files are all
 * cached. It passes that page's URLs to a PreloadController and attaches the controller to the
 * page's view. Missing files are queued for download; each successful download retries on the main
 * thread from the page it was queued for. While attached, every preload attempt returns false
 * until reset clears the flag. Subclasses supply the pages, views, URLs, the controller and the
 * restart behaviour.
 */
package app.preload;

import app.preloadcontrol.PreloadController;

import app.storage2.DirectoryManager;
import app.util2.ConfigHelper;
import app.util6.ThreadUtil;

import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

public abstract class BasePagePreloader {
    /**
     * Read once when the class loads; each URL becomes a relative file name under this root.
     */
    private static final String cacheDir = DirectoryManager.getRootDir().getAbsolutePath();
    private final Context context;
    private boolean attached;
    private final Rect visibleRect;
    private PreloadController controller;
    /**
     * Stays -1 until the first attach.
     */
    private int currentPage = -1;

    public BasePagePreloader(Context context) {
        this.context = context;
        visibleRect = new Rect();
    }

    /**
     * Counts as fully visible only when the on-screen rectangle is at least the view's size; a
     * 100-pixel-tall view with 60 pixels showing fails when mustFullyVisible is true.
     */
    private boolean isViewVisible(View view, boolean mustFullyVisible) {
        boolean visible = false;
        boolean fitsSize = false;
        if (view == null) return false;

        visible = view.getGlobalVisibleRect(visibleRect);
        int width = visibleRect.right - visibleRect.left;
        int height = visibleRect.bottom - visibleRect.top;
        fitsSize = height >= view.getHeight() && width >= view.getWidth();

        return visible && (!mustFullyVisible || fitsSize);
    }

    /**
     * An empty URL returns false at once, without queuing the URLs after it. Otherwise every
     * missing file is queued, and the result is true only when none was missing.
     */
    private boolean ensureFilesDownloaded(String[] downloadUrls, int page) {
        boolean missingAny = false;

        for (String url : downloadUrls) {
            if (TextUtils.isEmpty(url)) {
                return false;
            } else if (!getCacheFile(url).exists()) {
                // The callback carries the page number, so a finished download resumes the search
                // from this page.
                DownloadManager.getInstance().download("", toCacheKey(url), getCacheFile(url), new PagePreloadCallback(this, page));
                missingAny = true;
            }
        }

        return !missingAny;
    }

    private File getCacheFile(String url) {
        return new File(cacheDir, url);
    }

    /**
     * Created lazily, so the restart callback is wired exactly once, on first use.
     */
    private PreloadController getController() {
        if (controller == null) {
            controller = createController(context);
            controller.setRestartCallback(this::preloadFromStart);
        }

        return controller;
    }

    private String toCacheKey(String url) {
        return ConfigHelper.resolveText(url);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void reset() {
        // Clearing attached is what lets tryPreloadPage and preloadFromIndex run again.
        getController().reset();
        attached = false;
    }

    public void pause() {
        getController().pause();
    }

    public void attach(ViewGroup viewGroup, int page) {
        // A second attach is ignored until reset.
        if (attached) {
            return;
        }

        getController().attach(viewGroup);
        attached = true;
        currentPage = page;
    }

    public boolean preloadPage(int page) {
        return tryPreloadPage(page, true);
    }

    /**
     * Checks run in this order: not attached, view present, view visible, URLs cached. Only then
     * is the controller fed and attached.
     */
    public boolean tryPreloadPage(int page, boolean mustFullyVisible) {
        if (attached) {
            return false;
        }

        ViewSupplier viewSupplier = getPageView(page);

        if (viewSupplier == null) {
            return false;
        }

        ViewGroup viewGroup = viewSupplier.get();

        if (!isViewVisible(viewGroup, mustFullyVisible)) {
            return false;
        }

        String[] downloadUrls = getPageUrls(page);

        if (downloadUrls == null || !ensureFilesDownloaded(downloadUrls, page)) {
            return false;
        }

        // Preloading is issued before attach, which also records currentPage.
        getController().preload(downloadUrls);

        attach(viewGroup, page);
        return true;
    }

    /**
     * Tries pages from the given index up to and including getPageCount(), and stops at the first
     * one that succeeds.
     */
    public boolean preloadFromIndex(int page) {
        if (attached) {
            return false;
        }

        int pageCount = getPageCount();
        for (int i = page; i <= pageCount; i++) {
            if (preloadPage(i)) return true;
        }

        return false;
    }

    /**
     * Other download states are ignored; success retries from the downloaded page, not from the
     * start.
     */
    public static void onDownloadComplete(BasePagePreloader preloader, int page, String file, long size, long totalSize, DownloadState2 state) {
        if (state == DownloadState2.SUCCESS) {
            ThreadUtil.runOnMain(() -> preloader.preloadFromIndex(page));
        }
    }

    protected abstract ViewSupplier getPageView(int page);
    protected abstract int getPageCount();
    protected abstract String[] getPageUrls(int page);
    protected abstract PreloadController createController(Context context);
    protected abstract void preloadFromStart();
}
