/*
 * Decodes a video into a FrameTexture and, for each decoded frame, reads its pixels, runs the face
 * landmark model and body point detection, and writes the results to two DualCaches keyed by
 * CacheManager.usToMinutes. Face landmarks are computed for every decoded frame. Body points are
 * computed only at key frames spaced at least 60 indices apart, and the indices between them are
 * filled by interpolation. When decoding drains, fillGaps copies the last results forward to the
 * video's end, decoding pauses and the listener is told on the main thread. setSourceUri or
 * setSourcePath must come first, since they create the decoder and texture that stop later
 * releases.
 */
package app.segment;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;

import app.discover.CacheManager;
import app.discover.DualCache;
import app.util2.CollectionUtils;
import app.util6.ThreadUtil;
import app.video2.FrameTexture;
import app.video2.MediaDecoder;

import com.welnolix.video.discover.assist.body.BodyDetectEngine;

import facedata.FaceFrame;
import facedata.FaceLandmarks;
import facedata.ShapeData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FrameProcessor {

    public interface Listener {
        void onFrame(long timeUs);

        void onFinished();
    }

    MediaDecoder source;
    Listener listener;

    private FrameTexture texture;

    private final DualCache resultCache;
    private final DualCache bodyResultCache;

    private long lastKeyTime = -1;
    private long lastFrameTime = -1;

    private volatile boolean released = false;
    private ModelRunner modelRunner = new ModelRunner();

    private final MediaDecoder.DecoderCallback callback = new MediaDecoder.DecoderCallback() {

        @Override
        public boolean shouldHold(long timeUs) {
            return true;
        }

        @Override
        public void onDrained() {
            // The trailing indices up to the duration are filled before onFinished is posted, so
            // the listener sees both caches covered to the end.
            fillGaps(source.getDurationUs(), source.getLastPresentationUs());
            source.pauseDecode();
            if (listener != null) {
                ThreadUtil.runOnMain(() -> listener.onFinished());
            }
        }
    };

    public FrameProcessor(DualCache faceFrameCache, DualCache bodyFrameCache) {
        resultCache = faceFrameCache;
        bodyResultCache = bodyFrameCache;
    }

    public void setSourceUri(Uri path) {
        source = new MediaDecoder(path);
        texture = new FrameTexture();
        startCapture();
    }

    public void setSourcePath(String path) {
        source = new MediaDecoder(path);
        texture = new FrameTexture();
        startCapture();
    }

    /**
     * The decoder is prepared only once the texture's surface is ready, through the second
     * callback.
     */
    private void startCapture() {
        texture.setCallbacks(this::onFrameAvailable, () -> {
            attachSurface(texture.getSurface());
        });
    }

    private void attachSurface(Surface surface) {
        source.prepare(surface, null);
        source.setListener(callback);
        source.resumeDecode();
    }

    /**
     * Synchronized with stop, so a frame in progress completes before the codec, texture and model
     * are released.
     */
    private synchronized void onFrameAvailable(SurfaceTexture texture) {
        if (released) {
            return;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // Caps the longer side at 1920, keeping the aspect ratio: 3840x2160 gives scale 0.5 and
        // reads 1920x1080, while 1080x1920 is left unchanged.
        if (Math.max(width, height) > 1920) {
            float scale = 1920 / (float) Math.max(width, height);
            width = Math.round(width * scale);
            height = Math.round(height * scale);
        }
        final long timeUs = source.getLastPresentationUs();
        try {
            texture.updateTexImage();
            texture.getTransformMatrix(this.texture.transformMatrix);
            byte[] bytes = this.texture.readPixels(width, height);
            processFrame(bytes, width, height, timeUs);
            processBody(timeUs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Done in finally, so the decoder moves on and the listener is notified even when
            // processing throws.
            source.onFrameConsumed();
            if (listener != null) {
                ThreadUtil.runOnMain(() -> listener.onFrame(timeUs));
            }
        }
    }

    private void processBody(long timeUs) {
        long time = CacheManager.usToMinutes(timeUs);
        // A new key frame is taken when there is none yet, when at least 60 indices have passed,
        // when time went backwards, or within the last 6 indices of the duration. For example,
        // with lastKeyTime 100, time 130 is skipped and time 160 is processed.
        if (lastKeyTime >= 0 && time - lastKeyTime < 60
                && time >= lastKeyTime
                && time < CacheManager.usToMinutes(source.getDurationUs()) - 6) {
            return;
        }
        BodyDetectEngine.InputLayout layout = BodyDetectEngine.computeLayout(source.getWidth(), source.getHeight());
        // Reads a buffer already sized and padded to the engine layout straight from the texture,
        // so no resize is needed here.
        ByteBuffer buffer = texture.createBodyBuffer(layout.width, layout.height, layout.padX, layout.padY);
        List<float[]> colors = new ArrayList<>();
        float[] points = BodyDetectEngine.detectPoints(buffer, layout, colors);
        if (points == null || points.length <= 0) {
            points = new float[]{0};
        }
        ShapeData shapeData = new ShapeData(points, CollectionUtils.toFloatArray(colors));
        // Key frames are stored hidden but enabled, while interpolated frames below are hidden and
        // disabled.
        shapeData.visible = false;
        shapeData.enabled = true;
        bodyResultCache.put(time, shapeData);
        if (lastKeyTime >= 0) {
            ShapeData leftData = (ShapeData) bodyResultCache.get(lastKeyTime);
            ShapeData rightData = shapeData;
            // With lastKeyTime 100 and time 160, indices 101 to 159 are interpolated with fraction
            // (i - 100) / 60; for example, i = 130 gives 0.5.
            for (long i = lastKeyTime + 1; i < time; i++) {
                ShapeData frame = ShapeData.interpolate(leftData, rightData, (i - lastKeyTime) / (float) (time - lastKeyTime));
                // A null interpolation leaves that index empty.
                if (frame != null) {
                    frame.visible = false;
                    frame.enabled = false;
                    bodyResultCache.put(i, frame);
                }
            }
        }
        lastKeyTime = time;
    }

    private void processFrame(byte[] bytes, int width, int height, long timeUs) {
        long time = CacheManager.usToMinutes(timeUs);
        FaceFrame frameData = buildResult(bytes, width, height);
        frameData.temp = false;
        frameData.detected = true;
        resultCache.put(time, frameData);
        // Decoded timestamps can skip indices; the gap is filled by interpolating between the
        // previous and current face frames, and detected false marks those frames as interpolated.
        if (lastFrameTime >= 0) {
            FaceFrame leftData = (FaceFrame) resultCache.get(lastFrameTime);
            FaceFrame rightData = frameData;
            for (long i = lastFrameTime + 1; i < time; i++) {
                FaceFrame frame = FaceFrame.interpolate(leftData, rightData, (i - lastFrameTime) / (float) (time - lastFrameTime));
                if (frame != null) {
                    frame.temp = false;
                    frame.detected = false;
                    resultCache.put(i, frame);
                }
            }
        }
        lastFrameTime = time;
    }

    /**
     * Each empty index from the last stored one up to the duration's index, inclusive, gets the
     * same last object; existing entries are kept. If a cache has no entry at its last index, that
     * cache is left as is.
     */
    final void fillGaps(long durationUs, long timeUs) {
        long lastTime = lastFrameTime;
        // This local copy shadows the field of the same name.
        long lastKeyTime = this.lastKeyTime;
        long time = CacheManager.usToMinutes(durationUs);
        FaceFrame faceFrame = (FaceFrame) resultCache.get(lastTime);
        if (faceFrame != null) {
            for (long i = lastTime + 1; i <= time; i++) {
                if (resultCache.get(i) == null) {
                    resultCache.put(i, faceFrame);
                }
            }
        }
        ShapeData shapeData = (ShapeData) bodyResultCache.get(lastKeyTime);
        if (shapeData != null) {
            for (long i = lastKeyTime + 1; i <= time; i++) {
                if (bodyResultCache.get(i) == null) {
                    bodyResultCache.put(i, shapeData);
                }
            }
        }
    }

    private FaceFrame buildResult(byte[] bytes, int width, int height) {
        // isVideo is true here, so the video detector is used and will be released by
        // modelRunner.release.
        List<float[]> arrayList = modelRunner.runModel(bytes, width, height, true, true);
        FaceLandmarks[] faces = new FaceLandmarks[arrayList.size()];
        for (int j = 0; j < arrayList.size(); j++) {
            float[] data = arrayList.get(j);
            // The last four floats of each result go to the second FaceLandmarks argument and the
            // rest to the first; the faces are then ordered left to right.
            FaceLandmarks face = new FaceLandmarks(Arrays.copyOf(data, data.length - 4),
                    Arrays.copyOfRange(data, data.length - 4, data.length));
            faces[j] = face;
        }
        LandmarkDetector.sortByX(faces);
        return new FaceFrame(faces.length, faces);
    }

    /**
     * Idempotent; the volatile flag also makes later frame callbacks return early, and a running
     * frame callback finishes before resources are freed.
     */
    public synchronized void stop() {
        if (released) {
            return;
        }
        released = true;
        source.releaseCodec();
        texture.release();
        modelRunner.release();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
