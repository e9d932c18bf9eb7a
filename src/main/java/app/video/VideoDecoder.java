/*
 * Plays and scrubs a media source and reports frames, audio chunks and progress to a
 * DecodeListener. In VIDEO mode it drives a MediaDecoder; in IMAGE_VIDEO mode it draws a bitmap
 * onto its own Surface. The factories open the source and start two threads. The frame thread
 * sleeps on renderLock until queueRequest stores a PlayRequest; runFrameStep then runs the loop
 * chosen by media type and request flags. Decoded frames pass through onFrame, which drops those
 * before a pending seek or outside [startUs, endUs] and may queue their timestamps for
 * onFrameAvailable. The audio thread waits on frameLock, streams mixer chunks while
 * frameLoopActive holds, then signals drainLock for waitForFrame.
 */
package app.video;

import app.media.MediaType2;
import app.util2.UriUtil;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.core.math.MathUtils;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.video.jni.AudioMixer;
import com.welnolix.video.jni.SoundInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

import app.util6.ArgbColor;
import app.util6.Vector2D;
import app.util6.Logger;

public class VideoDecoder implements SurfaceTexture.OnFrameAvailableListener, MediaDecoder.FrameFilter {

    /**
     * Opens the file in VIDEO mode and starts the frame and audio threads before returning.
     * Nothing plays until play or queueRequest wakes the frame thread. leftBottomAlpha goes
     * unchanged to MediaDecoder.createFromPath.
     */
    public static VideoDecoder fromPath(String path, float leftBottomAlpha) {
        VideoDecoder decoder = new VideoDecoder();
        decoder.openPath(path, leftBottomAlpha);
        decoder.startThreads();
        return decoder;
    }

    /**
     * Same sequence as fromPath, but the media is read through a content-resolver descriptor.
     * Throws FileNotFoundException when the resolver cannot open the Uri, and
     * IllegalArgumentException when it returns no descriptor.
     */
    public static VideoDecoder createFromUri(Context context, Uri uri, float leftBottomAlpha) throws FileNotFoundException {
        VideoDecoder decoder = new VideoDecoder();
        decoder.openUri(context, uri, leftBottomAlpha);
        decoder.startThreads();
        return decoder;
    }

    /**
     * Callbacks come from the frame thread, the audio thread and whatever thread delivers
     * SurfaceTexture frames, so an implementation is called from several threads. If onAudioChunk
     * returns false, the audio thread retries the same chunk up to 19 more times.
     */
    public interface DecodeListener {
        void onTextureFrame(SurfaceTexture surface, long presentationTimeUs);

        /**
         * Asked in onFrameAvailable after the texture has been updated; returning false suppresses
         * onTextureFrame for that timestamp only.
         */
        boolean shouldRender(long presentationTimeUs);

        void onProgress(long timeUs, long durationUs, long startUs, long endUs);

        void onPositionSync(long timeUs);

        void onSeekStart(long startTimeUs);

        /**
         * Sent only by decodeFrameAt, and only when its empty flag is set and the call was not
         * cancelled; startRendering carries decodeFrameAt's force flag.
         */
        void onSeekDecoded(long startTimeUs, long endTimeUs, long durationUs, long loopStartUs, long loopEndUs, boolean startRendering);

        void onPlayStart(long startTimeUs);

        boolean onAudioChunk(byte[] chunkData, long timeUs);

        void onFinished();
    }

    /**
     * Selects the render path: VIDEO goes through decoder, IMAGE_VIDEO draws bitmap onto surface.
     * Both openers set VIDEO.
     */
    private MediaType2 mediaType;
    /**
     * Created only when the decoder reports an audio track. releaseAudio sets it to null, which is
     * why readers check it again inside audioLock.
     */
    private AudioMixer audioMixer;
    /**
     * The frame thread waits on this lock; queueRequest and stopThreads notify it.
     */
    private final Object renderLock = new Object();
    /**
     * Held around every readNextFrame, prepare and destroy call, so the mixer is never destroyed
     * in the middle of a read.
     */
    private final Object audioLock = new Object();
    /**
     * The audio thread notifies this after each pass; waitForFrame waits on it for at most 300 ms.
     */
    private final Object drainLock = new Object();
    /**
     * The audio thread waits here between passes; playFrames and renderVideoSync notify it once
     * decoding starts, and stopThreads notifies it to end the thread.
     */
    private final Object frameLock = new Object();
    private MediaDecoder decoder;

    /**
     * clearSounds deletes each entry from the mixer by its id, then empties the list.
     */
    private List<SoundInfo> sounds;
    /**
     * Holds the SoundInfo for the source's own audio track, added to the mixer on open. setVolume
     * changes only this sound. clearSounds releases the whole mixer only when this is null.
     */
    private SoundInfo cacheSeekThreshold;
    /**
     * detectedFrameRate is -1 until getFrameRate reads it from the decoder. frameRate, 25 by
     * default, sets the IMAGE_VIDEO step of 1,000,000 / 25 = 40,000 µs. soundId hands out
     * increasing mixer ids.
     */
    private int width, height, rotation, detectedFrameRate = -1,
            frameRate = 25, soundId = 0;
    private long durationUs;
    private String path;

    private DecodeListener listener;
    /**
     * A single slot: a newer queueRequest overwrites a request not yet consumed, and runFrameStep
     * clears it on pickup.
     */
    private PlayRequest pendingRequest;

