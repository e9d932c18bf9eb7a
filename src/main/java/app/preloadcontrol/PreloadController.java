package app.preloadcontrol;

import android.view.ViewGroup;

/**
 * Plays the preview of one page for a BasePagePreloader: preload sets the page's files, attach
 * shows it in the page's container, and the restart callback asks for the next page.
 */
public interface PreloadController {
    /**
     * The impl runs this callback when the page's video finishes playing.
     */
    void setRestartCallback(Runnable callback);

    void preload(String[] urls);

    void attach(ViewGroup container);

    void pause();

    void reset();
}
