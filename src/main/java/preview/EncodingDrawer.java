/*
 * Re-encodes a video from a file path or content Uri to a requested size, on a dedicated handler
 * thread. Each start method posts its setup to that thread, which opens the decoder, starts the
 * recorder, runs the inherited initAll and then attaches the decoder to the inherited OES texture.
 * From then on, decoder callbacks drive the work: each texture frame is rendered at the encoded
 * size and handed to the recorder, audio chunks are written to it, and progress goes to the
 * FrameListener. Finishing, play start or a failed setup all end in release, which tears down the
 * recorder, decoder, inherited GL state and the thread.
 */
package preview;

import app.video.VideoDecoder;
import video.muxer.VideoRecorder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;

import java.io.FileNotFoundException;
import java.io.IOException;

public class EncodingDrawer extends BaseDrawer implements VideoDecoder.DecodeListener {
    private VideoDecoder player;
    private VideoRecorder encoder;
    private FrameListener listener;
    /**
     * Read back from the recorder after it is prepared, rather than copied from the requested
     * size; frames are rendered at this size.
     */
    private int encodedWidth;
    private int encodedHeight;
    /**
     * Source dimensions taken from the decoder when a path or Uri is opened.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Created only in the constructor and quit by release, so all setup posted here runs serially
     * on one looper.
     */
    private HandlerThread encodeThread;
    private Handler encodeHandler;

    public EncodingDrawer() {
        initThread();
    }

    @Override
    public void requestRender() {
    }

    @Override
    public void runOnGlThread(Runnable action) {
    }

    @Override
    public void runOnEncodeThread(Runnable action) {

    }

    protected void prepareDraw() {
    }

    @Override
    public void onRelease() {
    }

    /**
     * Requires the player to be opened first, since it asks the decoder for audio presence and
     * height; the viewport is then set to the recorder's own size.
     */
    private void prepareEncoder(String outPath, int encodeWid, int encodeHeight) throws Exception {
        encoder = new VideoRecorder();
        encoder.start(outPath, encodeWid, encodeHeight, player.hasAudio(), player.getDecoderHeight());
        encoder.prepareEncoder();
        encodedWidth = encoder.getWidth();
        encodedHeight = encoder.getHeight();
        onViewportChanged(encodedWidth, encodedHeight);

    }

