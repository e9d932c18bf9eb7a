/*
 * Plays one video source through a MediaPlayer whose frames go to this TextureView's surface, and
 * builds a new player each time a source is set. Two asynchronous events must both happen before
 * frames show: the player finishing its prepare, and the surface texture becoming available;
 * whichever comes second completes the wiring. A start() made before preparation is remembered in
 * startWhenPrepared and carried out from the prepared callback. The video size the player reports
 * drives both onMeasure (an aspect-fitted view) and applyTransform (crop or fit inside a view of
 * fixed size), chosen by sizeMeasure and autoResize.
 */
package com.welnolix.video.view.video;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * Video player on a TextureView: a MediaPlayer renders into the view's surface. The source is a
 * file path, a uri or an asset path; playback can start before the surface is ready, it is then
 * deferred until the player is prepared and the surface exists.
 */
public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "VideoTextureView";

    /**
     * Current player, or null before a source is set, after release() and after a failed open;
     * every playback call checks it through canPlay().
     */
    private MediaPlayer player;
    /**
     * Wraps the view's SurfaceTexture; null until onSurfaceTextureAvailable and again after
     * onSurfaceTextureDestroyed.
     */
    private Surface surface;
    /**
     * The uri and the asset path exclude each other: each setter clears the other one, and
     * openVideo() tests the asset path first.
     */
    private Uri uri;
    private String assetPath;
    /**
     * Set only in the prepared callback and cleared by release() and by a player error, so calls
     * that need a prepared player are skipped until then.
     */
    private boolean prepared;
    /**
     * Remembers a start() request made before preparation; cleared by pause, stop, completion,
     * error and detaching from the window.
     */
    private boolean startWhenPrepared;

    /**
     * Zero until the player reports a size; a zero size turns off both the aspect measuring and
     * the transform.
     */
    private int videoWidth;
    private int videoHeight;
    // Measures the view to the video's aspect ratio.
    private boolean sizeMeasure = true;
    // Scales the content (center crop or fit) inside the view's own size.
    private boolean autoResize = true;
    /**
     * Picks crop (fill the view, cut the overflow) over fit (whole frame, empty bands) in
     * applyTransform; read only while autoResize is on.
     */
    private boolean centerCrop;
    private boolean notFocus;
    /**
     * Passed as the duration hint of the focus request; AUDIOFOCUS_NONE skips the request
     * entirely.
     */
    private int audioFocusGain = AudioManager.AUDIOFOCUS_GAIN;

    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnInfoListener onInfoListener;

    public VideoTextureView(Context context) {
        this(context, null);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view is its own surface listener, so surface creation and teardown reach the
        // callbacks below.
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) {
        assetPath = null;
        // A null path becomes a null uri, and openVideo then only releases the current player.
        setVideoURI(path == null ? null : Uri.parse(path));
    }

    /** Plays a file bundled in the app's assets. */
    public void setVideoAssetsPath(String path) {
        uri = null;
        assetPath = path;
        openVideo();
    }

    public void setVideoURI(Uri uri) {
        assetPath = null;
        this.uri = uri;
        openVideo();
    }

    private void openVideo() {
        // Any earlier player is reset and released first, so at most one player exists and
        // prepared starts again from false.
        release();
        if (uri == null && assetPath == null) {
            return;
        }
        // Focus is requested with a null listener on the music stream, before the player is
        // created.
        if (!notFocus && audioFocusGain != AudioManager.AUDIOFOCUS_NONE) {
            AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, audioFocusGain);
            }
        }
        MediaPlayer mp = new MediaPlayer();
        // Stored before the listeners are set, so the callbacks' calls to start() and canPlay()
        // see this player.
        player = mp;
        mp.setOnPreparedListener(p -> {
            prepared = true;
            videoWidth = p.getVideoWidth();
            videoHeight = p.getVideoHeight();
            // The transform is rebuilt and layout requested with the new size; the layout pass
            // changes the view only when sizeMeasure is on and autoResize is off.
            applyTransform();
            requestLayout();
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(p);
            }
            // A start() made during preparation is carried out here: start() sets the flag again
            // and now finds canPlay() true.
            if (startWhenPrepared) {
                start();
            }
        });
        mp.setOnVideoSizeChangedListener((p, w, h) -> {
            videoWidth = w;
            videoHeight = h;
            applyTransform();
            requestLayout();
        });
        mp.setOnCompletionListener(p -> {
            startWhenPrepared = false;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(p);
            }
        });
        // Returns false when no info listener is set, which reports the event as not handled.
        mp.setOnInfoListener((p, what, extra) -> onInfoListener != null && onInfoListener.onInfo(p, what, extra));
        // Returning true marks the error as handled, which under MediaPlayer's rules keeps the
        // completion listener from firing as well; an installed error listener makes that choice
        // instead.
        mp.setOnErrorListener((p, what, extra) -> {
            Log.e(TAG, "error " + what + "," + extra);
            prepared = false;
            startWhenPrepared = false;
            if (onErrorListener != null) {
                return onErrorListener.onError(p, what, extra);
            }
            return true;
        });
        try {
            if (assetPath != null) {
                // Offset and length pick the asset out of the package file; MediaPlayer allows the
                // descriptor to be closed once setDataSource returns, which try-with-resources
                // does.
                try (AssetFileDescriptor afd = getContext().getAssets().openFd(assetPath)) {
                    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }
            } else {
                mp.setDataSource(getContext(), uri);
            }
            // If the surface doesn't exist yet, onSurfaceTextureAvailable attaches it later.
            if (surface != null) {
                mp.setSurface(surface);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "open failed: " + (assetPath != null ? assetPath : uri), e);
            if (onErrorListener != null) {
                onErrorListener.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            release();
        }
    }

    private void release() {
        if (player != null) {
            // reset returns the player to idle before release; nulling it makes every later call a
            // no-op until the next source is set.
            player.reset();
            player.release();
            player = null;
        }
        prepared = false;
    }

    public void start() {
        startWhenPrepared = true;
        // Without a prepared player only the flag is set, and the prepared callback starts
        // playback later.
        if (canPlay()) {
            player.start();
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (canPlay() && player.isPlaying()) {
            player.pause();
        }
    }

    public void stopPlayback() {
        startWhenPrepared = false;
        if (player != null) {
            player.stop();
        }
        release();
    }

    /** True once a source is prepared and can be started or paused. */
    public boolean canPlay() {
        return player != null && prepared;
    }

    public boolean canPause() {
        return canPlay();
    }

    public boolean isPlaying() {
        return canPlay() && player.isPlaying();
    }

    public void seekTo(int msec) {
        if (canPlay()) {
            player.seekTo(msec);
        }
    }

    public void seekToStart() {
        seekTo(0);
    }

    public int getDuration() {
        // While nothing is prepared the duration reads -1 and the position 0.
        return canPlay() ? player.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return canPlay() ? player.getCurrentPosition() : 0;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    /** Like VideoView: AUDIOFOCUS_NONE plays without taking audio focus. */
    public void setAudioFocusRequest(int focusGain) {
        audioFocusGain = focusGain;
    }

    /** Plays without requesting audio focus. */
    public void setNotFocus() {
        notFocus = true;
    }

    public void setVideoSizeMeasure(boolean measure) {
        sizeMeasure = measure;
        requestLayout();
    }

    public void setAutoResize(boolean autoResize) {
        this.autoResize = autoResize;
        applyTransform();
    }

    public void setCenterCrop(boolean centerCrop) {
        this.centerCrop = centerCrop;
        applyTransform();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the video size only for an UNSPECIFIED spec and returns the
        // spec's size otherwise.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Fits the view to the video's aspect ratio inside the given size.
        if (sizeMeasure && !autoResize && videoWidth > 0 && videoHeight > 0) {
            // Cross-multiplying compares the aspect ratios without dividing: a 1920x1080 video in
            // 1080x1920 gives 1920*1920 > 1080*1080, so height becomes 1080*1080/1920 = 607 and
            // the width stays 1080.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The transform depends on the view size, so it is rebuilt whenever the size changes.
        applyTransform();
    }

    /** A TextureView stretches its content to the view: scale it back to crop or fit. */
    private void applyTransform() {
        int vw = getWidth();
        int vh = getHeight();
        // A null transform restores the plain stretch, used until both sizes are known or whenever
        // autoResize is off.
        if (!autoResize || vw == 0 || vh == 0 || videoWidth == 0 || videoHeight == 0) {
            setTransform(null);
            return;
        }
        float scaleX = 1f * videoWidth / vw;
        float scaleY = 1f * videoHeight / vh;
        // Example, a 1920x1080 video in a 1080x1080 view: scaleX is 1.78 and scaleY 1.0; fit takes
        // s = 0.5625, giving 1.0 and 0.5625 (full width, 607 pixels tall); crop takes s = 1,
        // giving 1.78 and 1.0 (full height, sides cut off).
        float s = centerCrop ? Math.max(1f / scaleX, 1f / scaleY) : Math.min(1f / scaleX, 1f / scaleY);
        Matrix m = new Matrix();
        // Scaling about the view's centre keeps the scaled content centred.
        m.setScale(scaleX * s, scaleY * s, vw / 2f, vh / 2f);
        setTransform(m);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        // A player created before the surface existed receives it here.
        surface = new Surface(st);
        if (player != null) {
            player.setSurface(surface);
        }
        applyTransform();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
        applyTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        if (player != null) {
            // The player is detached before the surface is released; returning true lets the
            // framework release the SurfaceTexture itself.
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching cancels a pending start, so a later prepared callback doesn't begin playback;
        // the player itself is kept.
        startWhenPrepared = false;
    }
}
