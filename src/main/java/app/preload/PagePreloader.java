/*
 * A preloader backed by a PageProvider, where each page has two URLs. After attaching, it
 * remembers the page after the attached one. On restart it resets, tries from that remembered
 * page, and falls back to the provider's start page.
 */
package app.preload;

import app.preloadcontrol.PreloadController;
import app.preloadcontrol.PreloadControllerImpl;

import android.content.Context;
import android.view.ViewGroup;

public class PagePreloader extends BasePagePreloader {
    private final PageProvider provider;
    private int pageIndex;

    public PagePreloader(Context context, PageProvider provider) {
        super(context);
        this.provider = provider;
    }

    @Override
    protected ViewSupplier getPageView(int page) {
        return provider.getPageView(page);
    }

    @Override
    protected int getPageCount() {
        return provider.getCount();
    }

    @Override
    protected String[] getPageUrls(int page) {
        // Always two entries; an empty one makes ensureFilesDownloaded fail for the whole page.
        return new String[]{provider.getFirstUrl(page), provider.getSecondUrl(page)};
    }

    @Override
    protected PreloadController createController(Context context) {
        return new PreloadControllerImpl(context, this);
    }

    @Override
    protected void preloadFromStart() {
        // Reset must come first, since preloadFromIndex returns false while attached.
        reset();
        if (!preloadFromIndex(pageIndex)) {
            preloadFromIndex(getStartPage());
        }
    }

    @Override
    public void attach(ViewGroup viewGroup, int page) {
        super.attach(viewGroup, page);
        // Example: attaching page 3 sets pageIndex to 4, so a restart resumes after the current
        // page.
        pageIndex = page + 1;
    }

    protected int getStartPage() {
        return provider.getStartPage();
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public interface PageProvider {
        ViewSupplier getPageView(int page);
        int getCount();
        String getFirstUrl(int page);
        String getSecondUrl(int page);
        int getStartPage();
    }
}
