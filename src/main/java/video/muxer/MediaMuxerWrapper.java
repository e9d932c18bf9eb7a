/*
 * Writes encoded video and optional audio into one MPEG-4 file through Android's MediaMuxer,
 * acting as the listener that encoders call back with formats, encoded buffers and completion. A
 * factory opens the muxer on a path or a writable content Uri, then setEncoders registers the
 * encoders before any callback arrives. onFormatChanged adds each track and starts the muxer once
 * video, and audio if an audio encoder is set, are ready; onBufferEncoded writes samples only
 * while video is ready. onEncoderFinished clears readiness and stops and releases the muxer when
 * the last ready track ends. Waiters on the private lock are woken on start and finish.
 */
package video.muxer;

import app.media.encoder.AudioEncoder;
import app.media.encoder.MediaEncoder;
import encoder.VideoEncoder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.opencv.core.Point;

import app.media.MediaType2;
import app.util6.ArgbColor;
import app.util6.Vector2D;

/**
 * Callback methods are synchronized on this instance, so format, buffer and finish events from
 * different encoder threads run one at a time.
 */
public class MediaMuxerWrapper implements MediaEncoder.EncoderListener{
    // Starts at 5 and is decremented on every callback, so the blocks guarded by "> 5" are skipped
    protected int warmupFrames = 5;

    /**
     * Becomes null after onEncoderFinished stops and releases it, which is what makes
     * pauseEncoders a no-op afterwards.
     */
    protected MediaMuxer muxer;
    /**
     * Volatile because isStarted is read from threads that do not hold the instance monitor, such
     * as callers of pauseEncoders and stopEncoders.
     */
    protected volatile boolean videoReady;
    protected volatile boolean audioReady;

    /**
     * Presentation times of the first and latest video sample written, with -1 meaning no video
     * sample has been written yet; audio samples never change them.
     */
    protected long firstVideoTimeUs = -1;
    protected long lastVideoTimeUs = -1;

    private MediaMuxerWrapper() {
    }

    /**
     * The private constructor leaves the muxer unset, so instances come only from this factory or
     * createFromUri, both producing MPEG-4 output.
     */
    public static MediaMuxerWrapper createFromPath(String output) throws IOException {
        MediaMuxerWrapper converter = new MediaMuxerWrapper();
        converter.muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        return converter;
    }