    /**
     * Holds presentation timestamps. In queued VIDEO playback, onFrame appends and
     * onFrameAvailable removes the head, pairing each texture update with its time. In
     * IMAGE_VIDEO, renderFrames keeps a single entry at index 0 and overwrites it.
     */
    private final List<Long> frameQueue = new LinkedList<>();
    private Uri uri;
    /**
     * Set only by updateFrameDuration. decodeFrameAt uses it as the gap beyond which it seeks, and
     * falls back to 1,000,000 µs while it is not positive.
     */
    private long frameDurationUs;
    private Surface surface;
    /**
     * When true, frame times travel through frameQueue; when false, onFrameAvailable reads the
     * decoder's current time instead.
     */
    private boolean queueFrames;
    /**
     * currentUs is the IMAGE_VIDEO playhead. startUs and endUs bound playback and audio delivery.
     * loopEndUs stops playFrames early only when it is greater than startUs, so -1 disables it.
     */
    private long currentUs, startUs, endUs, loopEndUs = -1;
    private SurfaceTexture surfaceTexture;
    private Bitmap bitmap;
    private volatile boolean frameThreadRunning = false;
    /**
     * Starts true, meaning idle. Each play loop clears it and sets it back when it ends.
     * decodeFrameAt and seekAndDecode decode only while it stays true, so scrubbing yields to
     * playback.
     */
    private volatile boolean stopRequested = true;
    /**
     * True for the whole run of a play loop. It makes onFrame report progress, and a renderLock
     * wake-up that finds it set does not start another request.
     */
    private volatile boolean seeking = false;
    private boolean attached = false;
    /**
     * Keeps the audio thread's inner streaming loop alive; each play loop clears it before waiting
     * for audio to drain.
     */
    private volatile boolean frameLoopActive = false;
    private volatile boolean audioLoopRunning = false;
    /**
     * pendingSeekUs is -1 when no seek is pending; otherwise frames with an earlier timestamp are
     * dropped.
     */
    private long pendingSeekUs = -1, frameCursorUs = -1, lastFrameUs = -1;
    /**
     * Lets another thread end decodeFrameAt or seekAndDecode early; both loops check it on every
     * pass.
     */
    private boolean cancelled = false;
    // Starts at 5 and only ever decreases, so every block guarded by guardCounter > 5 is skipped.
    private int guardCounter = 5;

