/*
 * Decodes the first video track of a file onto a GL surface and serves single frames by timestamp.
 * The constructor starts a GL render thread, and once its context is ready start2 starts a decoder
 * thread that configures MediaCodec and runs decodeLoop. requestFrame stores a target time and
 * wakes the loop. The loop seeks or decodes forward, renders the first frame within 2.5 frame
 * durations of the target, then waits on lock. onFrameAvailable draws each rendered frame on the
 * GL thread and calls FrameCallback when its flags ask for it; playback wraps at end of stream,
 * and stop ends the loop.
 */
package app.effect3;

import texture.EffectLayerRenderer;
import texture.GlRenderThread;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.text.TextUtils;

import java.nio.ByteBuffer;

import app.util6.DeviceWhitelist;
import app.util2.MediaMerger;

public class VideoDecoder implements SurfaceTexture.OnFrameAvailableListener {

    private GlRenderThread renderer;
    private long lastPts = -1;// 上一次解码的pts
    private MediaExtractor extractor;
    public MediaCodec codec;
    private String source;

    /**
     * The decoder thread holds this for the whole of decodeLoop and gives it up only inside
     * lock.wait, so wakeDecoder and stop can enter their synchronized blocks only while the loop
     * is waiting or not running.
     */
    public final Object lock = new Object();
    private boolean stopped;

    /**
     * Timeout of 10 ms for each input or output dequeue, so a wait for a buffer holds up the loop
     * at most about this long per call.
     */
    private final long timeoutUs = 10000;

    private int width;
    private int height;
    private int frameRate;
    private long durationUs;
    /**
     * Set by the first decoded output frame and never cleared; pending seeks are deferred until it
     * is set.
     */
    private boolean frameReady;
    /**
     * True from an accepted request until a frame satisfies it; while set, requests that are not
     * exports are dropped.
     */
    private boolean frameRequested;
    private FrameCallback frameCallback;

    /**
     * Target presentation time in microseconds; a negative value means no target yet, and the loop
     * then defaults it to half the duration.
     */
    private long seekTime;
    private boolean seekPending; // ⭐ 是否有 seek 等待执行

    /**
     * When set, a matching frame is rendered without the loop pausing, and onFrameAvailable
     * consumes the flag instead of calling back.
     */
    private boolean renderNow;

    /**
     * notifyPending asks onFrameAvailable for one callback after a save request; forceNotify does
     * the same for an export and takes precedence.
     */
    private boolean notifyPending;
    private boolean forceNotify;

    // 允许自身 seekTo帧前后偏移量
    private final long maxJumpUs = 2 * 1000000;

    //1000000 / 24
    private long frameDurationUs = 41666;

    /**
     * Presentation time of the first decoded output frame, -1 until one arrives.
     */
    private long startTime = -1;

    /**
     * Decoding can't start here: start2 is deferred to the render thread's ready callback, and
     * configureCodec renders into renderer.surface.
     */
    public VideoDecoder(EGLContext shareEglContext, String source) {
        this.source = source;
        // 1.启动 GL 渲染线程
        renderer = new GlRenderThread(shareEglContext);
        renderer.setFrameListener(this);

        // 激活 GL 上下文后，再启动解码线程
        renderer.setReadyListener(this::start2);
    }

