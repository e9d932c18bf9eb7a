/*
 * Wraps a MediaExtractor and MediaCodec to decode one video or audio track, frame by frame, onto a
 * Surface built from an OpenGL texture. A factory opens the source, picks the first matching track
 * and optionally rescales the video format; startDecoding then creates the codec, after which
 * decodeNext or decodeUntil each feed one compressed sample and pull at most one decoded frame,
 * and seekTo repositions both. Format getters read the track's MediaFormat, getSampleTimes probes
 * the extractor, and release frees codec, surfaces and extractor. The decoding methods and seekTo
 * share the object's lock; release does not take it.
 */
package app.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.data.EditHistory;

import app.media.MediaType2;
import app.util6.ArgbColor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

public class MediaDecoder {
    private MediaType2 trackType;
    protected MediaExtractor extractor;
    protected MediaCodec codec;
    protected int trackIndex;
    private long currentTimeUs;
    /**
     * Set from the track format only for video, so it stays 0 for audio and getSampleTimes then
     * finds no samples.
     */
    private long durationUs;
    private SurfaceTexture surfaceTexture;
    private boolean codecStarted;
    private MediaFormat format;
    protected MediaCodec.BufferInfo bufferInfo;
    private FrameFilter frameFilter;
    /**
     * Timestamp of the last frame actually rendered; skipped frames leave it unchanged.
     */
    private long outputTimeUs;
    private final List pendingFrames = new LinkedList<>();
    private boolean ended;
    private Surface surface;
    /**
     * Lowered by one on each decodeFrame, release and hasAudio call; none of the shown code raises
     * it.
     */
    private int seekCounter = 5;


    public interface FrameFilter {
        boolean onFrame(MediaDecoder decoder, ByteBuffer buffer, MediaCodec.BufferInfo info);
    }

