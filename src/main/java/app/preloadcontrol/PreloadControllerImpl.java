/*
 * Wraps one video view that is created once and moved between containers: preload sets the file to
 * play, attach moves the view into a container and starts it, and pause and reset stop it. When
 * playback completes, the restart callback set earlier runs, and playback errors only stop the
 * player. A view can have only one parent, so attach and reset both remove it from wherever it
 * sits first.
 */
package app.preloadcontrol;

import app.preload.BasePagePreloader;
import app.storage2.DirectoryManager;

import com.sprylab.android.widget.TextureVideoView;

import android.content.Context;
import android.view.ViewGroup;

import java.io.File;

/**
 * Plays the first file of a page (its preview video, cached under the root dir by
 * BasePagePreloader) in the page's container; when it ends the preloader restarts from the
 * next page.
 */
public class PreloadControllerImpl implements PreloadController {
    private final TextureVideoView videoView;
    private Runnable restartCallback;

    public PreloadControllerImpl(Context context, BasePagePreloader preloader) {
        videoView = new TextureVideoView(context);
        videoView.setShouldRequestAudioFocus(false);
        // Returning true marks the error as handled, so the player does not also report
        // completion, and the restart callback does not run for a failed file.
        videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            videoView.stopPlayback();
            return true;
        });
        videoView.setOnCompletionListener(mediaPlayer -> {
            // A completion that arrives before setRestartCallback has been called is ignored.
            if (restartCallback != null) {
                restartCallback.run();
            }
        });
    }

    @Override
    public void setRestartCallback(Runnable callback) {
        restartCallback = callback;
    }

    @Override
    public void preload(String[] urls) {
        // Only the first entry is used, taken as a path relative to the root dir; an empty array
        // throws here.
        videoView.setVideoPath(new File(DirectoryManager.getRootDir(), urls[0]).getPath());
    }

    @Override
    public void attach(ViewGroup container) {
        // addView throws if the view still has a parent, so it is taken out of any earlier
        // container first.
        detach();
        // The video fills the container.
        container.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.start();
    }

    @Override
    public void pause() {
        if (videoView.canPause()) {
            videoView.pause();
        }
    }

    @Override
    public void reset() {
        videoView.stopPlayback();
        detach();
    }

    private void detach() {
        if (videoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
    }
}
