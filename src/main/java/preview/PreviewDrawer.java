/*
 * Plays a video for preview. A VideoDecoder decodes into BaseDrawer's OES texture, a
 * GlRenderHandler renders each frame through the pass chain onto the SurfaceView's surface, an
 * AudioPlayer plays any audio track, and seeks run on their own HandlerThread. setDataSource and
 * its variants replace the decoder and queue initialization and texture attachment through the
 * renderer. Decoder callbacks are forwarded first to the passes through the dispatch methods and
 * then to the FrameListener, while the SurfaceHolder callbacks hand the surface to the renderer.
 * All three thread helpers pass their tasks to renderer.runOnThread, and seekToken and seeking
 * track which seek is still pending.
 */
package preview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;

import com.welnolix.video.view.surface.SimpleSurfaceView;

import java.io.FileNotFoundException;

import org.opencv.BuildConfig;

import app.gl2.GlRenderHandler;

import app.gl6.EglCore;

import app.gl6.GlUtil;
import app.video.VideoDecoder;
import audio.AudioPlayer;

public class PreviewDrawer extends BaseDrawer implements VideoDecoder.DecodeListener, SurfaceHolder.Callback, GlRenderHandler.RenderListener {
    private AudioPlayer audioPlayer;
    private VideoDecoder decoder;
    /**
     * Owns the EGL surface; every task posted through the thread helpers goes to its runOnThread.
     */
    private GlRenderHandler renderer;
    /**
     * Handler on seekThread, created lazily by ensureSeekThread on the first seek.
     */
    private Handler seekHandler;
    private HandlerThread seekThread;
    /**
     * Incremented by each seek and by stopSeek, so a finished seekAccurate task can tell whether a
     * newer seek started after it.
     */
    private volatile int seekToken;
    /**
     * True from the start of a seek until its task finishes; for seekAccurate, only the latest
     * task clears it.
     */
    private volatile boolean seeking;
    private volatile boolean glSurfaceReady = false;
    /**
     * Set true only in onTextureFrame. Until then isReady is false and renderPasses just clears
     * the screen.
     */
    private volatile boolean frameReady = false;
    /**
     * Receives the forwarded events; it is set by onGlSurfaceCreatedListener and cleared at the
     * start of release.
     */
    private FrameListener listener;

    /**
     * The renderer is set up at construction, so postToEncodeThread and the other helpers work
     * before a data source is set.
     */
    public PreviewDrawer() {
        initRenderer();
    }

    /**
     * Shows the current frame of a paused decoder once a surface exists, passing the decoder's
     * SurfaceTexture to renderIfReady.
     */
    private void bindDecoderSurface() {
        if (decoder != null && !decoder.isPlaying() && decoder.getSurfaceTexture() != null) {
            if (renderer != null) {
                renderer.renderIfReady(decoder.getSurfaceTexture());
            }
        }
    }

