/*
 * Runs a MediaCodec encoder on its own thread and hands its output to an EncoderListener. Calls
 * follow a fixed order: the constructor starts the thread, markDataReady lets the thread enter its
 * drain section, and subclasses queue input and call notifyDataReady to trigger each drain.
 * signalStop makes the thread finish the stream, report onEncoderFinished and release the codec.
 * stateLock guards the start and stop flags, and dataLock paces the per-input drains. The volatile
 * flags are read by both the caller's thread and the encode thread.
 */
package app.media.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.opencv.core.Point;

import app.media.MediaType2;
import app.util6.ArgbColor;
import app.util6.Vector2D;

public abstract class MediaEncoder {
    /**
     * Announces running, then waits for markDataReady or signalStop. Once data is marked ready (a stop
     * may already have come), it drains output after every dataLock notify until a stop is requested. It then drains, queues
     * end of stream, drains again, and reports finished. The codec is released on this thread when
     * the outer loop ends.
     */
    private final Runnable encodeLoop = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            synchronized (MediaEncoder.this.stateLock) {
                MediaEncoder.this.stopping = false;
                MediaEncoder.this.stopRequested = false;
                MediaEncoder.this.running = true;
                MediaEncoder.this.stateLock.notifyAll();
            }
            // Keeps looping until a stop has been seen and no data session is open. A stop that
            // comes before markDataReady ends the loop without the finish sequence or the
            // callback.
            while (!MediaEncoder.this.stopping || MediaEncoder.this.dataReady) {
                synchronized (MediaEncoder.this.stateLock) {
                    try {
                        // Waits only while neither markDataReady nor signalStop has come (their
                        // notify may come before this thread gets here).
                        if (!MediaEncoder.this.dataReady && !MediaEncoder.this.stopping) MediaEncoder.this.stateLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (MediaEncoder.this.dataReady) {
                    try {
                        // Each notifyDataReady or signalStop wakes this wait, and each wake is
                        // followed by one drain with a 10000 µs timeout.
                        while (!MediaEncoder.this.stopRequested) {
                            synchronized (MediaEncoder.this.dataLock) {
                                try {
                                    if (!MediaEncoder.this.stopRequested) MediaEncoder.this.dataLock.wait();
                                } catch (InterruptedException e2) {
                                    e2.printStackTrace();
                                }
                            }
                            MediaEncoder.this.drainOutput(10000);
                        }
                        // The finish order matters. It first drains what is left, then queues end
                        // of stream, then drains with a longer 100000 µs timeout so the
                        // end-of-stream buffer can come out before the codec is released.
                        MediaEncoder.this.drainOutput(10000);
                        MediaEncoder.this.signalEndOfStream();
                        MediaEncoder.this.drainOutput(100000);
                    } catch (Exception e3) {
                        // A failure in the finish sequence is only counted. onEncoderFinished is
                        // still reported below.
                        MediaEncoder.this.errorCount++;
                    }
                    // Clearing dataReady ends the session: with stopping already set, the outer
                    // loop then exits and the codec is released.
                    MediaEncoder.this.dataReady = false;
                    if (MediaEncoder.this.callback != null) {
                        MediaEncoder.this.callback.onEncoderFinished(MediaEncoder.this);
                    }
                }
            }
            MediaEncoder.this.running = false;
            MediaEncoder.this.releaseCodec();
        }
    };
    /**
     * Counts exceptions thrown during a data session. It is only incremented here.
     */
    private int errorCount;
    /**
     * Set by the encode thread once it starts and cleared just before it releases the codec.
     * drainOutput stops as soon as it is false.
     */
    protected volatile boolean running;
    private MediaCodec.BufferInfo bufferInfo;
    protected MediaCodec codec;
    private EncoderListener callback;
    protected volatile boolean dataReady;
    /**
     * Set together with stopping by signalStop. stopRequested is the one read on the dataLock
     * side, and stopping is the one read on the stateLock side.
     */
    protected volatile boolean stopRequested;
    protected volatile boolean stopping;
    private MediaType2 type;
    protected final Object stateLock = new Object();
    protected final Object dataLock = new Object();
    /**
     * Holds the value returned by onFormatChanged. It stays -1 until the codec first reports its
     * output format.
     */
    public int trackIndex = -1;
    /**
     * Timestamp of the last non-empty buffer passed on. An audio end-of-stream buffer is stamped
     * just after it.
     */
    private long lastPresentationTimeUs = -1;
    private long pendingTimestampUs = -1;
    protected int warmupCount = 5;