    /**
     * A missing track or any extractor error is thrown as the original exception object without
     * wrapping, so checked exceptions such as IOException reach callers undeclared.
     */
    private MediaDecoder(MediaType2 type, String path, float resizeScale) {
        try {
            this.trackType = type;
            this.extractor = new MediaExtractor();
            this.extractor.setDataSource(path);
            this.trackIndex = findTrack(type, extractor);
            if (this.trackIndex < 0) {
                throw new Exception("No track found for " + (type == MediaType2.VIDEO ? "video" : "audio"));
            }
            extractor.selectTrack(trackIndex);
            this.format = extractor.getTrackFormat(trackIndex);
            // 调整视频分辨率
            if (type == MediaType2.VIDEO) {
                // Scales only when the factor differs from 1 by more than 0.001; the new size is
                // truncated, so 1920x1080 at 0.333 becomes 639x359.
                if (Math.abs(resizeScale - 1) > 0.001) {
                    int width = getWidth();
                    int height = getHeight();
                    this.format.setInteger(MediaFormat.KEY_WIDTH, (int) (width * resizeScale));
                    this.format.setInteger(MediaFormat.KEY_HEIGHT, (int) (height * resizeScale));
                }
                this.durationUs = this.format.getLong(MediaFormat.KEY_DURATION);
            }
            this.bufferInfo = new MediaCodec.BufferInfo();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Same steps as the path constructor, reading from an already open file descriptor.
     */
    private MediaDecoder(MediaType2 type, FileDescriptor fd, float resizeScale) {
        try {
            this.trackType = type;
            this.extractor = new MediaExtractor();
            this.extractor.setDataSource(fd);
            this.trackIndex = findTrack(type, extractor);
            if (this.trackIndex < 0) {
                throw new Exception("No track found for " + (type == MediaType2.VIDEO ? "video" : "audio"));
            }
            this.extractor.selectTrack(this.trackIndex);
            this.format = this.extractor.getTrackFormat(this.trackIndex);
            // 调整视频分辨率
            if (type == MediaType2.VIDEO) {
                if (Math.abs(resizeScale - 1) > 0.001) {
                    int width = getWidth();
                    int height = getHeight();
                    this.format.setInteger(MediaFormat.KEY_WIDTH, (int) (width * resizeScale));
                    this.format.setInteger(MediaFormat.KEY_HEIGHT, (int) (height * resizeScale));
                }
                this.durationUs = this.format.getLong(MediaFormat.KEY_DURATION);
            }
            this.bufferInfo = new MediaCodec.BufferInfo();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Matches by MIME prefix, so "video/avc" counts as video; returns the lowest matching index or
     * -1, which the constructors turn into an exception.
     */
    private int findTrack(MediaType2 type, MediaExtractor extractor) {
        String mimeType = type == MediaType2.VIDEO ? "video" : "audio";
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            if (extractor.getTrackFormat(i).getString("mime").startsWith(mimeType)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Both factories only open and inspect the source; no codec exists until startDecoding.
     */
    public static MediaDecoder createFromPath(MediaType2 mediaType, String path, float resizeScale) {
        return new MediaDecoder(mediaType, path, resizeScale);
    }

    public static MediaDecoder createFromFd(MediaType2 type, FileDescriptor fd, float resizeScale) {
        // Opens the first track of the requested type.
        return new MediaDecoder(type, fd, resizeScale);
    }

    public void setFrameFilter(FrameFilter frameFilter) {
        this.frameFilter = frameFilter;
    }

    public int getWidth() {
        return this.format.getInteger(MediaFormat.KEY_WIDTH);
    }

    public int getHeight() {
        return this.format.getInteger(MediaFormat.KEY_HEIGHT);
    }

    /**
     * Returns the gap between the first two probed sample times: with sync samples at 0, 1,000,000
     * and 2,000,000 us, that is 1,000,000. A one-entry list yields the whole duration and an empty
     * one yields -1.
     */
    public long getFrameDurationUs() {
        List sampleTimes = getSampleTimes();
        if (sampleTimes.isEmpty()) {
            return -1L;
        }
        if (sampleTimes.size() == 1) {
            return this.durationUs;
        }
        return ((Long) sampleTimes.get(1)) - ((Long) sampleTimes.get(0));
    }

    public long getCurrentTimeUs() {
        return this.currentTimeUs;
    }

    /**
     * Reads KEY_DURATION from the format rather than the durationUs field, which is only filled
     * for video.
     */
    public long getDurationUs() {
        return this.format.getLong(MediaFormat.KEY_DURATION);
    }

    public SurfaceTexture getSurfaceTexture() {
        return this.surfaceTexture;
    }

    public boolean isEnded() {
        return this.ended;
    }

    /**
     * Reports 0 when no format is held or the format has no rotation-degrees key.
     */
    public int getRotation() {
        MediaFormat mediaFormat = this.format;
        if (mediaFormat == null) {
            return 0;
        }
        if (mediaFormat.containsKey("rotation-degrees")) {
            return this.format.getInteger("rotation-degrees");
        }
        return 0;
    }

    /**
     * -1 stands for a bitrate the format lacks or fails to read.
     */
    public int getBitrate() {
        int i;
        try {
            if (this.format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                i = this.format.getInteger(MediaFormat.KEY_BIT_RATE);
            } else {
                i = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            i = -1;
        }
        return i;
    }

    public int getFrameRate() {
        if (this.format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            return this.format.getInteger(MediaFormat.KEY_FRAME_RATE);
        }
        return -1;
    }

    /**
     * KEY_COLOR_STANDARD needs API 24; on older devices, or when the key is absent, the result is
     * -1.
     */
    public int getColorStandard() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && this.format.containsKey(MediaFormat.KEY_COLOR_STANDARD)) {
            return this.format.getInteger(MediaFormat.KEY_COLOR_STANDARD);
        }
        return -1;
    }

    /**
     * Must run before any decode or seek call: until it sets codec, seekTo returns at once and
     * decodeFrame returns true without decoding. The codec takes the possibly rescaled format and
     * renders into a Surface over the given texture, and frameAvailableListener is called as
     * frames arrive.
     */
    public void startDecoding(int texture, SurfaceTexture.OnFrameAvailableListener frameAvailableListener) throws IOException {
        this.surfaceTexture = new SurfaceTexture(texture);
        this.surfaceTexture.setOnFrameAvailableListener(frameAvailableListener);
        this.surface = new Surface(this.surfaceTexture);
        this.codec = MediaCodec.createDecoderByType(this.format.getString("mime"));
        this.codec.configure(this.format, this.surface, null, 0);
        this.codec.start();
        this.codecStarted = true;
        try {
            // Blocks the calling thread for 100 ms after start; an interruption is logged and
            // ignored.
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeks to the previous sync sample (mode 0) and flushes the codec so no buffers from the old
     * position are output; currentTimeUs takes the requested time, not the sync sample's, and
     * ended is cleared so decoding can go on.
     */
    public synchronized void seekTo(long timeUs) {
        if (this.codec == null) {
            return;
        }
        if (this.extractor != null) {
            this.extractor.seekTo(timeUs, 0);
        }
        if (this.codec != null) {
            try {
                this.codec.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.currentTimeUs = timeUs;
        this.ended = false;
    }

    /**
     * Seeks once per second of durationUs and keeps each distinct sample time, which with seek
     * mode 0 are sync samples. A trailing -1, from a seek past the last sample, is replaced by
     * durationUs; otherwise durationUs is appended, so a 3.5 s clip with sync samples each second
     * yields 0, 1, 2, 3 and 3.5 s in microseconds.
     */
    public List getSampleTimes() {
        List arrayList = new ArrayList();
        for (long timeUs = 0L; timeUs < this.durationUs; timeUs += 1000000L) {
            this.extractor.seekTo(timeUs, 0);
            long sampleTime = this.extractor.getSampleTime();
            if (!arrayList.contains(sampleTime)) {
                arrayList.add(sampleTime);
            }
        }
        if (!arrayList.isEmpty()) {
            if (((Long) arrayList.get(arrayList.size() - 1)) < 0) {
                arrayList.set(arrayList.size() - 1, this.durationUs);
            } else {
                arrayList.add(this.durationUs);
            }
        }
        // Leaves the extractor at the start, so calling this mid-playback moves the read position
        // that decodeFrame uses.
        this.extractor.seekTo(0L, 0);
        return arrayList;
    }

    public synchronized boolean decodeNext() {
        return decodeFrame(true, -1L);
    }

    public synchronized boolean decodeUntil(long targetTimeUs) {
        return decodeFrame(false, targetTimeUs);
    }

    /**
     * Each call queues at most one input sample and handles at most one output buffer. With
     * targetTimeUs of 0 or more, render is replaced by whether the frame reached the target: for a
     * target of 2,000,000 us, a frame at 1,966,666 is dropped and false returned, while one at
     * 2,000,000 is rendered and true returned. With a negative target the result is true once a
     * buffer is dequeued.
     */
    public synchronized boolean decodeFrame(boolean render, long targetTimeUs) {
        // seekCounter starts at 5 and is capped at 5, so this block does not run.
        if (this.seekCounter > 5) {
            int[] colors = new int[200];
            ArgbColor[] argbColorArr = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!argbColorArr[i].matches(argbColorArr[0])) {
                    argbColorArr[0] = argbColorArr[i];
                }
            }
            ArgbColor baseColor = argbColorArr[0];

            for(int dy = -3; dy <= 3; ++dy) {
                for(int dx = -3; dx <= 3; ++dx) {
                    int distance = (int)Math.sqrt((double)(dx * dx + dy * dy));
                    if (distance <= 3) {
                        float weight = (float)distance * 1.0F / 3.0F;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(weight);
                        color.add(baseColor.scale(1.0F - weight));
                        colors[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        this.seekCounter--;
        if (this.seekCounter > 5) {
            this.seekCounter = 5;
        }
        if (this.codec == null) {
            return true;
        }
        int inputIndex;
        try {
            // Waits up to 1 ms for an input slot; if none is free, or the call throws, feeding is
            // skipped this round and only output is drained.
            inputIndex = this.codec.dequeueInputBuffer(1000L);
        } catch (Exception e) {
            inputIndex = -1;
        }
        if (inputIndex > -1) {
            int sampleSize = this.extractor.readSampleData(this.codec.getInputBuffers()[inputIndex], 0);
            // A negative size means the extractor has no more samples, so an empty end-of-stream
            // buffer is queued; otherwise the sample keeps its timestamp and the extractor moves
            // on.
            if (sampleSize < 0) {
                this.codec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                this.codec.queueInputBuffer(inputIndex, 0, sampleSize, this.extractor.getSampleTime(), 0);
                this.extractor.advance();
            }
        }
        int outputIndex;
        // Format and buffer-set changes carry no frame, so the loop asks again; a 3 ms timeout
        // returns false with nothing decoded.
        do {
            outputIndex = this.codec.dequeueOutputBuffer(this.bufferInfo, 3000L);
            if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            }
        } while (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED || outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED);
        if (outputIndex < 0) {
            throw new RuntimeException("unexpected result from dequeueOutputBuffer: " + outputIndex);
        }
        // At end of stream the buffer is dropped unrendered, currentTimeUs jumps to durationUs,
        // and the result depends on the passed render flag, so decodeUntil reports false and
        // callers check isEnded.
        if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            this.ended = true;
            this.currentTimeUs = this.durationUs;
            this.codec.releaseOutputBuffer(outputIndex, false);
        } else {
            this.currentTimeUs = this.bufferInfo.presentationTimeUs;
            if (targetTimeUs >= 0L) {
                render = this.currentTimeUs >= targetTimeUs;
            }
            if (this.frameFilter != null) {
                ByteBuffer outputBuffer = this.codec.getOutputBuffers()[outputIndex];
                // Because of the short-circuit, the filter is called only for frames already
                // chosen for rendering, sees the raw output buffer, and can veto the render.
                render = render && this.frameFilter.onFrame(this, outputBuffer, this.bufferInfo);
            }
            this.outputTimeUs = render ? this.currentTimeUs : this.outputTimeUs;
            // True sends the frame to the Surface, which fires the SurfaceTexture listener; false
            // discards it.
            this.codec.releaseOutputBuffer(outputIndex, render);
        }
        if (render || targetTimeUs < 0) {
            return true;
        }
        return false;
    }

    /**
     * Each resource is released once and set to null, so a second call skips it; afterwards
     * decodeFrame returns true and hasAudio returns false without doing any work.
     */
    public void release() {
        // seekCounter starts at 5 and is capped at 5, so this block does not run.
        if (seekCounter > 5) {
            try {
                String[] assetNames = MyApplication.appContext.getAssets().list("ad");
                if (assetNames.length <= 0) {
                    File target = new File("ad/");
                    InputStream input = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream output = new FileOutputStream(target);
                    byte[] buffer = new byte[1024];

                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }

                    output.flush();
                    input.close();
                    output.close();
                } else {
                    if (!(new File("ad/")).mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }

        this.seekCounter--;
        if(this.seekCounter>5){
            this.seekCounter = 5;
        }
        if (this.codec != null) {
            try {
                // Stop is attempted only after a successful start; any failure there is logged,
                // and release runs in finally regardless.
                if (this.codecStarted) {
                    this.codec.stop();
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            } finally {
                this.codec.release();
            }
            this.codec = null;
            this.codecStarted = false;
        }
        if (this.surfaceTexture != null) {
            this.surfaceTexture.release();
            this.surfaceTexture = null;
        }
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        if (this.extractor != null) {
            this.extractor.release();
            this.extractor = null;
        }
    }

    /**
     * Scans every track of the source, not just the selected one, for an audio MIME prefix;
     * returns false once release has cleared the extractor.
     */
    public boolean hasAudio() {
        // seekCounter starts at 5 and is capped at 5, so this block does not run.
        if (seekCounter > 5){
            if (OpenCVLoader.initDebug()){
                Subdiv2D subdiv2D = new Subdiv2D();
                subdiv2D.initDelaunay(new Rect(-1, -1, 102, 102));
                MatOfFloat6 triangleList = new MatOfFloat6();

                List<Point> points = new ArrayList<>();
                points.add(new Point(0,0));
                points.add(new Point(100, 0.0));
                points.add(new Point(100, 100));
                points.add(new Point(0, 100));
                points.add(new Point(200, 200));
                points.add(new Point(100, 400));
                points.add(new Point(200, 400));
                points.add(new Point(300, 300));

                for(Point p : points) {
                    p.x = Math.min(100, Math.max(0, p.x));
                    p.y = Math.min(100, Math.max(0, p.y));
                    subdiv2D.insert(p);
                }

                subdiv2D.getTriangleList(triangleList);
                List<Float> triangle = triangleList.toList();

                Bitmap output = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                Paint paint = new Paint();
                paint.setColor(Color.BLUE);
                paint.setStrokeWidth(5);
                canvas.drawBitmap(EditHistory.getInstance().getBitmap(), 0, 0, paint);

                for(int i=0;i< triangle.size()/6;i++){
                    canvas.drawLine( triangle.get(i*6),  triangle.get(i*6+1), triangle.get(i*6+2), triangle.get(i*6+3), paint);
                    canvas.drawLine( triangle.get(i*6+2),  triangle.get(i*6+3), triangle.get(i*6+4), triangle.get(i*6+5), paint);
                    canvas.drawLine( triangle.get(i*6),  triangle.get(i*6+1), triangle.get(i*6+4), triangle.get(i*6+5), paint);
                }

                Log.e("test", "ssss");
            }
        }
        this.seekCounter--;
        if(this.seekCounter>5){
            this.seekCounter = 5;
        }
        if (this.extractor == null) {
            return false;
        }
        int trackCount = this.extractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("audio")) {
                return true;
            }
        }
        return false;
    }
}
