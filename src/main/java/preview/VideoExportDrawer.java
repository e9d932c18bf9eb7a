/*
 * Exports a video by borrowing a PreviewDrawer's decoder and GL passes and sending the rendered
 * output into a muxer. runExport posts setup to the host's encode thread. That setup takes the
 * decoder, opens the muxer from a path or a Uri (API 26 or higher), configures the video and
 * optional audio encoders, and wraps the encoder's input surface in an EglWindow made current
 * there. start3 then rewinds and queues playback. Decoder callbacks render each frame through the
 * host into that surface, send audio only after a frame has been drawn, and forward progress.
 * onFinished stops the muxer softly on the host thread, and onPlayStart stops it hard. The lock
 * keeps stopMuxer and encodeFrame from touching the muxer at the same time.
 */
package preview;

import app.video.VideoDecoder;
import app.gl6.EglWindow;
import app.media.encoder.AudioEncoder;
import encoder.VideoEncoder;
import app.gl6.GlUtil;
import video.muxer.MediaMuxerWrapper;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import java.io.IOException;

public class VideoExportDrawer  implements VideoDecoder.DecodeListener {
    /**
     * Taken from the host in initPlayer rather than created here.
     */
    private  VideoDecoder player;
    private MediaMuxerWrapper muxer;
    private PreviewDrawer host;
    private EglWindow encoderSurface;
    /**
     * Starts as the requested size, then is replaced by the video encoder's own size.
     */
    private int encodeWidth;
    private int encodeHeight;
    /**
     * First the decoder size, then overwritten with the crop rect that fits the source aspect
     * ratio inside the encode size.
     */
    private int videoWidth;
    private int videoHeight;
    private boolean paused;
    private final Object lock =new Object();
    private ExportCallback listener;
    /**
     * Holds back audio until the first video frame has been encoded; runExport resets it for each
     * export.
     */
    private boolean frameReady;

    public VideoExportDrawer(PreviewDrawer host) {
        this.host = host;
    }

    private void initMuxerFromUri(Context context, Uri uri) throws IOException {
        muxer = MediaMuxerWrapper.createFromUri(context, uri);
    }

    private void initMuxerFromPath(String out) throws IOException {
        muxer = MediaMuxerWrapper.createFromPath(out);
    }

    /**
     * On a setup failure the listener receives onSetupFailed and then onFailure, because the inner
     * catch rethrows to the outer one.
     */
    public abstract static class ExportCallback extends EncodeListener{
        public abstract void onSetupFailed();
    }