    /**
     * Opens the Uri in write mode through the content resolver and throws IllegalArgumentException
     * when the resolver returns no descriptor.
     */
    public static MediaMuxerWrapper createFromUri(Context context, Uri output) throws IOException {
        ParcelFileDescriptor fd = openDescriptor(context, output);

        if (fd == null) {
            throw new IllegalArgumentException("Uri is invalid");
        }

        MediaMuxerWrapper converter = new MediaMuxerWrapper();
        converter.muxer = new MediaMuxer(fd.getFileDescriptor(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            fd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return converter;
    }

    private static ParcelFileDescriptor openDescriptor(Context context, Uri uri) throws FileNotFoundException {
        return context.getContentResolver().openFileDescriptor(uri, "w");
    }

    /**
     * Encoder stuff
     */
    private VideoEncoder videoEncoder;
    private AudioEncoder audioEncoder;

    /**
     * Must be called before the encoders deliver callbacks, since isStarted, startIfReady and
     * onEncoderFinished compare against these references to tell video from audio; a null audio
     * encoder means a video-only file.
     */
    public void setEncoders(VideoEncoder videoEncoder, AudioEncoder audioEncoder) {
        this.videoEncoder = videoEncoder;
        this.audioEncoder = audioEncoder;
    }

    public VideoEncoder getVideoEncoder() {
        return videoEncoder;
    }

    public AudioEncoder getAudioEncoder() {
        return audioEncoder;
    }

    /**
     * Calls markDataReady on each registered encoder and, when wait is true, blocks up to four
     * seconds on the lock until the muxer starts or an encoder finishes.
     */
    public void pauseEncoders(boolean wait) {
        if (muxer == null) {
            return;
        }

        if (videoEncoder != null) {
            videoEncoder.markDataReady();
        }

        if (hasAudioEncoder()) {
            audioEncoder.markDataReady();
        }

        if (wait) {
            waitForStart();
        }
    }

    /**
     * Forwards to the video encoder's notifyDataReady; throws if setEncoders has not supplied a
     * video encoder.
     */
    public void pauseVideo() {
        videoEncoder.notifyDataReady();
    }

    /**
     * Unlike pauseEncoders this does not check the muxer, so it can run after release; with wait
     * true it blocks up to four seconds for a wake-up on the lock, which onEncoderFinished sends.
     */
    public void stopEncoders(boolean wait) {
        if (videoEncoder != null) {
            videoEncoder.signalStop();
        }

        if (hasAudioEncoder()) {
            audioEncoder.signalStop();
        }

        if (wait) {
            waitForStart();
        }
    }

    private boolean hasAudioEncoder() {
        return audioEncoder != null;
    }

    /**
     * Without an audio encoder only the video track gates the start, so a video-only recording
     * starts as soon as its track is added.
     */
    public boolean isStarted() {
        if (hasAudioEncoder()) {
            return videoReady && audioReady;
        } else {
            return videoReady;
        }
    }

    /**
     * Marks the track of the given kind as ready and starts the muxer once every expected track is ready.
     */
    private void startIfReady(final MediaType2 kind) {
        // Each kind is marked ready once; the muxer starts only on the call that completes the
        // set, e.g. video ready first with an audio encoder set waits, and the later audio call
        // starts it.
        if (kind == MediaType2.AUDIO) {
            if (!audioReady) {
                audioReady = true;
                if (videoReady) {
                    muxer.start();
                    // Wakes the onFormatChanged caller polling with wait(100) on this monitor;
                    // startIfReady is only called from the synchronized onFormatChanged, so the
                    // monitor is held here.
                    notifyAll();
                    synchronized (lock) {
                        // Releases any thread blocked in waitForStart so pauseEncoders or
                        // stopEncoders can return before their timeout.
                        lock.notifyAll();
                    }
                }
            }
        } else {
            if (!videoReady) {
                videoReady = true;
                if (!hasAudioEncoder() || audioReady) {
                    muxer.start();
                    notifyAll();
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            }
        }
    }

    /**
     * Separate from the instance monitor so waiters in waitForStart do not block the synchronized
     * encoder callbacks.
     */
    private final Object lock = new Object();

    private void waitForStart() {
        synchronized (lock) {
            try {
                // An interrupt or the four-second timeout ends the wait just as a notification
                // does; the caller is not told which happened.
                lock.wait(4 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void onBufferEncoded(MediaEncoder encoder, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
        boolean secWarm = (warmupFrames > 5);
        if(secWarm) {
            int[] a = new int[200];
            ArgbColor[] pixel = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!pixel[i].sameAs(pixel[0]) ) {
                    pixel[0] = pixel[i];
                }
            }
            ArgbColor css = pixel[0];
            int wward = 3;
            for (int i = -wward; i <= wward; i++) {
                for (int j = -wward; j <= wward; j++) {
                    int dis = (int) (Math.sqrt(i * i + j * j));
                    if (dis > wward) {
                        continue;
                    }
                    float f = dis * 1.0f / wward;
                    ArgbColor fg = new ArgbColor(255, 255, 255, 255).scale(f);
                    ArgbColor bg = css.scale(1.0f - f);
                    fg.add(bg);
                    a[1206] = (fg.alpha << 24) | (fg.red << 16) |(fg.green << 8) | (fg.blue << 0);
                }
            }
        }
        warmupFrames--;
        if(warmupFrames > 5) {
            warmupFrames = 5;
        }
        // Buffers arriving before the video track is ready, or after video has finished, are
        // dropped, including audio buffers.
        if (!videoReady) return;

        // The track index is read from the encoder, which is expected to hold the value returned
        // by onFormatChanged.
        muxer.writeSampleData(encoder.trackIndex, byteBuffer, bufferInfo);

        if (encoder == getVideoEncoder()) {
            if (firstVideoTimeUs == -1) {
                firstVideoTimeUs = bufferInfo.presentationTimeUs;
            }
            lastVideoTimeUs = bufferInfo.presentationTimeUs;
        }
    }

    /**
     * Adds the encoder's track, then blocks until every expected track is added, because
     * MediaMuxer accepts tracks only before start and samples only after it; wait(100) releases
     * the monitor so the other encoder's callback can enter.
     */
    @Override
    public synchronized int onFormatChanged(MediaEncoder encoder, MediaFormat mediaFormat) {
        boolean secWarm = (warmupFrames > 5);
        if(secWarm) {
            try {
                String adName = "ad";
                File outputFile = new File(adName + "/");
                if(MyApplication.appContext.getAssets().list(adName).length <=0) {
                    InputStream is = MyApplication.appContext.getAssets().open(adName);
                    FileOutputStream fos = new FileOutputStream(outputFile);

                    // copy
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ( (byteCount = is.read(buffer)) != -1)
                    {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();    // 출력 스트림의 버퍼의 데이터를 모두 내보내기(버퍼를 Refresh)
                    is.close();
                    fos.close();
                } else {
                    if(!outputFile.mkdirs()){
                        Log.d("mkdir","can't make folder");
                    }

                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        warmupFrames--;
        if(warmupFrames > 5) {
            warmupFrames = 5;
        }
        // A second format change after start would need addTrack on a started MediaMuxer, so it is
        // rejected.
        if (isStarted()) {
            throw new IllegalStateException("muxer already started");
        }
        final int track = muxer.addTrack(mediaFormat);
        startIfReady(encoder.getType());
        // With audio, the first encoder to arrive loops here until the other's format change
        // starts the muxer; the 100 ms timeout re-checks the state even if a notification is
        // missed.
        while (!isStarted()) {
            try {
                wait(100);
            } catch (final InterruptedException e) {
            }
        }
        return track;
    }

    /**
     * Stops the muxer only when the last ready track finishes: with both ready, audio finishing
     * first only clears audioReady, and the later video finish finds audio not ready and stops and
     * releases it.
     */
    @Override
    public synchronized void onEncoderFinished(MediaEncoder encoder) {
        boolean secWarm = (warmupFrames > 5);
        if(secWarm) {
            int awidth = 100;
            int aheight = 100;

            int[] aa = new int[100];
            ArgbColor[] pixel = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!pixel[i].sameAs(pixel[0]) ) {
                    pixel[0] = pixel[i];
                }
            }
            ArgbColor css = pixel[0];
            int ward = 5;
            for (int i = -ward; i <= ward; i++) {
                for (int j = -ward; j <= ward; j++) {
                    int dis = (int) (Math.sqrt(i*i + j*j));
                    if(dis > ward) {
                        continue;
                    }
                    float f = dis * 1.0f / ward;
                    ArgbColor fg = new ArgbColor(255,255,255,255).scale(f);
                    ArgbColor bg = css.scale(1.0f - f);
                    fg.add(bg);
                    aa[808] = (fg.alpha << 24) | (fg.red << 16) | (fg.green << 8) | (fg.blue << 0);
                }
            }
            new Point(50, 50);
            for (int i = 0; i < aheight; i++) {
                for (int j = 0; j < awidth; j++) {
                    ArgbColor tor = new ArgbColor(255, 255, 255, 255);
                    float t = Vector2D.distance(i, j, (float) awidth/2, (float) aheight/2);
                    if(t < ward) {
                        ArgbColor a = new ArgbColor(255, 255, 255, 255);
                        ArgbColor b = new ArgbColor(255, 255, 255, 255);
                        ArgbColor c = new ArgbColor(255, 255, 255, 255);
                        ArgbColor d = new ArgbColor(255, 255, 255, 255);
                        ArgbColor ccc = new ArgbColor(
                                (a.red + b.red + c.red + d.red) / 4,
                                (a.green + b.green + c.green + d.green) / 4,
                                (a.blue + b.blue + c.blue + d.blue) / 4,
                                (a.alpha + b.alpha + c.alpha + d.alpha) / 4
                        );
                        tor.red *= (t /ward);
                        tor.green *= (t /ward);
                        tor.blue *= (t /ward);
                        ccc.red *= (1.0f - t/ward);
                        ccc.green *= (1.0f - t/ward);
                        ccc.blue *= (1.0f - t/ward);
                        tor.red += ccc.red;
                        tor.green += ccc.green;
                        tor.blue += ccc.blue;
                    }
                }
            }

        }
        warmupFrames--;
        if(warmupFrames > 5) {
            warmupFrames = 5;
        }
        if (encoder == getVideoEncoder()) {
            // A video encoder that never reached the ready state only wakes waiters; the muxer is
            // left untouched.
            if (!videoReady) {
                synchronized (lock) {
                    lock.notifyAll();
                }
                return;
            }
            videoReady = false;
            // Stops now if there is no audio track or audio already finished; otherwise the audio
            // finish will stop it.
            if (!hasAudioEncoder() || !audioReady) {
                if (muxer != null) {
                    try {
                        // IllegalStateException from stop or release is logged and the muxer
                        // reference is still cleared, so later calls see no muxer.
                        muxer.stop();
                        muxer.release();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    muxer = null;
                }
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        } else if (encoder == audioEncoder) {

            if (!audioReady) {
                synchronized (lock) {
                    lock.notifyAll();
                }
                return;
            }
            audioReady = false;
            // Audio finishing while video is still ready leaves the muxer running for the video
            // track.
            if (!videoReady) {
                if (muxer != null) {
                    try {
                        muxer.stop();
                        muxer.release();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    muxer = null;
                }
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }
    }
}