    /**
     * The notify runs on the caller's thread, not the GL thread, and takes the lock there before
     * waking the decoder thread.
     */
    private void wakeDecoder() {
        if (renderer != null) {
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    /**
     * True when the last decoded frame is at or after the target by at most 2.5 frame durations.
     * At 24 fps the window is 104165 µs: target 1,000,000 with lastPts 1,080,000 matches, lastPts
     * 990,000 (still before the target) does not, and a negative target never matches.
     */
    private boolean isWithinFrame(long targetTs) {
        return targetTs >= 0 //
                && lastPts >= targetTs //
                && (lastPts - targetTs <= frameDurationUs * 2.5);
    }

    /**
     * Decoding only moves forward, so a seek is needed when the last frame is more than 2.5 frame
     * durations past the target, or the target is over 2 s away in either direction; smaller
     * forward gaps are closed by decoding on. Example: lastPts 5 s, target 2 s seeks; target 6 s
     * does not. With nothing decoded (lastPts -1) it never seeks.
     */
    private boolean isSeekNeeded(long targetTs) {
        return lastPts >= 0 //
                && (lastPts - targetTs > frameDurationUs * 2.5f || Math.abs(lastPts - targetTs) > maxJumpUs);
    }

    /**
     * Nulls each reference after freeing it, so a second call does nothing.
     */
    private void release() {
        //  5. 资源释放
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }

    /**
     * Stores the stream's true width and height, which onFrameAvailable passes to drawFrame, even
     * when the codec is asked for a smaller size.
     */
    private void configureCodec(MediaFormat format) {
        if (DeviceWhitelist.isSpecialDevice()) {
            if (format.containsKey(MediaFormat.KEY_WIDTH)) {
                width = format.getInteger(MediaFormat.KEY_WIDTH);
            }
            if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
                height = format.getInteger(MediaFormat.KEY_HEIGHT);
            }
            codec.configure(format, renderer.surface, null, 0);
        } else {
            // Asks for a reduced decode size: the shorter side is min(width, height) capped at
            // 160, and the longer side follows the aspect ratio, rounded up to a multiple of 16.
            // Example: 1920x1080 gives 160 and (int)284.44 = 284, rounded to 288, so 288x160 is
            // tried first.
            int ww = 0;
            int hh = 0;
            if (format.containsKey(MediaFormat.KEY_WIDTH)) {
                ww = format.getInteger(MediaFormat.KEY_WIDTH);
                width = ww;
            }
            if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
                hh = format.getInteger(MediaFormat.KEY_HEIGHT);
                height = hh;
            }
            int square = Math.min(ww, hh);
            int squareMaxW = 2000;
            // 起始边长不超过 160
            int squareW = square;
            if (160 <= squareW) {
                squareW = 160;
            }

            boolean vertical = false;
            if (hh > ww) {
                vertical = true;
            }

            // Each rejected configure grows the shorter side by 16 and tries again; once it
            // reaches 2000 the loop stops trying, and the codec stays unconfigured.
            while (true) {
                if (squareW < squareMaxW) {
                    if (vertical) {
                        float vRate = (hh * 1.0f / ww);
                        int vHeight = (int) (vRate * squareW);
                        if (vHeight % 16 != 0) {
                            vHeight = (vHeight / 16 + 1) * 16;
                        }
                        format.setInteger(MediaFormat.KEY_WIDTH, squareW);
                        format.setInteger(MediaFormat.KEY_HEIGHT, vHeight);
                    } else {
                        float vRate = (ww * 1.0f / hh);
                        int vWidth = (int) (vRate * squareW);
                        if (vWidth % 16 != 0) {
                            vWidth = (vWidth / 16 + 1) * 16;
                        }
                        format.setInteger(MediaFormat.KEY_WIDTH, vWidth);
                        format.setInteger(MediaFormat.KEY_HEIGHT, squareW);
                    }

                    try {
                        codec.configure(format, renderer.surface, null, 0);//surface保存解码帧
                        break;
                    } catch (Exception e) {
                        squareW = squareW + 16;
                    }
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Runs on the decoder thread. Each pass applies a pending seek, feeds at most one input
     * sample, then takes at most one output buffer.
     */
    private void decodeLoop() {
        try {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();// 记录ByteBuffer索引，捕获的pstTimeUs
            codec.start();
            Thread.sleep(100); // 稳定时间
            synchronized (lock) {

                boolean doneDecoding = false;
                decodeLoop:
                while (!stopped) {
                    // 设置目标时间戳
                    if (seekPending && frameReady) {
                        seekPending = false;
                        // When the first frame came out at pts 0 and no export is pending, the
                        // frame after the seek is rendered without pausing the loop.
                        if (!forceNotify && startTime == 0) {
                            renderNow = true;
                        }
                        // ✅ seek + flush 只在解码线程执行
                        extractor.seekTo(seekTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        codec.flush();
                        doneDecoding = false;
                        continue decodeLoop;
                    }

                    // 送入输入数据
                    if (!doneDecoding) {
                        // After end of stream is queued, no more input is fed until a seek or
                        // loop-back clears doneDecoding.
                        int inputIndex = codec.dequeueInputBuffer(timeoutUs);
                        if (inputIndex > -1) {
                            ByteBuffer inputBuffer = codec.getInputBuffer(inputIndex);
                            int sampleSize = extractor.readSampleData(inputBuffer, 0);
                            if (sampleSize >= 0) {
                                long presentationTimeUs = extractor.getSampleTime();
                                codec.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, 0);
                                extractor.advance(); // 推进帧位置
                            } else {
                                // 标记 EOS
                                codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                doneDecoding = true;
                            }
                        }
                    }

                    // 获取输出帧
                    int outputIndex = codec.dequeueOutputBuffer(info, timeoutUs);
                    // Status codes carry no frame, so the loop just tries again.
                    switch (outputIndex) {
                        case MediaCodec.INFO_TRY_AGAIN_LATER:
                            continue decodeLoop;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            continue decodeLoop;
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            continue decodeLoop;
                    }

                    if (outputIndex >= 0) {
                        markFrameDecoded();
                        if (startTime == -1) {
                            startTime = info.presentationTimeUs;
                        }
                        // With no request yet, the target defaults to mid-stream (5 s for a 10 s
                        // clip); a target past the end wraps, 23 s becoming 3 s.
                        if (seekTime < 0 && durationUs > 0) {
                            seekTime = durationUs / 2;
                        }
                        if (seekTime > durationUs) {
                            seekTime = seekTime % durationUs;
                        }

                        // At end of stream the last real frame's pts becomes the duration and
                        // clamps the target, then decoding restarts from 0, so the clip loops
                        // until a matching frame appears.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            seekTime = Math.min(seekTime, lastPts);
                            durationUs = lastPts;
                            extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                            codec.flush();
                            doneDecoding = false;
                            continue;
                        }

                        lastPts = info.presentationTimeUs;

                        // A frame inside the target window is rendered to the surface, which fires
                        // onFrameAvailable; frames outside it are dropped unrendered and only
                        // advance the decoder.
                        if (isWithinFrame(seekTime)) {
                            if (renderNow) {
                                // 直接渲染到SurfaceTexture，然后触发onFrameAvailable
                                codec.releaseOutputBuffer(outputIndex, true);
                            } else {
                                // Clears frameRequested so the next requestFrame is accepted, then
                                // parks until wakeDecoder or stop notifies.
                                codec.releaseOutputBuffer(outputIndex, true);
                                // 当前帧已满足后再等待下次请求
                                frameRequested = false;
                                lock.wait();
                            }
                        } else {
                            codec.releaseOutputBuffer(outputIndex, false);
                        }

                    }
                }

                // Runs only after stop has ended the loop, while lock is still held.
                release();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void markFrameDecoded() {
        frameReady = true;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getTextureId() {
        if (renderer != null) {
            return renderer.getOutputTexture();
        }
        return -1;
    }

    /**
     * Sets up on a new thread: setDataSource is skipped for an empty source, and any setup or
     * decoding exception is logged and ends the thread. A frame rate in the format overrides
     * frameDurationUs, e.g. 30 fps gives 33333 µs; without one, 41666 stays.
     */
    public void start2() {
        new Thread(() -> {
            // 1. 初始化 MediaExtractor
            extractor = new MediaExtractor();
            try {
                if (!TextUtils.isEmpty(source)) {
                    extractor.setDataSource(source);
                }
                // 2. 找到第一个视频轨道
                int trackIndex = MediaMerger.findVideoTrack(extractor);
                extractor.selectTrack(trackIndex);

                // 3. 获取视频轨道的 MediaFormat 并初始化 MediaCodec
                MediaFormat format = extractor.getTrackFormat(trackIndex);
                String mime = format.getString(MediaFormat.KEY_MIME);

                if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    frameDurationUs = 1000000 / frameRate;
                }
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = format.getLong(MediaFormat.KEY_DURATION);
                }

                codec = MediaCodec.createDecoderByType(mime);
                configureCodec(format);

                // 6. 启动解码主循环
                decodeLoop();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Setting stopped and notifying lets a parked loop exit and release the codec. Renderer
     * cleanup is posted to run on the GL thread.
     */
    public void stop() {
        try {
            stopped = true;
            if (renderer != null) {
                synchronized (lock) {
                    lock.notify(); // 唤醒 decoder 线程
                    renderer.post(() -> renderer.release());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestFrame(long targetTimeUs, EffectLayerRenderer.MediaType2 mediaType2, boolean needSaveFrame, boolean startExport) {
        // While a request is outstanding, only export requests get through.
        if (frameRequested && !startExport) {
            return;
        }

        // Targets beyond a known duration wrap: with a 10 s clip, 23 s becomes 3 s.
        if (targetTimeUs > 0 && targetTimeUs > durationUs && durationUs > 0) {
            targetTimeUs = targetTimeUs % durationUs;
        }
        // 无需跳转时
        if (isWithinFrame(targetTimeUs)) {
            // The current frame already covers the target. A plain preview needs nothing more. A
            // save or export gets the callback at once unless an earlier save or export
            // notification is still pending.
            if (!needSaveFrame && !startExport) {
                return;
            }
            // frameCallback不为null，直接通知上游GL线程更新帧
            if (frameCallback != null && !forceNotify && !notifyPending) {
                frameCallback.onFrameDecoded();
                return;
            }
        }

        // From here the decoder must produce a frame, and these flags tell onFrameAvailable
        // whether to call back.
        this.notifyPending = needSaveFrame;
        this.forceNotify = startExport;

        // Image media and save requests render without pausing the loop.
        if (mediaType2 == EffectLayerRenderer.MediaType2.IMAGE || (needSaveFrame)) {
            renderNow = true;
        }
        frameRequested = true;

        // 通知 decoderThread，仅设置标志，不直接 seek
        if (isSeekNeeded(targetTimeUs)) {
            if (!seekPending) {
                seekPending = true;
            }
        }
        // seekTime is stored even when no seek is flagged, so forward targets are reached by
        // decoding on.
        this.seekTime = targetTimeUs;
        wakeDecoder(); // 触发 decoderThread 响应
    }

    public void setFrameCallback(FrameCallback callback) {
        this.frameCallback = callback;
    }

    /**
     * Draws every frame at the stream's original size, then checks the one-shot flags: a pending
     * renderNow is consumed with no callback; otherwise forceNotify wins over notifyPending, and
     * each flag is cleared before its callback.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        try {
            //在 renderer 的 GL 线程上下文中运行的
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(renderer.transformMatrix);

            renderer.drawFrame(width, height);

            if (renderNow) {
                renderNow = false;
                return;
            }

            if (frameCallback != null && forceNotify) {
                forceNotify = false;
                frameCallback.onFrameDecoded();
            } else {
                if (frameCallback != null && notifyPending) {
                    notifyPending = false;
                    frameCallback.onFrameDecoded();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the consumer that the texture holds the requested frame, either after a draw or at
     * once from requestFrame when the current frame already matches.
     */
    public interface FrameCallback {
        void onFrameDecoded();
    }

}