    /**
     * Returns at once, with the work done on the encode thread. onSurfaceDestroyed is called
     * before release, because release clears the listener; onSurfaceCreated fires only when every
     * setup step succeeded.
     */
    public void startEncodeFromPath(String out, String path, int encodeWidth, int encodeHeight, float rate) {
        postToEncodeThread(() -> {
            try {
                openPath(path, rate);
                prepareEncoding(out, encodeWidth, encodeHeight);
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) listener.onSurfaceDestroyed();
                release();
                return;
            }
            if (listener != null) listener.onSurfaceCreated();
        });

    }

    /**
     * Order matters: the recorder must exist before initAll, because getEglContext returns null
     * until then, and the texture is attached only after GL setup.
     */
    private void prepareEncoding(String out, int encodeWidth, int encodeHeight) throws Exception {
        prepareEncoder(out, encodeWidth, encodeHeight);
        initAll();
        startPlayback();
    }

    /**
     * Same flow as the path variant; opening the Uri can throw FileNotFoundException, which takes
     * the failure branch.
     */
    public void startEncodeFromUri(String out, Context context, Uri uri, int encodeWidth, int encodeHeight, float rate) {
        postToEncodeThread(() -> {
            try {
                openUri(context, uri, rate);
                prepareEncoding(out, encodeWidth, encodeHeight);
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) listener.onSurfaceDestroyed();
                release();
                return;
            }
            if (listener != null) listener.onSurfaceCreated();
        });

    }

    private void startPlayback() throws IOException {
        player.attachTexture(oesTexture);
    }


    private void openUri(Context context, Uri uri, float rate) throws FileNotFoundException {
        player = VideoDecoder.createFromUri(context, uri,rate);
        player.setListener(this);
        Size size = player.getSize();
        videoWidth = size.getWidth();
        videoHeight = size.getHeight();
    }

    private void openPath(String path, float rate) {
        player = VideoDecoder.fromPath(path,rate);
        player.setListener(this);
        Size size = player.getSize();
        videoWidth = size.getWidth();
        videoHeight = size.getHeight();
    }

    /**
     * Fields are nulled as they are released, so a second call skips them, while releaseAll runs
     * on every call. Clearing the listener means callbacks arriving later reach no one.
     */
    public void release() {
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
        if (player != null) {
            player.stop();
            player = null;
        }
        if (encoder != null) {
            encoder.releaseEncoders();
            encoder = null;
        }
        super.releaseAll();

        if (encodeThread != null) {
            encodeThread.quit();
            encodeThread=null;
        }
        listener =null;
    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    /**
     * Seeks back to zero only when the position has moved past it, then resumes playback.
     */
    public void resetPlayback() {
        if (player == null) return;
        long time = player.getCurrentTimeUs();
        if (time > 0) {
            player.seekTo(0L);
        }
        player.play(-1, false);
    }

    public void pausePlayback() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onSeekDecoded(long startTimeUs, long endTimeUs, long durationUs, long loopStartUs, long loopEndUs, boolean startRendering) {
        if (listener != null)
            listener.onMeta(startTimeUs, endTimeUs, durationUs, loopStartUs, loopEndUs, startRendering);
    }

    @Override
    public void onFinished() {
        // The muxer is stopped before onReady is sent, and release comes last because it clears
        // the listener.
        if (encoder != null) encoder.stopMuxer();

        if (listener != null) listener.onReady();
        release();
    }

    @Override
    public void onSeekStart(long startTimeUs) {
        if (listener != null) listener.onTick();
    }

    @Override
    public void onProgress(long durationUs, long startUs, long endUs, long curUs) {
        if (listener != null) listener.onRange(durationUs, startUs, endUs, curUs);


    }

    @Override
    public void onPositionSync(long afs) {
    }

    @Override
    public boolean onAudioChunk(byte[] audioChunk, long presentationTimeUs) {
        // Passes on the recorder's result; without a recorder the chunk is reported as handled.
        if (encoder != null) return encoder.writeAudio(audioChunk, presentationTimeUs);
        return true;
    }

    @Override
    public void onPlayStart(long videoDurationUs) {
        // Forwards the duration through onSeek and then tears everything down.
        if (listener != null) listener.onSeek(videoDurationUs);
        release();

    }

    @Override
    public void onViewportChanged(int width, int height) {
        super.onViewportChanged(width, height);
    }


    /**
     * Exceptions are printed and swallowed, so a failed frame is dropped without stopping the
     * decoder.
     */
    @Override
    public void onTextureFrame(SurfaceTexture surface, long timestampUs) {
        try {
            if (surface != null) surface.getTransformMatrix(transformMatrix);
            renderPasses(encodedWidth, encodedHeight);
            // Microseconds become nanoseconds: 40000 µs is passed as 40000000.
            encoder.encodeFrame(timestampUs * 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public EGLContext getEglContext() {
        return encoder != null ? encoder.getEglContext() : null;
    }

    /**
     * Work is silently dropped when there is no handler.
     */
    @Override
    public void postToEncodeThread(Runnable action) {
        if (encodeHandler != null) encodeHandler.post(action);
    }

    private void initThread() {
        encodeThread=new HandlerThread("EncodeThread");
        encodeThread.start();
        // The callback consumes plain messages; posted Runnables still run, because Handler runs
        // them directly.
        encodeHandler =new Handler(encodeThread.getLooper(), msg -> true);
    }

    /**
     * Every decoded position is rendered, so no frame is skipped.
     */
    @Override
    public boolean shouldRender(long positionUs) {
        return true;
    }
}