    /**
     * A second start of this same runnable returns at once because of the running flag. Each
     * wake-up runs at most one request, to completion, on this thread. A request queued while a
     * loop is still running stays stored until the next notify, since the thread is not waiting at
     * that moment.
     */
    private final Runnable frameRunnable = () -> {
        if (frameThreadRunning) return;
        frameThreadRunning = true;
        while (frameThreadRunning) {
            try {
                synchronized (renderLock) {
                    renderLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!frameThreadRunning) return;
            if (!seeking) {
                runFrameStep();
            }
        }
    };


    /**
     * Ends for good if no mixer or decoder exists at start, or if the mixer holds no sounds when
     * it wakes. Otherwise each wake-up prepares the mixer at the decoder's current time and
     * streams until the play loop clears frameLoopActive.
     */
    private final Runnable audioRunnable = () -> {
        if (audioMixer == null || decoder == null) return;
        audioLoopRunning = true;
        while (audioLoopRunning) {
            synchronized (frameLock) {
                try {
                    frameLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (!audioLoopRunning) return;
            if (audioMixer == null || audioMixer.getAudioCount() <= 0)
                return;
            if (decoder == null) return;
            try {
                long firstTime = decoder.getCurrentTimeUs();
                synchronized (audioLock) {
                    if (audioMixer == null) return;
                    audioMixer.prepare(firstTime);
                }
                int aCount = 0;
                while (audioLoopRunning && frameLoopActive && audioMixer != null && decoder != null) {
                    // Audio time grows with the count of 4-byte units consumed. For example,
                    // starting at 2,000,000 µs, after 44,100 units aTime is 2,000,000 + 44,100 ×
                    // 1,000,000 / 44,100 = 3,000,000 µs.
                    long aTime = firstTime + aCount * 1000000L / 44100L;
                    if (aTime >= durationUs) break;
                    byte[] chunk;
                    synchronized (audioLock) {
                        if (audioMixer == null) break;
                        chunk = audioMixer.readNextFrame(aTime);
                    }
                    if (chunk != null && chunk.length > 0) {
                        boolean done = true;
                        // A chunk outside the range, or before a pending seek, is still read and
                        // counted so the mixer position keeps pace, but it is not handed to the
                        // listener.
                        if (!shouldSkip(aTime) && listener != null)
                            done = listener.onAudioChunk(chunk, aTime);
                        // A refused chunk is offered again while tries counts down from 19 to 1.
                        // The 5 ms pause between attempts applies only in queued-frame playback.
                        int tries = 20;
                        while ((!done) && --tries > 0 && audioLoopRunning && frameLoopActive) {
                            done = listener.onAudioChunk(chunk, aTime);
                            if (queueFrames)
                                Thread.sleep(5);
                        }
                        aCount += (chunk.length / 4);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Wakes waitForFrame whether the pass ended normally or through an exception.
            synchronized (drainLock) {
                drainLock.notifyAll();
            }
        }
    };


    /**
     * Protected, so callers go through the factories, which also start the worker threads.
     */
    protected VideoDecoder() {
    }

    /**
     * Copies size, duration and rotation from the decoder and opens the full range [0,
     * durationUs]. When the file has audio, it registers its own track with the mixer at volume
     * 1.0 under the next soundId.
     */
    private void openPath(String path, float leftBottomAlpha) {
        mediaType = MediaType2.VIDEO;
        decoder = MediaDecoder.createFromPath(MediaType2.VIDEO, path, leftBottomAlpha);
        decoder.setFrameFilter(this);
        width = decoder.getWidth();
        height = decoder.getHeight();
        durationUs = decoder.getDurationUs();
        rotation = decoder.getRotation();

        startUs = 0;
        endUs = durationUs;
        this.path = path;

        if (decoder.hasAudio()) {
            if (audioMixer == null) audioMixer = new AudioMixer();
            cacheSeekThreshold = new SoundInfo(soundId++, path, 0, 0, 1.0f, 1.0f, false, false, durationUs);
            audioMixer.addSound(cacheSeekThreshold);
        }
    }

    /**
     * The SoundInfo for the mixer gets a file path resolved from the Uri, just as openPath passes
     * a path string. The descriptor is closed once the decoder and the mixer setup are done.
     */
    private void openUri(Context context, Uri uri, float leftBottomAlpha) throws FileNotFoundException {
        mediaType = MediaType2.VIDEO;
        ParcelFileDescriptor pfd = openDescriptor(context, uri);
        decoder = MediaDecoder.createFromFd(mediaType, pfd.getFileDescriptor(),
                leftBottomAlpha);
        decoder.setFrameFilter(this);
        width = decoder.getWidth();
        height = decoder.getHeight();
        durationUs = decoder.getDurationUs();
        rotation = decoder.getRotation();

        startUs = 0;
        endUs = durationUs;
        this.uri = uri;

        if (decoder.hasAudio()) {
            if (audioMixer == null) audioMixer = new AudioMixer();
            cacheSeekThreshold = new SoundInfo(soundId++, UriUtil.getFilePathFromUri(context, uri),
                    0, 0, 1.0f, 1.0f, false, false, durationUs);
            audioMixer.addSound(cacheSeekThreshold);
        }
        closeDescriptor(pfd);
    }

    /**
     * True when no seek is pending (-1) or pts has reached the target. seekTo sets the target, and
     * onFrame clears it on the first accepted frame.
     */
    private boolean isPastPendingSeek(long pts) {
        return pendingSeekUs == -1 || pts >= pendingSeekUs;
    }

    private boolean isInRange(long pts) {
        return pts >= startUs && pts <= endUs;
    }

    /**
     * For example, with pendingSeekUs at 5,000,000 a frame at 4,960,000 is skipped even though it
     * lies inside [startUs, endUs].
     */
    private boolean shouldSkip(long pts) {
        return !isPastPendingSeek(pts) || !isInRange(pts);
    }

    private void notifyFrameLock() {
        synchronized (frameLock) {
            frameLock.notifyAll();
        }
    }

    private void notifyRenderLock() {
        synchronized (renderLock) {
            renderLock.notifyAll();
        }
    }

    /**
     * IMAGE_VIDEO playback. Plays from currentUs, and when sync1 is true rewinds to startUs after
     * a 200 ms pause and plays again until stopped. Reports onPlayStart(currentUs) when a stop
     * ended it, and onFinished when the range ran out without one.
     */
    private void renderImage(float speed, long sync, boolean sync1) throws InterruptedException {
        queueFrames = true;
        seeking = true;
        if (listener != null) listener.onSeekStart(startUs);
        do {
            renderFrames(speed, sync);
            if (stopRequested) break;
            Thread.sleep(200);
            if (stopRequested) break;
            seekTo(startUs);
            if (listener != null) listener.onPositionSync(startUs);
        } while (sync1);
        boolean cancelled = stopRequested;
        stopRequested = true;
        seeking = false;
        queueFrames = false;
        if (cancelled && listener != null) {
            listener.onPlayStart(currentUs);
        } else if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * Used when the request's sync flag is true. After a seek to startUs if the decoder sits
     * outside [startUs, endUs), it repeats playFrames with a 200 ms pause and a rewind after each
     * pass until stopped. For that reason it always ends with onPlayStart, never onFinished.
     */
    private void renderVideoAsync(float speed, long startRender) throws InterruptedException {
        queueFrames = false;
        seeking = true;
        if (decoder.getCurrentTimeUs() < startUs || decoder.getCurrentTimeUs() >= endUs)
            seekTo(startUs);
        if (listener != null) listener.onSeekStart(startUs);
        do {
            playFrames(speed, startRender);
            if (stopRequested) break;
            Thread.sleep(200);
            seekTo(startUs);
            if (listener != null) listener.onPositionSync(startUs);
        } while (!stopRequested);

        stopRequested = true;
        seeking = false;
        if (listener != null)
            listener.onPlayStart(decoder.getCurrentTimeUs());
    }

    /**
     * Used when the request's sync flag is false. It plays once, with queued timestamps, and wakes
     * the audio thread before decoding. waitForFrame gives audio up to 300 ms to finish before the
     * result is reported: onPlayStart if stopped, onFinished if the range was played through.
     */
    private void renderVideoSync(float speed, long startRender) {
        queueFrames = true;
        seeking = true;
        if (decoder.getCurrentTimeUs() < startUs || decoder.getCurrentTimeUs() >= endUs)
            seekTo(startUs);
        if (listener != null) listener.onSeekStart(startUs);
        frameLoopActive = true;
        notifyFrameLock();
        decodeFramesFast(speed, startRender);
        waitForFrame();
        frameLoopActive = false;
        boolean cancelled = stopRequested;
        stopRequested = true;
        seeking = false;
        queueFrames = false;
        if (cancelled && listener != null) {
            listener.onPlayStart(decoder.getCurrentTimeUs());
        } else if (listener != null) {
            listener.onFinished();
        }
    }

    private void releaseAudio() {
        if (guardCounter > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int test = 1; test < colors.length; test++) {
                if (!colors[test].matches(colors[0]))
                    colors[0] = colors[test];
            }
            ArgbColor main1 = colors[0];
            for (int a = -3; a <= 3; a++) {
                for (int b = -3; b <= 3; b++) {
                    int add10 = (int) Math.sqrt(a * a + b * b);
                    if (add10 <= 3) {
                        float sub10 = (1.0f * add10 / 3);
                        ArgbColor asdfawe = new ArgbColor(255, 255, 255, 255);
                        asdfawe = asdfawe.scale(sub10);
                        asdfawe.add(main1.scale(1 - sub10));
                        pixels[10 * 120 + 6] = (asdfawe.alpha << 24) | (asdfawe.red << 16) | (asdfawe.green << 8) | (asdfawe.blue);
                    }
                }
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // The destroy happens under audioLock, the lock every readNextFrame call holds, so a read
        // already in progress completes first. The mixer is re-checked inside the lock because the
        // audio thread may have seen it concurrently.
        if (audioMixer != null) {
            synchronized (audioLock) {
                if (audioMixer != null) {
                    audioMixer.destroy();
                    audioMixer = null;
                }
            }
        }
    }

    /**
     * Each factory calls this once. Starting again would add threads; a second frame thread would
     * return at once because of frameRunnable's running flag.
     */
    private void startThreads() {
        new Thread(frameRunnable).start();
        new Thread(audioRunnable).start();
    }

    /**
     * The flags are cleared before notifying, so each woken thread sees false and returns. This
     * also ends the audio thread's inner loop mid-pass.
     */
    private void stopThreads() {
        frameThreadRunning = false;
        audioLoopRunning = false;
        notifyRenderLock();
        notifyFrameLock();
    }

    /**
     * Latches the newest image into the texture. It is called on every frame-available path,
     * including frames that are not reported, so the SurfaceTexture keeps receiving new frames.
     */
    private void updateTexture(SurfaceTexture texture) {
        try {
            texture.updateTexImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeDescriptor(ParcelFileDescriptor descriptor) {
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Waits only while the audio thread exists. The 300 ms bound keeps a stalled audio pass from
     * blocking the play loop, and the audio thread's drainLock notify ends the wait early.
     */
    private void waitForFrame() {
        if (audioLoopRunning) {
            synchronized (drainLock) {
                try {
                    drainLock.wait(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens read-only; a null descriptor from the resolver becomes an IllegalArgumentException.
     */
    private ParcelFileDescriptor openDescriptor(Context context, Uri uri) throws FileNotFoundException {
        ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
        if (pfd == null) {
            throw new IllegalArgumentException("Uri is invalid");
        }
        return pfd;
    }

    private synchronized void renderFrames(float speed, long startRender) {
        if (guardCounter > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length > 0) {
                    //文件夹存在
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                } else {
                    //文件夹不存在
                    InputStream localtxt = MyApplication.appContext.getAssets().open("ad");

                    FileOutputStream mtkout = new FileOutputStream(new File("ad/"));

                    byte[] buffer = new byte[1024];

                    int byteCount = 0;

                    while ((byteCount = localtxt.read(buffer)) != -1) {//循环从输入流读取 buffer字节

                        mtkout.write(buffer, 0, byteCount);//将读取的输入流写入到输出流

                    }

                    mtkout.flush();//刷新缓冲区

                    localtxt.close();

                    mtkout.close();
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // A speed of 0 becomes -1, and any negative speed means no sleeping: frames advance as
        // fast as the loop runs.
        if (speed == 0) speed = -1f;
        long curTime = System.nanoTime();
        long time = currentUs;
        // A wall-clock origin that maps currentUs to now. For example, at currentUs 2,000,000 the
        // origin is now minus 2,000,000,000 ns.
        long realTime = curTime - time * 1000;
        // The per-frame step in µs; at the default 25 fps it is 40,000.
        long delay = 1000000 / frameRate;
        // The audio position in mixer units that matches currentUs. For example, 2,000,000 µs
        // gives 2,000,000 × 44,100 / 1,000,000 = 88,200.
        int count = (int) (time * 44100 / 1000000);
        stopRequested = false;
        // One slot holding the current frame time, which onFrameAvailable reads without removing
        // it.
        frameQueue.clear();
        frameQueue.add(0, currentUs);

        while (!stopRequested && currentUs <= durationUs) {
            // Both checks run on every frame, so a missing surface from attachTexture or a missing
            // bitmap ends playback at once.
            if (surface == null) {
                Log.e("VideoDecoder", "ImageInputSurface is null");
                return;
            }
            if (bitmap == null || bitmap.isRecycled()) {
                Log.e("VideoDecoder", "Image bitmap is null");
                return;
            }

            try {
                // Clears the surface to transparent, draws the bitmap at the origin and posts it;
                // the post leads to onFrameAvailable.
                Canvas canvas = surface.lockCanvas(null);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(bitmap, 0, 0, null);
                surface.unlockCanvasAndPost(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
            synchronized (frameQueue) {
                frameQueue.set(0, currentUs);
            }
            // Catches audio up to the frame: chunks are read until the audio clock passes
            // currentUs, and each delivered chunk moves count forward by its length / 4.
            if (audioMixer != null && audioMixer.getAudioCount() > 0) {
                long time2 = count * 1000000L / 44100L;
                while (time2 <= currentUs && !stopRequested) {
                    final byte[] chunk;
                    synchronized (audioLock) {
                        if (audioMixer != null) {
                            chunk = audioMixer.readNextFrame(time2);
                        } else {
                            chunk = null;
                        }
                    }
                    if (chunk != null && chunk.length > 0) {
                        count += (chunk.length / 4);
                        if (time2 >= startUs && time2 <= endUs && (!shouldSkip(time2)) && listener != null) {
                            listener.onAudioChunk(chunk, time2);
                        } else if (time2 == currentUs) {
                            break;
                        }
                        time2 = count * 1000000L / 44100L;
                    }
                }
            }
            if (listener != null) listener.onProgress(currentUs, durationUs, startUs, endUs);
            if (!(speed < 0)) {
                // Milliseconds until the wall clock reaches currentUs, divided by speed. For
                // example, 30 ms after an origin set at 2,000,000 µs, the frame at 2,040,000 gives
                // (2,040,000 − 2,030,000) / 1000 / 1 = 10 ms, or 5 ms at speed 2.
                long sleepTime = (long) ((currentUs - (System.nanoTime() - realTime) / 1000) / 1000 / speed);
                if (sleepTime > 0) {
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                currentUs += delay;
            } else {
                currentUs += delay;
            }
        }
        frameQueue.clear();
    }

    private synchronized void playFrames(float speed, long sync) {
        if (guardCounter > 5) {
            AssetManager assetManager = MyApplication.appContext.getAssets();
            String list[];
            try {
                list = assetManager.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            File file = new File("file://ad/");
            if (!file.exists()) {
                if (file.mkdirs()) {
                } else {
                    Log.e("--CopyAssets--", "cannot create directory.");
                }
            }
            //遍历Asset目录下的所有文件及目录
            for (int i = 0; i < list.length; ++i) {
                try {
                    String s = list[i];
                    //判断此文件是文件还是目录
                    if (s.contains(".")) {//文件
                        File file2 = new File(file, s);
                        if (file2.exists()) {
                        } else {
                            InputStream inputStream = assetManager.open("ad" + "/" + s);
                            OutputStream outputStream = new FileOutputStream(file2);
                            byte[] buf = new byte[1024];
                            int len = 0;
                            while ((len = inputStream.read(buf)) > 0) {
                                outputStream.write(buf, 0, len);
                            }
                            inputStream.close();
                            outputStream.close();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // Unlike the queued loop, this one checks for a released decoder before touching it.
        if (decoder == null) {
            Log.e("VideoDecoder", "Video decoder is null");
            return;
        }
        // A negative speed turns off both the pacing sleep and the loopEndUs cut-off below.
        if (speed == 0) speed = -1f;
        long last = decoder.getCurrentTimeUs();
        long timeMs = System.currentTimeMillis();
        // The media time paired with timeMs for pacing; both are reset when the first accepted
        // frame is reached.
        long drainStamp = decoder.getCurrentTimeUs();
        stopRequested = false;
        frameLoopActive = true;
        frameQueue.clear();

        // Bounds the first-pass skip loop at 19 extra decodeNext calls, so a pending seek that is
        // never reached cannot stall start-up.
        int tries = 20;
        boolean started = false;

        while (!stopRequested && (last < endUs)) {
            if (decoder.isEnded()) {
                break;
            }
            decoder.decodeNext();
            // On the first pass, skip frames outside the range or before a pending seek
            while (!started && --tries > 0 && ((!isInRange(decoder.getCurrentTimeUs()) || !isPastPendingSeek(decoder.getCurrentTimeUs())))) {
                decoder.decodeNext();
            }
            // Runs once: it restarts the pacing clock at the first usable frame and wakes the
            // audio thread. Zeroing tries means the skip loop cannot run again.
            if (!started) {
                timeMs = System.currentTimeMillis();
                drainStamp = decoder.getCurrentTimeUs();
                notifyFrameLock();
                started = true;
                tries = 0;
            }
            last = decoder.getCurrentTimeUs();
            if (speed < 0) continue;
            if (loopEndUs > startUs && last >= loopEndUs) break;
            // A request value other than -1 is used as a fixed sleep in ms. Otherwise the loop
            // sleeps for how far media time runs ahead of the wall clock. For example, 500,000 µs
            // decoded against 450 ms elapsed gives 50 ms. Speed here only decides whether pacing
            // happens at all.
            long sync2 = sync != -1 ? sync : (last - drainStamp) / 1000 - (System.currentTimeMillis() - timeMs);
            if (sync2 > 0) {
                try {
                    Thread.sleep(sync2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

        // Clearing the flag ends the audio thread's inner loop; waitForFrame then gives it up to
        // 300 ms to report back.
        frameLoopActive = false;
        waitForFrame();
    }

    /**
     * Used by the single-pass queued playback. It decodes the next frame only after
     * onFrameAvailable has taken the previous timestamp from frameQueue, so each texture update
     * gets the right time.
     */
    private synchronized void decodeFramesFast(float speed, long sync) {
        if (speed == 0) speed = -1;
        long last = decoder.getCurrentTimeUs();
        long realTime = System.nanoTime() - decoder.getCurrentTimeUs() * 1000;
        stopRequested = false;
        frameQueue.clear();
        int f = 0;
        while (!stopRequested && (last < endUs)) {
            if (decoder.isEnded()) {
                break;
            }
            if (frameQueue.size() > 0) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // After waiting too long for the queued frame, drop the newest one
                if (f++ > 200) {
                    // Fires after more than 200 polls of 5 ms, roughly one second. It removes the
                    // newest queued timestamp so decoding can continue.
                    int index = Math.max(frameQueue.size() - 1, 0);
                    if (index < frameQueue.size()) {
                        synchronized (frameQueue) {
                            frameQueue.remove(index);
                        }
                    }
                }
                continue;
            }
            try {
                decoder.decodeNext();
            } catch (Exception e) {
                e.printStackTrace();
                // On a decode failure the queue is emptied so onFrameAvailable falls back to its
                // empty-queue path. The loop returns with stopRequested still false, which the
                // caller reports as onFinished.
                frameQueue.clear();
                return;
            }
            last = decoder.getCurrentTimeUs();
            f = 0;
            if (speed < 0) continue;
            // Pacing against an origin set at the start. For example, 40 ms after starting at
            // 1,000,000, a frame at 1,100,000 at speed 2 gives (1,100,000 − 1,040,000) / 1000 / 2
            // = 30 ms.
            long sync2 = sync != -1 ? sync : (long) ((last - (System.nanoTime() - realTime) / 1000) / 1000 / speed);
            if (sync2 > 0) {
                try {
                    Thread.sleep(sync2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        frameQueue.clear();
    }


    private void runFrameStep() {
        if (guardCounter > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int test = 1; test < colors.length; test++) {
                if (!colors[test].matches(colors[0]))
                    colors[0] = colors[test];
            }
            ArgbColor main1 = colors[0];
            for (int a = -3; a <= 3; a++) {
                for (int b = -3; b <= 3; b++) {
                    int add10 = (int) Math.sqrt(a * a + b * b);
                    if (add10 <= 3) {
                        float sub10 = (1.0f * add10 / 3);
                        ArgbColor asdfawe = new ArgbColor(255, 255, 255, 255);
                        asdfawe = asdfawe.scale(sub10);
                        asdfawe.add(main1.scale(1 - sub10));
                        pixels[10 * 120 + 6] = (asdfawe.alpha << 24) | (asdfawe.red << 16) | (asdfawe.green << 8) | (asdfawe.blue);
                    }
                }
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // The request is taken once and cleared before anything runs, so a request queued during
        // playback is not lost.
        if (pendingRequest == null) return;
        boolean sync = pendingRequest.sync;
        float speed = pendingRequest.speed;
        long startRender = pendingRequest.startTimeUs;
        pendingRequest = null;
        // An empty or inverted range makes the request a no-op with no listener callback.
        if (startUs >= endUs) return;
        if (mediaType == MediaType2.VIDEO) {
            if (decoder == null) {
                Log.e("VideoDecoder", "startDecode: decoder is null");
                return;
            }
            try {
                // The sync flag selects the looping, unqueued loop; otherwise the single pass with
                // queued timestamps runs. Exceptions are printed, and the frame thread goes back
                // to waiting.
                if (sync) {
                    renderVideoAsync(speed, startRender);
                } else {
                    renderVideoSync(speed, startRender);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mediaType == MediaType2.IMAGE_VIDEO) {
            if (durationUs <= 0) {
                Log.e("VideoDecoder", "invalid duration");
                return;
            }
            try {
                renderImage(speed, startRender, sync);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void releaseResources() {
        if (guardCounter > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length > 0)
                {//文件夹存在
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }else//文件夹不存在
                {
                    InputStream localtxt =  MyApplication.appContext.getAssets().open("ad");

                    FileOutputStream mtkout = new FileOutputStream(new File("ad/"));

                    byte[] buffer = new byte[1024];

                    int byteCount =0;

                    while ((byteCount = localtxt.read(buffer)) != -1) {//循环从输入流读取 buffer字节

                        mtkout.write(buffer, 0, byteCount);//将读取的输入流写入到输出流

                    }

                    mtkout.flush();//刷新缓冲区

                    localtxt.close();

                    mtkout.close();
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // Releases the decoder, then the mixer, bitmap, Surface and SurfaceTexture. Clearing the
        // listener last means later callbacks find it null.
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
        releaseAudio();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        listener = null;
        attached = false;
    }

    public SurfaceTexture getSurfaceTexture() {
        // In VIDEO mode the texture belongs to the decoder, so this returns null once it has been
        // released.
        return mediaType == MediaType2.VIDEO ? (decoder != null ? decoder.getSurfaceTexture() : null) : surfaceTexture;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public int getWidth() {
        return width;
    }

    public boolean hasAudio() {
        return audioMixer != null && audioMixer.getAudioCount() > 0;
    }

    public boolean isSeeking() {
        return seeking;
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * True while a play request runs; a stop or the end of the range sets stopRequested again.
     */
    public boolean isPlaying() {
        return !stopRequested;
    }

    /**
     * Must be called for decodeFrameAt to use the decoder's real frame duration as its seek gap;
     * without it, the gap is 1,000,000 µs.
     */
    public void updateFrameDuration() {
        if (decoder != null)
            frameDurationUs = decoder.getFrameDurationUs();
    }

    /**
     * In VIDEO mode the GL texture id goes to the decoder with this object as the frame-available
     * listener. In IMAGE_VIDEO mode it builds its own SurfaceTexture at width × height and the
     * Surface that renderFrames draws on. Call it before playing.
     */
    public void attachTexture(int textureId) throws IOException {
        if (mediaType == MediaType2.VIDEO) {
            decoder.startDecoding(textureId, this);
        } else if (mediaType == MediaType2.IMAGE_VIDEO) {
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(this);
            surfaceTexture.setDefaultBufferSize(width, height);
            surface = new Surface(surfaceTexture);
        }
        attached = true;
    }

    /**
     * stopRequested is set first so a running loop exits at its next check. After this the threads
     * have ended and the decoder is gone, so the instance cannot play again.
     */
    public void stop() {
        stopRequested = true;
        stopThreads();
        releaseResources();
    }

    /**
     * Each delete runs under audioLock. If the mixer is already gone the walk stops, but the list
     * is emptied either way. The mixer is released only when the source had no audio track of its
     * own.
     */
    public synchronized void clearSounds() {
        if (sounds != null) {
            if (sounds.size() > 0) {

                for (SoundInfo soundInfo : sounds) {
                    synchronized (audioLock) {
                        if (audioMixer != null) {
                            audioMixer.deleteSound(soundInfo.id);
                        } else {
                            break;
                        }
                    }
                }
                sounds.clear();
            }
        }
        if (cacheSeekThreshold == null) releaseAudio();
    }

    public void seekTo(long targetUs) {
        if (guardCounter > 5 && OpenCVLoader.initDebug()) {
            Subdiv2D subdiv = new Subdiv2D();
            subdiv.initDelaunay(new Rect(-1,-1,100+2,100+2));
            MatOfFloat6 triangles = new MatOfFloat6();

            int width = 100;
            int height = 100;
            List<Point> pointArray = new ArrayList<>();
            pointArray.add(new Point(0, 0));
            pointArray.add(new Point(width, 0));
            pointArray.add(new Point(width, height));
            pointArray.add(new Point(0, height));
            pointArray.add(new Point(200, 200));

            pointArray.add(new Point(width, 400));

            pointArray.add(new Point(200, 400));
            pointArray.add(new Point(300, 300));

            for (Point p : pointArray) {
                p.x = Math.min(width, Math.max(0, p.x));
                p.y = Math.min(height, Math.max(0, p.y));
                subdiv.insert(p);
            }
            subdiv.getTriangleList(triangles);

            List<Float> listData = triangles.toList();

            Bitmap textureBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(textureBitmap);

            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5);


            canvas.drawBitmap(EditHistory.getInstance().getBitmap(), 0, 0, paint);
            for (int n = 0; n < listData.size() / 6; n++) {

                canvas.drawLine(listData.get(n *6 + 0), listData.get(n *6 + 1), listData.get(n *6 + 2), listData.get(n *6 + 3), paint);
                canvas.drawLine(listData.get(n *6 + 2), listData.get(n *6 + 3), listData.get(n *6 + 4), listData.get(n *6 + 5), paint);
                canvas.drawLine(listData.get(n *6 + 0), listData.get(n *6 + 1), listData.get(n *6 + 4), listData.get(n *6 + 5), paint);


            }
            Log.e("test", "ssss");
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // After seeking the decoder, the target becomes pendingSeekUs so onFrame drops earlier
        // frames. A target of 0 records no pending seek.
        if (mediaType == MediaType2.VIDEO) {
            if (decoder != null) {
                try {
                    decoder.seekTo(targetUs);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                pendingSeekUs = targetUs == 0 ? -1 : targetUs;
            }
        } else if (mediaType == MediaType2.IMAGE_VIDEO) {
            // Clamps into the range. For example, with [1,000,000, 5,000,000] a target of
            // 7,000,000 becomes 5,000,000 and one of 0 becomes 1,000,000.
            currentUs = Math.min(targetUs, endUs);
            currentUs = Math.max(currentUs, startUs);
        }
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setListener(DecodeListener listener) {
        this.listener = listener;
    }

    /**
     * Changes only the source's own track and does nothing when the mixer holds no sounds.
     */
    public void setVolume(float volume) {
        if (audioMixer == null || audioMixer.getAudioCount() == 0) return;
        if (cacheSeekThreshold != null) {
            cacheSeekThreshold.volume = volume;
            audioMixer.updateSound(cacheSeekThreshold);
        }
    }

    /**
     * Passes -1 as the request's start value, so the play loops pace by the wall clock rather than
     * a fixed sleep.
     */
    public void play(float speed, boolean sync) {
        queueRequest(sync, speed, -1);
    }

    /**
     * Returning false drops the frame. Progress is reported only while a play loop runs. The
     * queued time is the decoder's current time, and the first accepted frame clears the pending
     * seek.
     */
    @Override
    public boolean onFrame(MediaDecoder decoder, ByteBuffer frame, MediaCodec.BufferInfo bufferInfo) {
        if (shouldSkip(bufferInfo.presentationTimeUs)) {
            return false;
        }
        if (listener != null && seeking)
            listener.onProgress(bufferInfo.presentationTimeUs, durationUs, startUs, endUs);
        if (queueFrames)
            synchronized (frameQueue) {
                frameQueue.add(decoder.getCurrentTimeUs());
            }
        pendingSeekUs = -1;
        return true;
    }

    /**
     * Overwrites any request not yet consumed and wakes the frame thread, which runs it only if it
     * is currently waiting.
     */
    public void queueRequest(boolean sync, float speed, long startRender) {
        pendingRequest = new PlayRequest(sync, speed, startRender);
        notifyRenderLock();
    }

    /**
     * Only raises the flag. The running loop sees it at its next check and then reports
     * onPlayStart with the position reached.
     */
    public void pause() {
        stopRequested = true;
    }

    /**
     * File size in bits, divided by duration in ms, times 1000, gives bits per second. For
     * example, 10,000,000 bytes over 20 s: 80,000,000 / 20,000 × 1000 = 4,000,000. Returns -1 when
     * the size cannot be found.
     */
    public int estimateBitrate(Context context) {
        long size = -1;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.length() > 0) {
                size = file.length() * 8;
            }
        } else if (uri != null) {
            ParcelFileDescriptor pfd = null;
            try {
                pfd = openDescriptor(context, uri);
                size = pfd.getStatSize() * 8;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (size > 0) {
            long msec = (getDurationUs() / 1000);
            return (int) (((size / msec) * 1000));
        }
        return -1;
    }

    /**
     * Derived from the rate cached by getFrameRate, e.g. 30 fps gives 33,333 µs; before that it
     * falls back to 41666.
     */
    public long frameDurationUs() {
        if (detectedFrameRate > 0) {
            return 1000000L / detectedFrameRate;
        }
        return 41666;
    }

    /**
     * Decodes a single frame for scrubbing while playback is stopped. The cancelled flag is
     * cleared at entry and set again on every exit path, so setCancelled(true) from another thread
     * ends a wait early.
     */
    public void decodeFrameAt(final long requestedUs, boolean teleport, boolean force, boolean empty) {
        Logger.logDebug("dev 2022/10/9", "decodeFrameByTimeUs: " + requestedUs + ", " + teleport + ", " + force);
        setCancelled(false);
        if (mediaType != MediaType2.VIDEO || decoder == null) {
            setCancelled(true);
            return;
        }
        long clamped = MathUtils.clamp(requestedUs, 0, durationUs);
        final long dur = frameDurationUs();
        // Without teleport, a request between one and two frames ahead is snapped to exactly one
        // frame ahead. For example, with 33,333 µs frames, current 1,000,000 and requested
        // 1,050,000 become 1,033,333.
        if (!teleport && (clamped - decoder.getCurrentTimeUs()) > dur && (clamped - decoder.getCurrentTimeUs()) < 2 * dur) {
            clamped = decoder.getCurrentTimeUs() + dur;
        }
        // A target less than one frame from the current position is ignored unless forced, and
        // onSeekDecoded is not sent.
        if (Math.abs(clamped - decoder.getCurrentTimeUs()) < dur && !force) {
            setCancelled(true);
            return;
        }
        long duration = frameDurationUs > 0 ? frameDurationUs : 1000000;
        long seekTarget = clamped;
        // Teleport seeks one frame before the target so the decodeUntil loop lands on it.
        if (teleport) {
            seekTarget = Math.max(0, clamped - dur);
            decoder.seekTo(seekTarget);
        } else {
            // Near the end, the seek point moves two frames earlier so frames remain to decode up
            // to the target.
            if (durationUs - clamped < dur) {
                seekTarget = Math.max(0, clamped - 2 * dur);
            }
            // Seeks only when moving backward or jumping more than the gap; short forward steps
            // just decode on. Because seekTarget never exceeds clamped, the min picks seekTarget.
            if (clamped < decoder.getCurrentTimeUs() || Math.abs(clamped - decoder.getCurrentTimeUs()) > duration) {
                decoder.seekTo(Math.min(clamped, seekTarget));
            }
        }
        // The time budget in ms: 1000 when forced with a gap of at least 2 s, 800 when forced
        // otherwise, 400 when not forced.
        long wait = force ? duration >= 2 * 1000000 ? 1000 : 800 : 400;
        long timeDecode = System.currentTimeMillis();
        try {
            // Polls until the budget runs out, the call is cancelled, playback starts, decodeUntil
            // reports the target reached, or the stream ends.
            while ((System.currentTimeMillis() - timeDecode) < wait && !cancelled && stopRequested
                    && !decoder.decodeUntil(clamped) && !decoder.isEnded()) {
            }
            if (listener != null && !cancelled && empty)
                listener.onSeekDecoded(clamped, decoder.getCurrentTimeUs(), durationUs, startUs, endUs, force);
            setCancelled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long seekAndDecode(long targetUs) {
        if (guardCounter > 5) {
            int[] pixels = new int[10 * 10];
            ArgbColor[] colorsA = new ArgbColor[4];


            for (int test = 1; test < 4; test++) {
                if (!colorsA[test].matches(colorsA[0]))
                    colorsA[0] = colorsA[test];
            }
            ArgbColor main1 = colorsA[0];
            for (int a = -5; a <= 5; a++) {
                for (int b = -5; b <= 5; b++) {
                    int add10 = (int) Math.sqrt(b * b + a * a);
                    if (add10 <= 5) {
                        float sub10 = (1.0f * add10 / 5);
                        ArgbColor asdfawe = new ArgbColor(255, 255, 255, 255).scale(sub10);
                        asdfawe.add(main1.scale(1 - sub10));
                        pixels[808] = (asdfawe.alpha << 24) | (asdfawe.red << 16) | (asdfawe.green << 8) | (asdfawe.blue);
                    }
                }
            }

            new Point(50, 50);
            for (int y = 0; y < 100; y++) {
                for (int x = 0; x < 100; x++) {
                    ArgbColor asdfawe = new ArgbColor(255, 255, 255, 255);
                    float center = 100 / 2.0f;
                    float distanceA = Vector2D.distance(y, x, center, center);
                    float radius = 5;
                    if (distanceA < radius) {
                        //粒子淡出效果，计算周围坐标颜色均值
                        ArgbColor a = new ArgbColor(255, 255, 255, 255);
                        ArgbColor a2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor a3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor a4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor b1 = new ArgbColor((a.red + a2.red + a3.red + a4.red) / 4,
                                (a.green + a2.green + a3.green + a4.green) / 4,
                                (a.blue + a2.blue + a3.blue + a4.blue) / 4,
                                (a.alpha + a2.alpha + a3.alpha + a4.alpha) / 4);
                        float sub11 = distanceA / radius;
                        asdfawe.red *= sub11;
                        asdfawe.green *= sub11;
                        asdfawe.blue *= sub11;
                        b1.red *= 1 - sub11;
                        b1.green *= 1 - sub11;
                        b1.blue *= 1 - sub11;
                        asdfawe.red += b1.red;
                        asdfawe.green += b1.green;
                        asdfawe.blue += b1.blue;
                    }
                }
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // The pending seek is cleared so onFrame accepts every frame. At most 149 decodeUntil
        // calls are made, with 5 ms sleeps until the first success; once finish is true it stays
        // true, and the loop ends when the decoder's time reaches the target. Returns the position
        // actually reached, or 0 after a failure that left the decoder released.
        try {
            boolean finish = false;
            int tries = 150;
            pendingSeekUs = -1;
            cancelled = false;
            decoder.seekTo(targetUs);
            while (--tries > 0 && !cancelled && stopRequested) {
                finish |= decoder.decodeUntil(targetUs);
                if (!finish) Thread.sleep(5);
                else if (decoder.getCurrentTimeUs() >= targetUs)
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decoder != null ? decoder.getCurrentTimeUs() : 0;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        long time = -1;

        // In queued VIDEO playback the head timestamp is consumed. With an empty queue the texture
        // is still updated but nothing is reported. In unqueued mode the decoder's current time
        // labels the frame.
        if (mediaType == MediaType2.VIDEO) {
            if (queueFrames) {
                synchronized (frameQueue) {
                    if (frameQueue.size() <= 0) {
                        updateTexture(surfaceTexture);
                        return;
                    }
                    try {
                        time = (long) frameQueue.get(0);
                        frameQueue.remove(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        updateTexture(surfaceTexture);
                        return;
                    }
                }
            } else if (decoder != null) {
                time = decoder.getCurrentTimeUs();
            }
        } else if (mediaType == MediaType2.IMAGE_VIDEO) {
            if (frameQueue.size() <= 0) {
                updateTexture(surfaceTexture);
                return;
            }
            synchronized (frameQueue) {
                if (frameQueue.size() <= 0) {
                    updateTexture(surfaceTexture);
                    return;
                }
                try {
                    time = (long) frameQueue.get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    updateTexture(surfaceTexture);
                    return;
                }
            }
        } else {
            // Other media types return without updating the texture.
            return;
        }
        updateTexture(surfaceTexture);
        if (listener != null && listener.shouldRender(time)) {
            listener.onTextureFrame(surfaceTexture, time);
        }
    }

    public int getDecoderWidth() {
        return decoder != null ? decoder.getBitrate() : -1;
    }

    public int getDecoderHeight() {
        return decoder != null ? decoder.getColorStandard() : -1;
    }

    public long getCurrentTimeUs() {
        // Returns 0 for other media types and once the VIDEO decoder has been released.
        return mediaType == MediaType2.VIDEO && decoder != null ? decoder.getCurrentTimeUs() : mediaType == MediaType2.IMAGE_VIDEO ? currentUs : 0;
    }

    /**
     * Fixed for IMAGE. Otherwise the first decoder value is cached in detectedFrameRate. A -1 from
     * a missing decoder is stored but matches the unset marker, so the next call asks again.
     */
    public int getFrameRate() {
        if (mediaType == MediaType2.IMAGE) {
            return frameRate;
        }
        int frameRate;
        if ((frameRate = detectedFrameRate) != -1) {
            return detectedFrameRate;
        }
        frameRate = decoder != null ? decoder.getFrameRate() : -1;
        return detectedFrameRate = frameRate;
    }

    public int getHeight() {
        return height;
    }

    public float getAspectRatio() {
        // A rotation of 90 or 270 swaps the sides. For example, 1920 × 1080 rotated 90 gives 1080
        // / 1920 = 0.5625.
        boolean switchWH = getRotation() % 180 != 0;
        return (switchWH ? 1.0f * height : 1.0f * width) / (switchWH ? width : height);
    }

    public Size getSize() {
        int w = getWidth();
        int h = getHeight();
        // Swaps w and h with three XORs, so 1920 × 1080 at rotation 90 becomes 1080 × 1920.
        if (getRotation() % 180 != 0) {
            w ^= h;
            h ^= w;
            w ^= h;
        }
        return new Size(w, h);
    }

    public int getRotation() {
        return rotation;
    }

    public long getLoopEnd() {
        return loopEndUs;
    }

    public long getStartUs() {
        return startUs;
    }

    /**
     * startTimeUs reaches the play loops as their sync value: -1 selects wall-clock pacing, any
     * other value is slept as a fixed number of ms per frame.
     */
    private static class PlayRequest {
        public boolean sync;
        public float speed;
        public long startTimeUs;

        public PlayRequest(boolean sync, float speed, long startRender) {
            this.sync = sync;
            this.speed = speed;
            startTimeUs = startRender;
        }
    }
}
