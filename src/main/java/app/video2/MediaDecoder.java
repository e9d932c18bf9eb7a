/*
 * Decodes the video track of a file path or content Uri onto a Surface one frame at a time, using
 * MediaCodec in asynchronous mode. Setup, seeks, draining and release are posted to its own
 * HandlerThread. Codec output buffers queue in pendingOutputs, and drainOutput takes the oldest
 * and asks the DecoderCallback whether to render it. After rendering one frame it stops until
 * onFrameConsumed is called, so the consumer sets the pace. During a pass started at time 0 it
 * records every presentation time until end of stream, for the callback to judge completeness.
 * prepare must finish before seeks or drains can do anything useful; releaseCodec tears everything
 * down.
 */
package app.video2;

import app.util2.MediaMerger;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.welnolix.perfectme.MyApplication;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class MediaDecoder {
    private MediaExtractor extractor;
    private MediaCodec codec;
    private DecoderCallback listener;

    /**
     * New outputs go to the head and drainOutput takes from the tail, so frames are handled in
     * arrival order.
     */
    private final LinkedList pendingOutputs = new LinkedList();
    /**
     * Stays -1 until the first non-end-of-stream output is drained.
     */
    private long lastPresentationUs = -1;
    private long seekTimeUs = 0;
    private volatile long frameRate;
    private volatile long durationUs;
    private volatile int videoWidth;
    private volatile int videoHeight;
    /**
     * Set when a frame is rendered and cleared only by onFrameConsumed; while true, drainOutput
     * returns immediately.
     */
    private boolean frameReleased = false;
    private volatile boolean rejectFrames = false;
    private HandlerThread thread;
    private Handler handler;
    private volatile boolean paused = false;
    private String path;
    /**
     * Set by flushCodec and cleared when resumeCodec restarts the codec; while true, the input and
     * output callbacks do nothing.
     */
    private boolean flushing;
    /**
     * Presentation times no later than durationUs seen during a pass from time 0, frozen once end
     * of stream is reached.
     */
    private final Set presentationTimes = new HashSet();
    private volatile boolean endOfStream = false;

    private final MediaCodec.Callback codecCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec mediaCodec, int inputBufferId) {
            try {
                if (!flushing) {
                    ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferId);
                    // readSampleData returns a negative size once no samples remain, which leads
                    // to queuing the end-of-stream flag instead.
                    int sampleSize = extractor.readSampleData(inputBuffer, 0);
                    long presentationTimeUs = extractor.getSampleTime();
                    if (sampleSize >= 0) {
                        codec.queueInputBuffer(inputBufferId, 0, sampleSize, presentationTimeUs, 0);
                        extractor.advance();
                    } else {
                        // here we got all samples, we still need to queue an input signaling end of stream
                        codec.queueInputBuffer(inputBufferId, 0, 0, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec mediaCodec, int outputBufferId, @NonNull MediaCodec.BufferInfo bufferInfo) {
            if (flushing) {
                // ignore old frames
                return;
            }
            // Only collected while the seek target is 0 and end of stream has not yet been seen,
            // so passes started elsewhere never add a partial set.
            if (seekTimeUs == 0 && !endOfStream) {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    endOfStream = true;
                } else {
                    if (bufferInfo.presentationTimeUs <= durationUs) {
                        presentationTimes.add(bufferInfo.presentationTimeUs);
                    }
                }
            }
            pendingOutputs.addFirst(new Pair(outputBufferId, bufferInfo));
            drainOutput();
        }

        @Override
        public void onError(@NonNull MediaCodec mediaCodec, @NonNull MediaCodec.CodecException e) {
            Log.d("DetectDecoder", "onOutputFormatChanged: " + e);
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec mediaCodec, @NonNull MediaFormat mediaFormat) {
            Log.d("DetectDecoder", "onOutputFormatChanged: " + mediaFormat);
        }
    };

    private Uri uri;

    public interface DecoderCallback {
        void onDrained();

        boolean shouldHold(long presentationTimeUs);
    }

    public MediaDecoder(String videoPath) {
        path = videoPath;
        initThread();
    }

    private void initThread() {
        thread = new HandlerThread("DetectDecoder_Thread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    private void scheduleDrain() {
        postToThread(() -> drainOutput());
    }

    /**
     * The handler is checked both when posting and when running, so tasks already queued when
     * releaseCodec nulls the field are skipped.
     */
    private void postToThread(Runnable runnable) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(() -> {
                if (this.handler != null) {
                    runnable.run();
                }
            });
        }
    }

    private void resumeCodec() {
        postToThread(() -> {
            try {
                // In asynchronous mode, a flushed codec delivers no more input callbacks until
                // start is called again.
                if (flushing) {
                    codec.start();
                    flushing = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    private void seekToTime(long timeUs) {
        // SEEK_TO_PREVIOUS_SYNC lands on the sync frame at or before timeUs. With a target of
        // 2,000,000 and a sync frame at 1,500,000, frames from 1.5 s to just before 2 s are
        // decoded and dropped in drainOutput.
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        flushCodec();
        resumeCodec();
        seekTimeUs = timeUs;
        // Once end of stream has been seen, the collected times are kept for allListenersReady.
        if (!endOfStream) {
            presentationTimes.clear();
        }
    }

    private void drainOutput() {
        if (paused || frameReleased) {
            return;
        }
        if (pendingOutputs.size() == 0) {
            return;
        }
        try {
            Pair last = (Pair) pendingOutputs.getLast();
            int index = (int) last.first;
            MediaCodec.BufferInfo bufferInfo = (MediaCodec.BufferInfo) last.second;
            boolean release;
            boolean drained;
            // The end-of-stream buffer is never rendered; it triggers onDrained after being
            // released.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                drained = true;
                release = false;
            } else {
                drained = false;
                release = true;
            }
            if (release) {
                // Clamped to the duration, so a frame at 10,033,000 in a 10,000,000 µs video
                // records 10,000,000. It is updated even when the frame is then dropped.
                lastPresentationUs = Math.min(bufferInfo.presentationTimeUs, durationUs);
            }
            if (release) {
                // Frames before the seek target only carry decoding forward to it.
                if (bufferInfo.presentationTimeUs < seekTimeUs) {
                    release = false;
                }
            }
            if (release) {
                if (listener != null) {
                    // let listener decide wether to drop frame or not
                    release = listener.shouldHold(bufferInfo.presentationTimeUs);
                }
            }
            if (rejectFrames && release) {
                return;
            }
            // Rendering sets frameReleased, so the next drain waits for onFrameConsumed.
            if (release) {
                frameReleased = true;
                pendingOutputs.removeLast();
                codec.releaseOutputBuffer(index, true);
            } else {
                pendingOutputs.removeLast();
                // discard frame
                codec.releaseOutputBuffer(index, false);
            }
            if (drained) {
                if (listener != null) {
                    listener.onDrained();
                }
            }
            // Remaining outputs are handled in a later posted task rather than a loop, which lets
            // other queued work run in between.
            if (pendingOutputs.size() > 0) {
                scheduleDrain();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void flushCodec() {
        // A flush invalidates every pending buffer index, so the queue must be emptied with it.
        pendingOutputs.clear();
        codec.flush();
        flushing = true;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isEndOfStream() {
        return endOfStream;
    }

    public void onFrameConsumed() {
        postToThread(() -> {
            frameReleased = false;
            drainOutput();
        });
    }

    /**
     * Only drainOutput checks this flag; input callbacks keep running and outputs accumulate in
     * pendingOutputs.
     */
    public void pauseDecode() {
        paused = true;
        Log.d("DetectDecoder", "pauseDecode: ");
    }

    public void releaseCodec() {
        postToThread(() -> {
            try {
                // The codec is flushed before stopping. The finally block releases the codec,
                // extractor and thread even if that throws, and nulls the handler last so later
                // queued tasks are skipped.
                flushCodec();
                codec.stop();
            } catch (Exception | Error ex) {
                ex.printStackTrace();
            } finally {
                if (codec != null) {
                    codec.release();
                    codec = null;
                }
                if (extractor != null) {
                    extractor.release();
                    extractor = null;
                }
                if (thread != null) {
                    thread.quitSafely();
                    thread = null;
                }
                handler = null;
            }
        });
    }

    public void resumeDecode() {
        paused = false;
        // The scheduled drain picks up outputs that arrived while paused.
        scheduleDrain();
        Log.d("DetectDecoder", "resumeDecode: ");
    }

    /**
     * The callback runs on the decoder thread and always receives true, even when the seek threw.
     */
    public void seek(long seekTimeUs, @Nullable Consumer<Boolean> callback) {
        postToThread(() -> {
            try {
                seekToTime(seekTimeUs);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (callback != null) {
                    callback.accept(true);
                }
            }
        });
    }

    public void setListener(DecoderCallback listener) {
        this.listener = listener;
    }

    protected long getFrameIntervalUs() {
        if (frameRate > 0) {
            // At 30 fps this gives 33,333 µs; with no frame rate in the format it uses 24 fps,
            // 41,666 µs.
            return 1_000_000 / frameRate;
        } else {
            return 1000_000 / 24;
        }
    }

    public void prepare(Surface surface, @Nullable Runnable callback) {
        postToThread(() -> {
            try {
                extractor = new MediaExtractor();
                // A path given to the constructor takes priority; the Uri constructor leaves path
                // null.
                if (!TextUtils.isEmpty(path)) {
                    extractor.setDataSource(path);
                } else {
                    ParcelFileDescriptor descriptor = MediaMerger.openUriDescriptor(MyApplication.appContext, uri);
                    extractor.setDataSource(descriptor.getFileDescriptor());
                    descriptor.close();
                }
                int trackIndex = MediaMerger.findVideoTrack(extractor);
                extractor.selectTrack(trackIndex);
                MediaFormat format = extractor.getTrackFormat(trackIndex);
                durationUs = format.getLong(MediaFormat.KEY_DURATION);
                videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                int rotation = format.containsKey(MediaFormat.KEY_ROTATION) ?
                        format.getInteger(MediaFormat.KEY_ROTATION) : 0;
                // A 1920x1080 track with rotation 90 reports width 1080 and height 1920.
                if (rotation % 180 != 0) {
                    int h = videoWidth;
                    videoWidth = videoHeight;
                    videoHeight = h;
                }
                // These values change only the decoder configuration; the width and height
                // reported by this class were already read above.
                format.setInteger(MediaFormat.KEY_WIDTH, 256);
                format.setInteger(MediaFormat.KEY_HEIGHT, 256);
                frameRate = 0;
                if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                }
                MediaCodec mediaCodec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
                this.codec = mediaCodec;
                mediaCodec.setCallback(this.codecCallback);
                mediaCodec.configure(format, surface, null, 0);
                mediaCodec.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Runs even if setup failed, so the caller cannot assume the codec exists.
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    public long getDurationUs() {
        return durationUs;
    }

    public long getLastPresentationUs() {
        return lastPresentationUs;
    }

    public Set getPresentationTimeSet() {
        return presentationTimes;
    }

    public int getHeight() {
        return videoHeight;
    }

    public int getWidth() {
        return videoWidth;
    }

    public MediaDecoder(Uri videoUri) {
        uri = videoUri;
        initThread();
    }
}
