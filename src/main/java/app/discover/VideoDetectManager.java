/*
 * Runs per-type detection over one video and routes results into CacheManager's caches. start
 * opens a frame reader, resets the caches, preloads frame and color results from DiscoverCache and
 * builds one detector per cache. Detectors work once clearDetectedFrames attaches them to the
 * reader, and startPlayer runs a separate processor over the frame and color caches. Completion
 * switches the caches' initialized flags and reaches the callback on the main thread; stop tears
 * everything down and releases the detectors on a background thread.
 */
package app.discover;

import android.net.Uri;

import app.util2.UriUtil;
import app.util6.Assertions;
import app.util6.Logger;
import app.util6.ThreadUtil;

import discover.DiscoverCache;

import com.welnolix.video.discover.assist.body.BodyDetectEngine;

import facedata.FaceFrame;
import facedata.FaceRegions;
import facedata.ShapeData;

import app.segment.AcneDetector;
import app.segment.BodyDetector;
import app.segment.Detector;
import app.segment.FrameProcessor;
import app.segment.GrayDetector;
import app.segment.IrisDetector;
import app.segment.LandmarkDetector;
import app.segment.RgbaDetector;
import app.segment.SegmentPipeline;

import app.video2.VideoFrameProcessor;

import bitmask.BitmaskUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoDetectManager {
    public interface DetectCallback {
        void onResult();

        void onCompleted();

        void onTimeChanged(long timeUs);
    }

    /**
     * Read only inside runnables posted to the main thread and nulled by stop, so posts still
     * pending deliver nothing.
     */
    private DetectCallback callback;
    /**
     * One thread, so detector releases from successive stop calls run in call order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set first in start and cleared first in stop; listeners, dispatchTask and startPlayer check
     * it so nothing new starts after stop.
     */
    private volatile boolean running = false;

    private volatile FrameProcessor player;
    private VideoFrameProcessor reader;

    private LandmarkDetector colorDecoder;      // 关键点
    private BodyDetector maskDecoder;
    private RgbaDetector lutDecoder;
    private GrayDetector textureDecoder;
    private SegmentPipeline frameSource;
    private IrisDetector audioDecoder;
    private AcneDetector stickerDecoder;

    private String sourcePath;

    private final VideoFrameProcessor.ProcessorListener readerListener = new VideoFrameProcessor.ProcessorListener() {
        @Override
        public void onFrameProcessed(long timeStamp) {
            notifyTime(timeStamp);
        }

        // Reader completion marks caches 4 and 8 initialized only if their detectors report
        // enabled.
        @Override
        public void onAllDone() {
            if (!running) {
                return;
            }
            if (null != lutDecoder) {
                CacheManager.getInstance().setEnable(4, lutDecoder.isEnabled());
            }
            if (null != frameSource) {
                CacheManager.getInstance().setEnable(8, frameSource.isEnabled());
            }
            notifyCompleted();
        }
    };

    private final FrameProcessor.Listener playerListener = new FrameProcessor.Listener() {
        @Override
        public void onFrame(long timeStamp) {
            notifyTime(timeStamp);
            CacheManager.getInstance().currentTimeUs = timeStamp;
        }

        // The player was built over the frame and color caches, so finishing marks flags 1 and 2
        // initialized. It then drops the player and enables the landmark and body detectors.
        @Override
        public void onFinished() {
            if (!running) {
                return;
            }
            CacheManager.getInstance().setEnable(1, true);
            CacheManager.getInstance().setEnable(2, true);
            releasePlayer();
            if (colorDecoder != null) {
                colorDecoder.setEnabled(true);
            }
            if (maskDecoder != null) {
                maskDecoder.setEnabled(true);
            }
            notifyCompleted();
        }
    };

    /**
     * Null slots from getDecoders and calls after stop are dropped.
     */
    private void dispatchTask(Detector task) {
        if (null == task) return;
        if (!running) return;
        reader.addListener(task);
    }

    /**
     * Returns the color-cache entry if present; otherwise it runs the body detector on the buffer
     * and reads again, which still yields null without a detector or a stored result. Reading the
     * field once keeps the null check and the call on the same detector if stop nulls it
     * meanwhile.
     */
    public ShapeData getOrDecodeFrameBuffer(ByteBuffer buffer, BodyDetectEngine.InputLayout layout, long timeStamp) {
        ShapeData result = CacheManager.getInstance().getColorAt(timeStamp);
        if (result != null) return result;
        BodyDetector decoder = maskDecoder;
        if (decoder != null) {
            decoder.detectFromBuffer(buffer, layout, timeStamp);
            notifyTime(timeStamp);
        }
        return CacheManager.getInstance().getColorAt(timeStamp);
    }

    /**
     * Same pattern over the frame cache and landmark detector. The segment, iris and acne
     * detectors fetch landmarks here, so a result already in the frame cache is reused rather than
     * recomputed.
     */
    private FaceFrame getOrDecodeFrame(byte[] rgba, int width, int height, long timeStamp) {
        FaceFrame result = CacheManager.getInstance().getFrameAt(timeStamp);
        if (result != null) return result;
        LandmarkDetector decoder = colorDecoder;
        if (decoder != null) {
            decoder.detectLandmarks(rgba, width, height, timeStamp, true);
            notifyTime(timeStamp);
        }
        return CacheManager.getInstance().getFrameAt(timeStamp);
    }

    public FaceRegions getOrDecodeMask(byte[] rgba, int width, int height, long timeStamp) {
        FaceRegions result = CacheManager.getInstance().getStickerAt(timeStamp);
        if (result != null) return result;
        AcneDetector decoder = stickerDecoder;
        if (decoder != null) {
            decoder.detect(rgba, width, height, timeStamp);
            notifyTime(timeStamp);
        }
        return CacheManager.getInstance().getStickerAt(timeStamp);
    }

    /**
     * Bits match CacheManager.getItemsByType, and each detector was built over the cache at its
     * bit; for example, flag 16 is the iris detector on getMaskData. Slots are null before start
     * and after stop.
     */
    private List<Detector> getDecoders(int type) {
        List<Detector> decoders = new ArrayList<>();
        if (BitmaskUtil.hasFlag(type, 1)) {
            decoders.add(colorDecoder);
        }
        if (BitmaskUtil.hasFlag(type, 2)) {
            decoders.add(maskDecoder);
        }
        if (BitmaskUtil.hasFlag(type, 4)) {
            decoders.add(lutDecoder);
        }
        if (BitmaskUtil.hasFlag(type, 8)) {
            decoders.add(frameSource);
        }
        if (BitmaskUtil.hasFlag(type, 16)) {
            decoders.add(audioDecoder);
        }
        if (BitmaskUtil.hasFlag(type, 32)) {
            decoders.add(textureDecoder);
        }
        if (BitmaskUtil.hasFlag(type, 64)) {
            decoders.add(stickerDecoder);
        }
        return decoders;
    }


    public static VideoDetectManager getInstance() {
        return Holder.INSTANCE;
    }

    private void notifyCompleted() {
        ThreadUtil.runOnMain(() -> {
            if (callback != null) {
                callback.onCompleted();
            }
        });
    }

    /**
     * callback is read when the runnable runs, not when it is posted, so a stop in between
     * suppresses delivery.
     */
    public void notifyTime(long timeUs) {
        ThreadUtil.runOnMain(() -> {
            if (callback != null) {
                callback.onTimeChanged(timeUs);
            }
        });
    }

    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player = null;
        }
    }

    /**
     * Acts only while running and with no player; content and file paths open as a Uri, others as
     * a plain path, as in start.
     */
    public void startPlayer() {
        if (!running) return;
        if (player != null) return;
        DualCache cache = CacheManager.getInstance().getFrameData();

        DualCache audioCache = CacheManager.getInstance().getColorData();
        player = new FrameProcessor(cache, audioCache);
        player.setListener(playerListener);

        if (UriUtil.isContentOrFileUri(sourcePath)) {
            Uri uri = Uri.parse(sourcePath);
            player.setSourceUri(uri);
        } else {
            player.setSourcePath(sourcePath);
        }
    }

    /**
     * Attaches the detectors selected by the type bitmask to the reader; TimeRangeTracker.start
     * calls it once per registered type.
     */
    public void clearDetectedFrames(int type) {
        for (Detector decoder : getDecoders(type)) {
            dispatchTask(decoder);
        }
    }

    public void seek(long timeUs) {
        if (reader != null) {
            reader.seek(timeUs);
        }
    }

    public void setFrameListener(SegmentPipeline.ResultListener listener) {
        frameSource.setListener(listener);
    }

    /**
     * Needs start first, since reader is null before it. It also registers readerListener, so
     * reader completion is reported only after this call.
     */
    public void setCallback(DetectCallback callback) {
        this.callback = callback;
        reader.setListener(readerListener);
    }

    /**
     * Checks the reader's listeners; TimeRangeTracker uses it to decide whether to report its
     * progress ceiling at once.
     */
    public boolean isPlayerReady() {
        return reader != null && reader.allListenersReady();
    }

    public void start(String sourcePath, boolean replace) {
        if (running) return;
        running = true;

        this.sourcePath = sourcePath;

        if (UriUtil.isContentOrFileUri(sourcePath)) {
            Uri uri = Uri.parse(sourcePath);
            reader = new VideoFrameProcessor(uri);
        } else {
            reader = new VideoFrameProcessor(sourcePath);
        }

        // Reset comes before the getters so the preload and detectors below write into the new
        // caches, not ones from an earlier run.
        CacheManager.getInstance().reset();
        DualCache frameCache = CacheManager.getInstance().getFrameData();
        DualCache colorCache = CacheManager.getInstance().getColorData();
        DualCache lutCache = CacheManager.getInstance().getTextureData();
        DualCache audioCache = CacheManager.getInstance().getAudioData();
        DualCache maskCache = CacheManager.getInstance().getMaskData();
        DualCache textureCache = CacheManager.getInstance().getLutData();
        DualCache stickerCache = CacheManager.getInstance().getStickerData();
        //加载查找表
        DiscoverCache.loadCache(sourcePath, (frames, colors) -> {
            if (running) {
                ThreadUtil.runOnMain(() -> {
                    colorCache.addAll((java.util.Map) colors);
                    frameCache.addAll((java.util.Map) frames);
                    if (callback != null) {
                        callback.onResult();
                    }
                });
            }
            return null;
        });

        colorDecoder = new LandmarkDetector(frameCache);
        maskDecoder = new BodyDetector(colorCache);
        lutDecoder = new RgbaDetector(lutCache);
        textureDecoder = new GrayDetector(textureCache);

        frameSource = new SegmentPipeline(audioCache);
        frameSource.setFrameSource((rgba, width, height, timeStamp) -> getOrDecodeFrame(rgba, width, height, timeStamp));

        audioDecoder = new IrisDetector(maskCache);
        audioDecoder.setIrisSource((rgba, width, height, timeStamp) -> getOrDecodeFrame(rgba, width, height, timeStamp));

        stickerDecoder = new AcneDetector(stickerCache);
        stickerDecoder.setAcneSource((rgba, width, height, timeStamp) -> getOrDecodeFrame(rgba, width, height, timeStamp));
    }

    /**
     * running and callback are cleared first so listeners, pending posts and dispatchTask stop
     * acting.
     */
    public void stop() {
        if (!running) return;
        running = false;
        Logger.logError("VideoDetectManager2", "release: ");
        callback = null;
        if (reader != null) {
            reader.release();
            reader = null;
        }
        releasePlayer();
        // Detectors are copied to locals before the fields are nulled, so getOrDecode calls now
        // find none while the background task releases the old ones.
        LandmarkDetector currentColorDecoder = colorDecoder;
        BodyDetector currentMaskDecoder = maskDecoder;
        RgbaDetector currentLutDecoder = lutDecoder;
        SegmentPipeline currentFrameSource = frameSource;
        IrisDetector currentAudioDecoder = audioDecoder;
        AcneDetector currentStickerDecoder = stickerDecoder;

        colorDecoder = null;
        maskDecoder = null;
        lutDecoder = null;
        frameSource = null;
        audioDecoder = null;
        stickerDecoder = null;

        CacheManager.getInstance().clearAll();
        executor.execute(() -> {
            // Released in this fixed order after the caches were cleared; a throwable from any
            // step ends the sequence and goes to Assertions.reportThrowable.
            try {
                currentColorDecoder.release();
                currentFrameSource.stop();
                currentMaskDecoder.release();
                currentLutDecoder.stop();
                currentAudioDecoder.release();
                currentStickerDecoder.release();
                BodyDetectEngine.release();
            } catch (Throwable throwable) {
                Assertions.reportThrowable(throwable);

            }
        });
    }

    private static abstract class Holder {
        private static final VideoDetectManager INSTANCE = new VideoDetectManager();
    }
}