    private void runExport(String out, Context context, Uri uri, int w, int h) {
        runOnHost(() -> {
            try {
                frameReady = false;
                initPlayer();
                // A zero or negative product keeps the previous encode size; for example, w = 0
                // and h = 720 gives 0, so nothing changes.
                if (w * h > 0) {
                    encodeWidth = w;
                    encodeHeight = h;
                }

                // failures while opening the muxer or configuring the encoder are also reported as setup failures
                try {
                    if (uri != null) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            throw new IllegalArgumentException("SDK version must be greater than 26");
                        }
                        initMuxerFromUri(context, uri);
                    } else {
                        initMuxerFromPath(out);
                    }

                    configureEncoder(context, out, encodeWidth, encodeHeight, player.hasAudio());
                } catch (Exception e) {
                    if (listener != null) listener.onSetupFailed();
                    throw e;
                }
                // Must follow configureEncoder, since it needs the video encoder's input surface.
                initEncoder();
                if (listener != null) listener.onPrepared();
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) listener.onFailure();
                // Any failure ends with a hard muxer stop and the encoder surface released.
                stopMuxer(false);
            }
        });
    }

    /**
     * The host's seeking is stopped before its decoder is taken over and pointed at this object's
     * callbacks.
     */
    private void initPlayer() {
        host.stopSeek();
        player = host.getDecoder();
        player.setListener(this);
        player.setVolume(1);
        Size size = player.getSize();
        videoWidth = size.getWidth();
        videoHeight = size.getHeight();
    }

    private void initEncoder() {
        encoderSurface = new EglWindow(host.getRenderContext(), muxer.getVideoEncoder().getInputSurface(), false);
        // Making the encoder surface current on the host's encode thread is what routes the host's
        // later GL draws into the encoder.
        encoderSurface.makeCurrent();

        host.onGlSurfaceCreatedListener(null);
        host.onViewportChanged(encodeWidth, encodeHeight);
    }

    private void configureEncoder(Context context, String out, int w, int h, boolean hasAudio) throws Exception {
        VideoEncoder video = null;
        try {
            int mediaBitrate = player.getDecoderWidth();
            int mediaFps = player.getFrameRate();
            if (mediaFps <= 0) {
                // A frame rate of zero or below falls back to 25.
                mediaFps = 25;
            }
            // The frames are drawn upright at the rotated size (the decoder's surface applies the
            // video's rotation), so the encoder gets no rotation of its own.
            int mediaRotation = 0;
            // A -1 from the decoder falls back to estimateBitrate.
            if (mediaBitrate == -1) {
                mediaBitrate = player.estimateBitrate(context);
            }
            video = new VideoEncoder(w, h, mediaFps, mediaBitrate, muxer);
            video.setRotation(mediaRotation);
            video.prepare();

            AudioEncoder audio = null;
            if (hasAudio) {
                audio = new AudioEncoder(muxer);
            }
            muxer.setEncoders(video, audio);
            muxer.pauseEncoders(false);

            // The encoder's own size is read back and used as the render size.
            encodeWidth = video.getWidth();
            encodeHeight = video.getHeight();

            Rect r = GlUtil.computeCropRect(encodeWidth, encodeHeight, player.getAspectRatio(), 0.001f);
            videoWidth = r.width();
            videoHeight = r.height();
        } catch (Exception e) {
            // Releases the video encoder if one was built, stops the muxer hard and drops it, then
            // rethrows so runExport reports the failure.
            if (muxer != null) {
                if (video == null) {
                    muxer.stopEncoders(false);
                    muxer = null;
                } else {
                    video.release();
                    muxer.stopEncoders(false);
                    muxer = null;
                }
            }
            throw e;
        }
    }

    private void releaseEncoder(){
        if (encoderSurface != null) {
            encoderSurface.release();
            encoderSurface = null;
        }
    }

    /**
     * Only the decoder is paused; the muxer keeps running.
     */
    public void pause() {
        if (player != null) {
            player.pause();
        }
        paused = true;
    }

    /**
     * The muxer is stopped under the lock, and the surface is released afterwards, outside it.
     */
    public void stopMuxer(boolean soft) {
        synchronized (lock) {
            if (muxer != null) {
                muxer.stopEncoders(soft);
            }
        }
        releaseEncoder();
    }

    public int getEncodeHeight() {
        return encodeHeight;
    }

    public int getEncodeWidth() {
        return encodeWidth;
    }

    /**
     * ts is in nanoseconds; the presentation time must be set before swapBuffers submits the
     * frame.
     */
    public void encodeFrame(long ts) {
        if (encoderSurface==null){
            Log.e("VideoExportDrawer", "notifyEncoder: encoderInputSurface is null");
            return;
        }
        encoderSurface .setPresentationTime(ts);
        synchronized (lock) {
            muxer.pauseVideo();
        }
        encoderSurface.swapBuffers();
    }

    @Override
    public boolean shouldRender(long positionUs) {
        return true;
    }

    /**
     * Runs the action on the host's encode thread, the same thread that set up the encoder
     * surface.
     */
    public void runOnHost(Runnable action) {
        if (host == null) return; // Если мы уже отключились - молча выход..
        host.postToEncodeThread(action);
    }

    /**
     * Path-only export, so the API-level check for Uri output does not apply.
     */
    public void export(Context context, String out, int encodeWidth, int encodeHeight) {
        runExport(out, context, null, encodeWidth, encodeHeight);
    }

    /**
     * The decoder ends on its own thread while the last frame may still be drawing on the host's
     * encode thread: the muxer stops there, after it.
     */
    @Override
    public void onFinished() {
        runOnHost(() -> {
            stopMuxer(true);
            if (listener != null) {
                listener.onReady();
                listener=null;
            }
        });
    }

    @Override
    public void onSeekStart(long posUs) {
    }

    @Override
    public void onTextureFrame(SurfaceTexture surfaceTexture, long timestampUs) {
        try {
            // Order: report the position to the host, copy the transform into the host's matrix,
            // render at the encode size, then encode. A timestamp of 33366 µs becomes 33366000 ns.
            host.dispatchPosition(timestampUs);
            if (surfaceTexture != null) surfaceTexture.getTransformMatrix(host.transformMatrix);
            host.renderPasses(encodeWidth, encodeHeight);
            encodeFrame(timestampUs * 1000L);
            // Set only after a successful encode; exceptions are printed and the flag stays
            // unchanged.
            frameReady = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSeekDecoded(long startTimeUs, long endTimeUs, long durationUs, long loopStartUs, long loopEndUs, boolean startRendering) {
    }

    @Override
    public void onProgress(long durationUs, long startUs, long endUs, long curUs) {
        if (listener!=null){
            listener.onRange(durationUs, startUs, endUs, curUs);
        }
    }

    @Override
    public void onPositionSync(long afs) {
    }

    @Override
    public boolean onAudioChunk(byte[] audioChunk, long presentationTimeUs) {
        try {
            // With no audio encoder, the chunk is reported as handled.
            if (muxer.getAudioEncoder() == null) return true;
            // Returns false until a video frame has been encoded; after that, it returns the
            // encoder's enqueue result.
            return frameReady && muxer.getAudioEncoder().enqueueRawData(audioChunk, audioChunk.length, presentationTimeUs);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public void onPlayStart(long posUs) {
        if (listener!=null){
            listener.onSeek(posUs);
            listener=null;
        }
        stopMuxer(false);
    }

    public void setListener(ExportCallback listener) {
        this.listener = listener;
    }


    /**
     * Does nothing unless the player, muxer and host are all set. It rewinds to zero before
     * queueing playback, also from zero: the frame shown there is already decoded.
     */
    public void start3(float rate, long audioStart) {
        if (player==null||muxer==null||host==null){
            Log.e("VideoExportDrawer", "start: null" );
            return;
        }
        player.seekTo(0L);
        player.queueRequest(false,rate,audioStart);
        paused = false;
    }
}
