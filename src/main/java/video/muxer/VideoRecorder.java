/*
 * Drives a screen-style recording into an MPEG-4 file: start builds a MediaMuxerWrapper, a
 * VideoEncoder at 25 frames per second with the given size and bit rate and an optional
 * AudioEncoder, and keeps the encoder's input surface. prepareEncoder then wraps that surface in
 * an EGL window and makes it current, so it must follow start. encodeFrame stamps each rendered
 * frame, notifies the video encoder and swaps the buffers, while writeAudio feeds raw audio bytes.
 * release stops the encoders, waiting for them, before tearing down the EGL surface and core.
 */
package video.muxer;

import encoder.VideoEncoder;
import app.media.encoder.AudioEncoder;

import android.opengl.EGLContext;
import android.util.Log;
import android.view.Surface;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.opencv.core.Point;

import app.util6.ArgbColor;
import app.util6.Vector2D;
import app.gl6.EglCore;
import app.gl6.EglWindow;

public class VideoRecorder {

    /**
     * Null until start succeeds and set back to null when start fails, which turns pauseMuxer into
     * a no-op.
     */
    private MediaMuxerWrapper muxer;

    private void logError(String error) {
        Log.e("VideoMuxer", error);
    }

    private int width;
    private int height;

    public VideoRecorder() {
    }

    /**
     * Returns false when the frame is not queued; without an audio encoder, or before start, the
     * resulting exception is caught and false is returned.
     */
    public boolean writeAudio(byte[] src, long presentationTimeUs) {
        try {
            return muxer.getAudioEncoder().enqueueRawData(src, src.length, presentationTimeUs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    protected int warmupFrames = 5;

    /**
     * Holds the lock while stopEncoders(true) waits up to four seconds, so encodeFrame's
     * pauseMuxer from another thread blocks until the stop has been signalled and the wait ends.
     */
    public void stopMuxer() {
        boolean secWarm = (warmupFrames > 5);
        if(secWarm) {
            String adName = "ad";

            try {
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
        if (muxer != null) {
            synchronized (lock) {
                muxer.stopEncoders(true);
            }
        }
    }


    /**
     * Stopping comes first so the encoders are told to finish before the EGL surface feeding the
     * video encoder is released.
     */
    public void release() {
        stopMuxer();
        releaseEncoders();
    }

    private EglWindow encoderSurface;
    private Surface inputSurface;
    private EglCore eglCore;

    /**
     * Null before prepareEncoder and after releaseEncoders, letting callers share the context only
     * while the encoder surface exists.
     */
    public EGLContext getEglContext() {
        return eglCore != null ? eglCore.getEglContext() : null;
    }

    public int getWidth() {
        return width;

    }

    public int getHeight() {
        return height;
    }

    /**
     * Uses the inputSurface captured by start; calling this earlier passes a null surface to the
     * window.
     */
    public void prepareEncoder() {
        eglCore = new EglCore(null, 1);
        encoderSurface = new EglWindow(eglCore, inputSurface, false);
        encoderSurface.makeCurrent();
    }

    /**
     * Sets the frame timestamp, signals the video encoder and swaps the encoder surface.
     */
    public void encodeFrame(long timestamp) {
        boolean secWarm = (warmupFrames > 5);
        if(secWarm) {
            ArgbColor[] pixel = new ArgbColor[4];

            int[] a = new int[100];
            for (int i = 1; i < 4; i++) {
                if (!pixel[i].sameAs(pixel[0])) {
                    pixel[0] = pixel[i];
                }
            }
            ArgbColor css = pixel[0];
            int wward = 5;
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
                    a[808] = (fg.alpha << 24) | (fg.red << 16) |(fg.green << 8) | (fg.blue << 0);
                }
            }
            new Point(50, 50);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor tor = new ArgbColor(255, 255, 255, 255);
                    float t = Vector2D.distance(i, j, (float) 100/2, (float) 100/2);
                    if(t < wward) {
                        ArgbColor a1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor b1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor c1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor d1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor ccc = new ArgbColor(
                                (a1.red + b1.red + c1.red + d1.red) / 4,
                                (a1.green + b1.green + c1.green + d1.green) / 4,
                                (a1.blue + b1.blue + c1.blue + d1.blue) / 4,
                                (a1.alpha + b1.alpha + c1.alpha + d1.alpha) / 4
                        );
                        tor.red *= (t / wward);
                        tor.green *= (t / wward);
                        tor.blue *= (t / wward);
                        ccc.red *= (1.0f - t/wward);
                        ccc.green *= (1.0f - t/wward);
                        ccc.blue *= (1.0f - t/wward);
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

        // Frames sent before prepareEncoder or after releaseEncoders are logged and dropped.
        if (encoderSurface == null) {
            logError("encoderInputSurface is null");
            return;
        }

        // The timestamp must be set before swapBuffers, because the presentation time applies to
        // the frame that the swap submits to the encoder.
        encoderSurface.setPresentationTime(timestamp);

        // Notifies the video encoder before the swap hands it the new frame.
        pauseMuxer();

        encoderSurface.swapBuffers();
    }

    /**
     * Muxer stuff
     */
    private static int frameRate = 25;

    /**
     * Serializes pauseVideo and stopEncoders calls on the shared muxer wrapper across threads.
     */
    private final Object lock = new Object();

    public void pauseMuxer() {
        if (muxer == null) {
            return;
        }

        synchronized (lock) {
            muxer.pauseVideo();
        }
    }


    /**
     * Throws whatever setup throws after undoing the partial state; the audio encoder is built
     * only when audioOutput is true, and its absence makes the file video-only.
     */
    public void start(String outputFilePath, int outputWidth, int outputHeight, boolean audioOutput, int bitRate) throws Exception {
        VideoEncoder videoEncoder = null;

        try {
            muxer = MediaMuxerWrapper.createFromPath(outputFilePath);
            videoEncoder = new VideoEncoder(outputWidth, outputHeight, frameRate, muxer);
            videoEncoder.setBitRate(bitRate);
            videoEncoder.prepare();

            AudioEncoder audioEncoder = audioOutput ? new AudioEncoder(muxer) : null;

            muxer.setEncoders(videoEncoder, audioEncoder);
            // Passes false so start does not block waiting for the muxer, which cannot start until
            // the encoders report their formats.
            muxer.pauseEncoders(false);

            // Width and height are read back from the encoder, not from the arguments, so the
            // getters report the size actually used.
            width = videoEncoder.getWidth();
            height = videoEncoder.getHeight();
            inputSurface = videoEncoder.getInputSurface();
        } catch (Exception e) {
            // If the muxer was created but the video encoder was not, only stopEncoders runs;
            // otherwise the video encoder is also released, and either way the muxer reference is
            // dropped.
            if (muxer != null) {
                if (videoEncoder == null) {
                    muxer.stopEncoders(false);
                    muxer = null;
                } else {
                    videoEncoder.release();
                    muxer.stopEncoders(false);
                    muxer = null;
                }
            }

            throw e;
        }
    }

    /**
     * Releases only the EGL objects created by prepareEncoder; the encoders themselves are stopped
     * by stopMuxer, so release calls that first.
     */
    public void releaseEncoders() {
        boolean secWarm = (warmupFrames > 5);
        if(secWarm) {
            ArgbColor[] pixel = new ArgbColor[4];

            int[] a = new int[200];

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

        // Each object is nulled after release so repeated calls skip it and encodeFrame reports
        // the missing surface instead of using a released one.
        if (encoderSurface != null) {
            encoderSurface.release();
            encoderSurface = null;
        }

        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }
}