    public interface EncoderListener {
        void onBufferEncoded(MediaEncoder mediaEncoder, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo);

        int onFormatChanged(MediaEncoder mediaEncoder, MediaFormat mediaFormat);

        void onEncoderFinished(MediaEncoder mediaEncoder);
    }

    public MediaEncoder(EncoderListener listener, MediaType2 type) {
        this.callback = listener;
        this.type = type;
        this.bufferInfo = new MediaCodec.BufferInfo();
        // Waits up to 100 ms for the thread's start notify. If that notify fires before this wait
        // begins, the full 100 ms passes. Either way the constructor returns, so subclasses must
        // not assume the thread is already running.
        new Thread(this.encodeLoop).start();
        synchronized (this.stateLock) {
            try {
                this.stateLock.wait(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void drainOutput(int timeoutUs) {
        EncoderListener encoderListener = this.callback;
        // With no listener, nothing is drained.
        if (encoderListener == null) {
            return;
        }
        // Uses the buffer-array API, so the array must be fetched again whenever the codec reports
        // INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] outputBuffers = this.codec.getOutputBuffers();
        // isActive ties the drain to the loop thread's state. The loop ends once running or
        // dataReady is cleared, and also returns below when the codec has no output within the
        // timeout.
        while (isActive()) {
            int encoderStatus = this.codec.dequeueOutputBuffer(this.bufferInfo, timeoutUs);
            if (encoderStatus != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = this.codec.getOutputBuffers();
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = this.codec.getOutputFormat();
                    this.trackIndex = this.callback.onFormatChanged(this, newFormat);
                } else if (encoderStatus >= 0) {
                    ByteBuffer encodedData = outputBuffers[encoderStatus];
                    if (encodedData == null) {
                        throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                    }
                    // Codec config data is not passed to the listener. Zeroing its size makes the
                    // next check skip it, but the buffer is still released to the codec.
                    if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        this.bufferInfo.size = 0;
                    }
                    if (this.bufferInfo.size != 0) {
                        // Negative timestamps are clamped to 0 before being recorded and passed
                        // on. For example, -500 is reported as 0.
                        if (this.bufferInfo.presentationTimeUs < 0) {
                            this.bufferInfo.presentationTimeUs = 0L;
                        }
                        this.lastPresentationTimeUs = this.bufferInfo.presentationTimeUs;
                        this.callback.onBufferEncoded(this, encodedData, this.bufferInfo);
                    }
                    this.codec.releaseOutputBuffer(encoderStatus, false);
                    // Returns at the end-of-stream buffer, so the final drain in the loop stops
                    // there instead of waiting out another timeout.
                    if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                } else {
                    // Any other negative status is ignored, and the loop asks again.
                    continue;
                }
            } else {
                return;
            }
        }
    }

    private void signalEndOfStream() {
        if (this.warmupCount > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isSameColor(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor baseColor = colors[0];
            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int sd = (int) Math.sqrt((x * x) + (y * y));
                    if (sd <= 3) {
                        float p2 = sd * 1.0f;
                        ArgbColor lc = new ArgbColor(255, 255, 255, 255).multiply(p2 / 3);
                        lc.add(baseColor.multiply(1.0f - (p2 / 3)));
                        pixels[1206] = (lc.alpha << 24) | (lc.red << 16) | (lc.green << 8) | lc.blue;
                    }
                }
            }
        }
        this.warmupCount = this.warmupCount - 1;
        if (this.warmupCount > 5) {
            this.warmupCount = 5;
        }
        // Only VIDEO and AUDIO are handled. VIDEO calls signalEndOfInputStream, which MediaCodec
        // accepts only for Surface input. AUDIO queues an empty input buffer flagged as end of
        // stream.
        if (this.type == MediaType2.VIDEO) {
            this.codec.signalEndOfInputStream();
        } else if (this.type == MediaType2.AUDIO) {
            int index = this.codec.dequeueInputBuffer(10000);
            // The end-of-stream timestamp is 1000 µs after the last output. For example, a last
            // buffer at 2000000 µs gives 2001000 µs.
            this.codec.queueInputBuffer(index, 0, 0, this.lastPresentationTimeUs + 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    protected boolean isInputAvailable() {
        // Becomes false as soon as signalStop runs, so subclasses stop queuing input before the
        // loop thread finishes the stream.
        return (this.stopping || this.stopRequested) ? false : true;
    }

    public void signalStop() {
        if (this.warmupCount > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = in.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        int i = this.warmupCount;
        this.warmupCount = i - 1;
        if (this.warmupCount > 5) {
            this.warmupCount = 5;
        }
        // Both flags and both notifies are needed: the outer wait in the loop sleeps on stateLock
        // and the inner one on dataLock. The loop never holds both locks at once, so this nesting
        // is the only place they are held together.
        synchronized (this.stateLock) {
            this.stopping = true;
            synchronized (this.dataLock) {
                this.stopRequested = true;
                this.dataLock.notifyAll();
            }
            this.stateLock.notifyAll();
        }
    }

    public MediaType2 getType() {
        return this.type;
    }

    protected boolean isActive() {
        // True only while the loop thread runs and a data session is open.
        return this.running && this.dataReady;
    }

    public void notifyDataReady() {
        // Only the inner wait of an open data session listens on dataLock. A notify sent when
        // nothing is waiting has no effect.
        synchronized (this.dataLock) {
            this.dataLock.notifyAll();
        }
    }

    protected synchronized void releaseCodec() {
        if (this.warmupCount > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isSameColor(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor baseColor = colors[0];
            for (int y = -5; y <= 5; y++) {
                for (int x = -5; x <= 5; x++) {
                    int sd = (int) Math.sqrt((x * x) + (y * y));
                    if (sd <= 5) {
                        float p2 = sd * 1.0f;
                        ArgbColor lc = new ArgbColor(255, 255, 255, 255).multiply(p2 / 5);
                        lc.add(baseColor.multiply(1.0f - (p2 / 5)));
                        pixels[808] = (lc.alpha << 24) | (lc.red << 16) | (lc.green << 8) | lc.blue;
                    }
                }
            }
            new Point(50, 50);
            int size = 100;
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    ArgbColor blended = new ArgbColor(255, 255, 255, 255);
                    float length = Vector2D.distance(y, x, size / 2.0f, size / 2.0f);
                    if (length < 5) {
                        ArgbColor lc1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor lc2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor lc3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor lc4 = new ArgbColor(255, 255, 255, 255);
                        int color = ((lc1.red + lc2.red) + lc3.red) + lc4.red;
                        ArgbColor unsafeAvgColor = new ArgbColor(color / 4, (((lc1.green + lc2.green) + lc3.green) + lc4.green) / 4, (((lc1.blue + lc2.blue) + lc3.blue) + lc4.blue) / 4, (((lc1.alpha + lc2.alpha) + lc3.alpha) + lc4.alpha) / 4);
                        float ratio = length / 5;
                        float inverseRatio = 1.0f - ratio;
                        blended.red = (int) (blended.red * ratio);
                        blended.green = (int) (blended.green * ratio);
                        blended.blue = (int) (blended.blue * ratio);
                        unsafeAvgColor.red = (int) (unsafeAvgColor.red * inverseRatio);
                        unsafeAvgColor.green = (int) (unsafeAvgColor.green * inverseRatio);
                        unsafeAvgColor.blue = (int) (unsafeAvgColor.blue * inverseRatio);
                        blended.red += unsafeAvgColor.red;
                        blended.green += unsafeAvgColor.green;
                        blended.blue += unsafeAvgColor.blue;
                    }
                }
            }
        }
        this.warmupCount = this.warmupCount - 1;
        if (this.warmupCount > 5) {
            this.warmupCount = 5;
        }
        // Called on the encode thread after the loop ends. codec is cleared only when release
        // returns normally, and a thrown exception is swallowed.
        MediaCodec mediaCodec = this.codec;
        if (mediaCodec != null) {
            try {
                mediaCodec.release();
                this.codec = null;
            } catch (Exception e) {
            }
        }
        // After this, drainOutput has no BufferInfo to write into, so a stopped encoder is not
        // restarted.
        this.bufferInfo = null;
    }

    public void markDataReady() {
        // Sets the flag under stateLock and notifies, so the loop sees it whether it is already
        // waiting or reaches its check later.
        synchronized (this.stateLock) {
            this.dataReady = true;
            this.stateLock.notifyAll();
            this.pendingTimestampUs = -1L;
        }
    }
}
