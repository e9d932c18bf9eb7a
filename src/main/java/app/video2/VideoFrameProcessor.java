/*
 * Runs a set of Detector objects over a video's frames. FrameReader supplies a Surface, and when
 * it is ready startDecoding prepares a MediaDecoder on it. processFrame handles each frame
 * rendered to the texture: it reads pixels at a capped size and runs every detector that still
 * needs that timestamp, in parallel when there is more than one. It then releases the decoder to
 * deliver the next frame. FrameProcessorDecoderListener decides which frames render and when the
 * whole job is done.
 */
package app.video2;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import app.discover.TimeRangeTracker;
import app.segment.Detector;
import app.util6.ThreadUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VideoFrameProcessor {

    /**
     * Guarded by its own monitor; other code iterates the snapshot from copyListeners.
     */
    private final List listeners = new ArrayList();
    /**
     * No core threads, at most 10, and idle threads end after 10 s. The SynchronousQueue hands
     * each task straight to a thread, so more than 10 concurrent tasks are rejected.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(0, 2 * 5,
            10L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());
    /**
     * Last requested seek target, reused when a detector is added.
     */
    private long currentSeekTime;

    public interface ProcessorListener {
        void onAllDone();

        void onFrameProcessed(long presentationTimeUs);
    }

    final MediaDecoder decoder;
    private final FrameReader textureHolder;
    private final MediaDecoder.DecoderCallback decoderListener = new FrameProcessorDecoderListener(this);
    ProcessorListener listener;

    public VideoFrameProcessor(String videoPath) {
        decoder = new MediaDecoder(videoPath);
        textureHolder = new FrameReader();
        setupTextureListener();
    }

    public VideoFrameProcessor(Uri videoUri) {
        decoder = new MediaDecoder(videoUri);
        textureHolder = new FrameReader();
        setupTextureListener();
    }

    private void startDecoding(Surface surface) {
        // Held paused until prepare completes, so no frame renders before detector ranges are
        // filled. Without detectors it stays paused until addListener resumes it.
        decoder.pauseDecode();
        decoder.setListener(decoderListener);
        decoder.prepare(surface, () -> {
            List listeners = copyListeners();
            if (listeners.size() <= 0) {
                return;
            }
            Iterator it = listeners.iterator();
            while (it.hasNext()) {
                ((Detector) it.next()).fillRange(decoder.getDurationUs(), decoder.getFrameIntervalUs());
            }
            decoder.resumeDecode();
        });
    }

    private void setupTextureListener() {
        textureHolder.setup(
                surfaceTexture -> processFrame(surfaceTexture),
                () -> startDecoding(textureHolder.getSurface()));
    }

    private void processFrame(SurfaceTexture surface) {
        long startTimeMs = System.currentTimeMillis();
        int width = decoder.getWidth();
        int height = decoder.getHeight();

        final int detectWidth;
        final int detectHeight;

        // downscale so that the longer side is at most 1920
        if (Math.max(width, height) > 1920) {
            // For 3840x2160, gamma is 0.5 and detection runs at 1920x1080; for 2560x1440, gamma is
            // 0.75, giving 1920x1080 too.
            float gamma = 1920f / Math.max(width, height);
            detectWidth = Math.round((float) width * gamma);
            detectHeight = Math.round((float) height * gamma);
        } else {
            detectWidth = width;
            detectHeight = height;
        }

        // The timestamp drainOutput recorded for the frame it rendered, which is the one now
        // waiting on the texture.
        long presentationTimeUs = decoder.getLastPresentationUs();

        try {
            // Latches the rendered frame into the texture before its transform and pixels are
            // read.
            surface.updateTexImage();
            surface.getTransformMatrix(textureHolder.transformMatrix);

            long start = System.currentTimeMillis();

            byte[] bytes = textureHolder.readPixels(detectWidth, detectHeight);

            List<Callable<Boolean>> tasks = new ArrayList<>();

            for (Detector detector : (List<Detector>) copyListeners()) {
                if (!detector.isDetected(presentationTimeUs)) {
                    tasks.add(() -> {
                        detector.detect(bytes, detectWidth, detectHeight, presentationTimeUs);
                        return true;
                    });
                }
            }
            if (tasks.size() > 0) {
                if (tasks.size() > 1) {
                    // invokeAll waits for every task to finish, so all detection is complete
                    // before the finally block releases the next frame.
                    executor.invokeAll(tasks);
                } else {
                    tasks.get(0).call();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Running in finally lets the decoder move on even when reading or detection throws.
            decoder.onFrameConsumed();
            TimeRangeTracker.getInstance().onFrameProcessed(presentationTimeUs);

            if (listener != null) {
                ThreadUtil.runOnMain(() -> listener.onFrameProcessed(presentationTimeUs));
            }
        }
    }

    public void addListener(Detector detector) {
        if (detector == null) {
            return;
        }
        synchronized (listeners) {
            if (!listeners.contains(detector)) {
                listeners.add(detector);
                // Before prepare completes the decoder reports a duration of 0, but startDecoding
                // fills ranges again once it does.
                detector.fillRange(decoder.getDurationUs(), decoder.getFrameIntervalUs());
                decoder.seek(currentSeekTime, null);
                decoder.resumeDecode();
            } else {
                // A detector already present does not refill its range; decoding resumes only if
                // it is paused with work left.
                resumeAndSeek(currentSeekTime);
            }
        }
    }

    public boolean allListenersReady() {
        // Stays false until the decoder has seen end of stream; after that, each detector checks
        // the recorded frame times.
        if (decoder.isEndOfStream()) {
            Set presentationTimes = decoder.getPresentationTimeSet();
            for (Detector detector : (List<Detector>) copyListeners()) {
                if (!detector.checkEnabled(presentationTimes)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public void resumeAndSeek(long seekTimeUs) {
        if (decoder.isPaused()) {
            if (!allListenersReady()) {
                // Resuming comes first because seekTo skips the seek while the decoder is paused.
                decoder.resumeDecode();
                seek(seekTimeUs);
            }
        }
    }

    public List copyListeners() {
        ArrayList arrayList;
        synchronized (this.listeners) {
            arrayList = new ArrayList<>(this.listeners);
        }
        return arrayList;
    }

    public void release() {
        // Release is posted to the decoder thread, so it runs after any seek or drain already
        // queued there.
        decoder.releaseCodec();
        textureHolder.release();
        executor.shutdown();
    }

    public void seek(long seekTimeUs) {
        seekTo(seekTimeUs, null);
    }

    public void seekTo(long seekTimeUs, @Nullable Consumer<Boolean> callback) {
        currentSeekTime = seekTimeUs;

        // While paused, the target is stored but no seek happens, and the callback gets false at
        // once.
        if (decoder.isPaused()) {
            if (callback != null) {
                callback.accept(false);
            }
            return;
        }

        decoder.seek(seekTimeUs, result -> {
            if (callback != null) {
                // The decoder's callback arrives on its own thread, so the result is forwarded to
                // the main thread.
                ThreadUtil.runOnMain(() -> callback.accept(result));
            }
        });
    }

    public void setListener(ProcessorListener listener) {
        this.listener = listener;
    }
}