    /**
     * Drops every queued seek task; a task already running on the seek thread is not stopped by
     * this.
     */
    private void cancelSeek() {
        if (seekHandler != null) {
            seekHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Starts the seek thread once and reuses its handler afterwards.
     */
    private void ensureSeekThread() {
        if (seekHandler == null) {
            seekThread = new HandlerThread("SeekThread");
            seekThread.start();
            seekHandler = new Handler(seekThread.getLooper());
        }
    }

    /**
     * Queues pass initialization (initAll, which also creates oesTexture) and then hands
     * decoder.getDurationUs() to every pass as its start time. Failures are printed and ignored.
     */
    private void decodeCurrentFrame() {
        postToEncodeThread(() -> {
            PreviewDrawer.this.initAll();
            if (null != decoder) {
                try {
                    final long total = decoder.getDurationUs();
                    dispatchAudio(total);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initRenderer() {
        renderer = new GlRenderHandler();
        renderer.setListener(this);
        renderer.requestInit();
    }

    /**
     * Creates a player only when the decoder reports audio. An exception leaves audioPlayer as it
     * was, and later calls skip audio while it is null.
     */
    private void initAudio() {
        try {
            if (decoder != null && decoder.hasAudio()) {
                audioPlayer = new AudioPlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queued after decodeCurrentFrame's task, whose initAll creates oesTexture. It registers this
     * object as the decoder's listener and attaches the decoder to that texture. An already
     * attached decoder is left alone, and failures are only logged.
     */
    private void prepareDecoder() {
        postToEncodeThread(() -> {
            if (decoder == null) {
                Log.e("PreviewDrawer", "prepareDecode: VideoDecoder is null");
                return;
            }
            if (!decoder.isAttached()) {
                try {
                    decoder.updateFrameDuration();
                    decoder.setListener(PreviewDrawer.this);
                    decoder.attachTexture(oesTexture);
                } catch (Exception e) {
                    Log.e("PreviewDrawer", "prepareDecoder: decoder prepare failed");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing without a decoder.
     */
    private void releaseDecoder() {
        if (null != decoder) {
            decoder.pause();
            decoder.stop();
            decoder = null;
        }
    }

    /**
     * Holds back the pass chain until the decoder has delivered a frame.
     */
    @Override
    public boolean isReady() {
        return frameReady;
    }

    /**
     * Passes false, so nothing is requested while the decoder is playing; frames arriving through
     * onTextureFrame request their own render.
     */
    @Override
    public void requestRender() {
        renderFrame(false);
    }

    /**
     * drawAll forces a render even while playing. Nothing happens without a decoder, its
     * SurfaceTexture, or the renderer.
     */
    public void renderFrame(boolean drawAll) {
        if (decoder != null && (drawAll || !decoder.isPlaying()) && decoder.getSurfaceTexture() != null) {
            if (renderer != null) {
                renderer.requestRender(decoder.getSurfaceTexture());
            }
        }
    }

    /**
     * Drops render requests the renderer has not yet handled.
     */
    public void pauseRenderer() {
        if (renderer != null) {
            renderer.clearPending();
        }
    }

    /**
     * Bumping seekToken stops a running seekAccurate task from clearing seeking later, and the
     * decoder is marked cancelled before queued seeks are removed.
     */
    public void stopSeek() {
        seekToken++;
        seeking = false;
        if (decoder != null) {
            decoder.setCancelled(true);
        }
        cancelSeek();
    }

    /**
     * The listener is cleared first so that no callbacks arrive during teardown. The rest runs on
     * the render thread, so GL resources are freed on their own thread, and renderer.requestReleaseEgl() comes
     * last, after releaseAll.
     */
    public void release() {
        listener = null;
        pauseRenderer();
        postToEncodeThread(() -> {
            PreviewDrawer.this.cancelSeek();
            PreviewDrawer.this.releaseDecoder();
            if (null != seekThread) {
                seekThread.quit();
                seekThread = null;
            }
            // Audio is stopped before the player is released and nulled, so start, pause and
            // onAudioChunk skip it afterwards.
            if (null != audioPlayer) {
                audioPlayer.stop();
                audioPlayer.release();
                audioPlayer = null;
            }
            PreviewDrawer.super.releaseAll();
            if (renderer != null) {
                renderer.requestReleaseEgl();
            }
        });
    }

    /**
     * Returns the decoder's getFrameRate value, or -1 when there is no decoder.
     */
    public int getRotation() {
        if (null != decoder) {
            return decoder.getFrameRate();
        }
        return -1;
    }

    /**
     * Returns null when there is no renderer.
     */
    public EglCore getRenderContext() {
        return renderer != null ? renderer.getEglCore() : null;
    }

    /**
     * Each of these time getters returns 0 without a decoder and otherwise reads one decoder
     * value: getDuration reads the current time, getStartTime the start, getEndTime the loop end,
     * getPosition getDurationUs, and getCachedPosition frameDurationUs.
     */
    public long getDuration() {
        return null == decoder ? 0L : decoder.getCurrentTimeUs();
    }

    /**
     * Without a decoder this returns 0×0, which onViewportChanged turns into a 0/0 ratio, that is,
     * NaN.
     */
    public Size getRotatedVideoSize() {
        Log.d("PreviewDrawer", "getRotateVideoSize: " + (decoder == null));
        if (decoder != null) {
            return decoder.getSize();
        }
        return new Size(0, 0);
    }

    public long getStartTime() {
        return null == decoder ? 0L : decoder.getStartUs();
    }

    public long getEndTime() {
        return null == decoder ? 0L : decoder.getLoopEnd();
    }

    public VideoDecoder getDecoder() {
        return decoder;
    }

    public long getPosition() {
        return null == decoder ? 0L : decoder.getDurationUs();
    }

    public long getCachedPosition() {
        return null == decoder ? 0L : decoder.frameDurationUs();
    }

    /**
     * start refuses to play until this is true.
     */
    public boolean isDecoderPrepared() {
        return decoder != null && decoder.isAttached();
    }

    public boolean isEndOfStream() {
        return decoder != null && decoder.isPlaying();
    }

    public boolean isGlSurfaceReady() {
        return glSurfaceReady;
    }

    /**
     * Queues the runnable when it is non-null, then forces a render even while playing; nothing
     * happens without a renderer.
     */
    @Override
    public void runOnGlThread(Runnable runnable) {
        if (renderer == null) {
            return;
        }
        if (runnable != null) {
            renderer.runOnThread(runnable);
        }
        renderFrame(true);
    }

    public boolean isSeeking() {
        return seeking;
    }

    /**
     * Wraps the task so a redraw request follows it. Unlike runOnGlThread, this request uses
     * drawAll false, so a playing decoder is not redrawn. Null tasks are dropped.
     */
    @Override
    public void runOnEncodeThread(final Runnable task) {
        if (renderer == null || task == null) {
            return;
        }
        renderer.runOnThread(() -> {
            task.run();
            PreviewDrawer.this.requestRender();
        });
    }

    /**
     * The old decoder is released first, so if createFromUri throws, no decoder is left. The two
     * queued steps go through the renderer, while initAudio runs at once on the calling thread.
     */
    public void setDataSource(Context context, Uri uri, float timestamp) throws FileNotFoundException {
        releaseDecoder();
        decoder = VideoDecoder.createFromUri(context, uri, timestamp);
        decodeCurrentFrame();
        prepareDecoder();
        initAudio();
    }

    /**
     * Same sequence as setDataSource, but opens the decoder from a file path.
     */
    public void setDataSourcePath(String filePath, float timestamp) {
        releaseDecoder();
        decoder = VideoDecoder.fromPath(filePath, timestamp);
        decodeCurrentFrame();
        prepareDecoder();
        initAudio();
    }

    /**
     * Called when the GL surface goes away: it clears glSurfaceReady and reports onContextCreated
     * to the listener.
     */
    @Override
    public void onReleased() {
        Log.d("PreviewDrawer", "onGLSurfaceDestroyed: ");
        glSurfaceReady = false;
        if (null != listener) {
            listener.onContextCreated();
        }
    }

    /**
     * Makes this object the SurfaceView's holder callback, so the surface lifecycle methods below
     * drive the renderer.
     */
    public void attachView(SimpleSurfaceView surfaceView) {
        surfaceView.setSurfaceHolderCallback(this);
    }

    /**
     * Refreshes transformMatrix from the SurfaceTexture before rendering, because
     * createFramebuffer uses it to copy the frame. Exceptions are printed and, in a debug build,
     * rethrown.
     */
    @Override
    public void onTextureReady(SurfaceTexture texture) {
        try {
            if (texture != null) {
                texture.getTransformMatrix(transformMatrix);
            }
            renderPasses(width, height);
        } catch (Exception e) {
            e.printStackTrace();
            if (BuildConfig.DEBUG) {
                throw e;
            }
        }
    }

    /**
     * Forwarded to the listener as onContextReady.
     */
    @Override
    public void onInitialized() {
        Log.d("PreviewDrawer", "onGLContextCreated: ");
        if (null != listener) {
            listener.onContextReady();
        }
    }

    /**
     * Does the whole replacement in one queued task and attaches the decoder to oesTexture
     * directly. Unlike setDataSource, it runs no initAll, sets no decoder listener and creates no
     * AudioPlayer. The DoneListener gets true only if creation and attachment both succeed.
     */
    public void setDataSourceAsync(Context context, Uri uri, float timestamp, DoneListener listener) {
        postToEncodeThread(() -> {
            boolean converted = false;
            try {
                releaseDecoder();
                decoder = VideoDecoder.createFromUri(context, uri, timestamp);
                decoder.attachTexture(oesTexture);
                converted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != listener) {
                listener.onDone(converted);
            }
        });
    }

    /**
     * Forwarded to the listener as onContextShutdown.
     */
    @Override
    public void onDestroyed() {
        Log.d("PreviewDrawer", "onGLContextShutdown: ");
        if (null != listener) {
            listener.onContextShutdown();
        }
    }

    /**
     * Path-based variant of setDataSourceAsync, with the same steps and result.
     */
    public void setDataSourcePathAsync(String filePath, float timestamp, DoneListener listener) {
        postToEncodeThread(() -> {
            boolean converted = false;
            try {
                releaseDecoder();
                decoder = VideoDecoder.fromPath(filePath, timestamp);
                decoder.attachTexture(oesTexture);
                converted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != listener) {
                listener.onDone(converted);
            }
        });
    }

    /**
     * Passes receive the time even for frames the listener declines.
     */
    @Override
    public boolean shouldRender(long offset) {
        dispatchPosition(offset);
        // Without a listener every frame is rendered
        return null == listener || listener.onNeedFrame(offset);
    }

    /**
     * Marks the surface ready and shows a paused decoder's current frame before telling the
     * listener.
     */
    @Override
    public void onSurfaceCreated() {
        Log.d("PreviewDrawer", "onGLSurfaceCreated: ");
        glSurfaceReady = true;
        bindDecoderSurface();
        if (null != listener) {
            listener.onSurfaceCreated();
        }
    }

    /**
     * Runs dispatchRender (onAttach on every pass) through the renderer, then the completion if
     * one is given; renderer must be set before this is called.
     */
    public void runAfterRender(final Completion completion) {
        renderer.runOnThread(() -> {
            PreviewDrawer.this.dispatchRender();
            if (completion != null) {
                completion.run();
            }
        });
    }

    public void onFrameDrawn() {
    }

    /**
     * Presents the rendered image by swapping the EGL window's buffers; does nothing when there is
     * no window.
     */
    public void flushRenderer() {
        if (renderer != null && renderer.getEglWindow() != null) {
            renderer.getEglWindow().swapBuffers();
        }
    }

    /**
     * Forwarded to the listener as onReady.
     */
    @Override
    public void onFinished() {
        if (null != listener) {
            listener.onReady();
        }
    }

    /**
     * Registers this object as the decoder listener again, clears the decoder's sounds and sets
     * volume 1.0; does nothing without a decoder.
     */
    public void configureDecoder() {
        if (decoder == null) {
            return;
        }
        decoder.setListener(this);
        decoder.clearSounds();
        decoder.setVolume(1.0f);
    }

    /**
     * Passes get the offset through onTimeSync before the listener's onTick.
     */
    @Override
    public void onSeekStart(long offset) {
        dispatchTick(offset);
        if (null != listener) {
            listener.onTick();
        }
    }

    /**
     * The output size is the rectangle GlUtil.computeCropRect returns for the surface and the
     * video's width/height ratio, with 0.01 as its last argument. The full surface size becomes
     * the buffer size used for clearing.
     */
    @Override
    public void onViewportChanged(int width, int height) {
        Size size = getRotatedVideoSize();
        Rect rect = GlUtil.computeCropRect(width, height, size.getWidth() * 1.0f / size.getHeight(), 0.01f);
        super.setSize(rect.width(), rect.height(), width, height);
    }

    /**
     * Queues a seek on the seek thread; with oldestPending true, seeks still waiting are dropped
     * first. The task reads decoder when it runs, so a decoder released in between is skipped. It
     * also clears seeking without checking seekToken.
     */
    public void seekTo(final long offset, boolean oldestPending) {
        if (decoder == null) {
            return;
        }
        seekToken++;
        seeking = true;
        ensureSeekThread();
        if (oldestPending) {
            cancelSeek();
        }
        seekHandler.post(() -> {
            VideoDecoder current = decoder;
            if (current == null) {
                return;
            }
            // Passes get the time returned by seekAndDecode.
            dispatchPosition(current.seekAndDecode(offset));
            seeking = false;
        });
    }

    /**
     * Forces a redraw, even while playing.
     */
    public void onRedrawRequested() {
        renderFrame(true);
    }

    public void onGlSurfaceCreatedListener(FrameListener listener) {
        this.listener = listener;
    }

    /**
     * The first frame sets frameReady, which lets renderPasses run the chain. Passes and the
     * listener then get the timestamp before the render is requested with this SurfaceTexture.
     */
    @Override
    public void onTextureFrame(SurfaceTexture texture, long pts) {
        frameReady = true;
        dispatchPosition(pts);
        if (null != listener) {
            listener.onFrame(pts);
        }
        if (renderer != null) {
            renderer.requestRender(texture);
        }
    }

    /**
     * Marks the decoder cancelled before queuing, and uses the token so that only the newest task
     * clears seeking.
     */
    public void seekAccurate(final long offset, final boolean trim, boolean oldestPending, boolean decode) {
        if (decoder == null) {
            return;
        }
        // A value above 127 restarts at 0, so the next token is 1. For example, 128 becomes 0 and
        // this seek gets 1, while 127 stays and this seek gets 128.
        seekToken = seekToken > 127 ? 0 : seekToken;
        final int token = ++seekToken;
        seeking = true;
        decoder.setCancelled(true);
        ensureSeekThread();
        if (oldestPending) {
            cancelSeek();
        }
        seekHandler.post(() -> {
            VideoDecoder current = decoder;
            if (current != null) {
                current.decodeFrameAt(offset, trim, oldestPending, decode);
                // A seek or stopSeek started after this one has changed seekToken, so seeking
                // stays true for that newer operation.
                if (seekToken == token) {
                    seeking = false;
                }
            }
        });
    }

    @Override
    public void onSeekDecoded(long startTimeUs, long endTimeUs, long durationUs, long loopStartUs, long loopEndUs, boolean startRendering) {
        // The pass dispatch skips the first value (startTimeUs), while the listener receives all six
        // values.
        dispatchMeta(endTimeUs, durationUs, loopStartUs, loopEndUs);
        if (null != listener) {
            listener.onMeta(startTimeUs, endTimeUs, durationUs, loopStartUs, loopEndUs, startRendering);
        }
    }

    /**
     * Refuses to start while already playing or before the decoder is attached. Pending seeks are
     * dropped, and audio starts before decoder.play is called.
     */
    public void start() {
        if (decoder == null || decoder.isPlaying()) {
            Log.e("PreviewDrawer", "start: can't start decoder");
            return;
        }
        if (!decoder.isAttached()) {
            Log.e("PreviewDrawer", "start: decoder is not prepared");
            return;
        }
        cancelSeek();
        if (audioPlayer != null) {
            audioPlayer.play();
        }
        if (null != decoder) {
            decoder.play(1.0f, true);
        }
    }

    public boolean isPlaying() {
        return decoder != null && decoder.isPlaying();
    }

    @Override
    public EGLContext getEglContext() {
        return renderer != null && renderer.getEglCore() != null ? renderer.getEglCore().getEglContext() : null;
    }

    /**
     * Stops the audio player and pauses the decoder; start resumes both.
     */
    public void pause() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        if (null != decoder) {
            decoder.pause();
        }
    }

    /**
     * Passes get the values through onPlayTick before the listener's onRange.
     */
    @Override
    public void onProgress(long offset, long start, long end, long duration) {
        dispatchRange(offset, start, end, duration);
        if (null != listener) {
            listener.onRange(offset, start, end, duration);
        }
    }

    /**
     * True when there is no renderer or it has no EGL window.
     */
    public boolean isRendererIdle() {
        return renderer == null || renderer.getEglWindow() == null;
    }

    /**
     * Calls onSeek on every pass, then the listener's onStart.
     */
    @Override
    public void onPositionSync(long offset) {
        dispatchDecode(offset);
        if (null != listener) {
            listener.onStart();
        }
    }

    /**
     * onViewportChanged queues the size update through setSize, and onViewChanged is queued after
     * it. listener is checked again inside the task because release can clear it first.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("PreviewDrawer", "surfaceChanged: " + width + ", " + height);
        onViewportChanged(width, height);
        if (listener != null) {
            postToEncodeThread(() -> {
                if (listener != null) {
                    listener.onViewChanged();
                }
            });
        }
    }

    /**
     * Hands the new surface to the renderer; surfaceDestroyed asks the renderer to release it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("PreviewDrawer", "surfaceCreated: ");
        if (null != renderer) {
            renderer.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("PreviewDrawer", "surfaceDestroyed: ");
        if (null != renderer) {
            renderer.requestRelease();
        }
    }

    /**
     * Queues without a follow-up render; the task is dropped when there is no renderer.
     */
    @Override
    public void postToEncodeThread(Runnable runnable) {
        if (renderer == null) {
            return;
        }
        renderer.runOnThread(runnable);
    }

    /**
     * Writes the chunk only when a player exists and is ready, and returns true either way.
     */
    @Override
    public boolean onAudioChunk(byte[] data, long length) {
        if (null != audioPlayer) {
            if (audioPlayer.isReady()) {
                audioPlayer.write(data);
            }
        }
        return true;
    }

    /**
     * Calls onRefresh on every pass, then the listener's onSeek with the position.
     */
    @Override
    public void onPlayStart(long position) {
        dispatchSeekDone();
        if (null != listener) {
            listener.onSeek(position);
        }
    }

    /**
     * Callback for runAfterRender, run after the passes' onAttach.
     */
    public interface Completion {
        void run();
    }
}
