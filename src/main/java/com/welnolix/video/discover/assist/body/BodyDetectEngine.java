/*
 * Runs body keypoint detection on a pixel buffer through one of two detectors, chosen by a static
 * backend number. detectPoints submits each request to a lazily created single-thread executor and
 * waits for the result. Inside that task the detector is initialised and run, and its coordinates
 * are mapped back through the InputLayout that computeLayout produced for the same backend. If
 * detection throws while backend 1 is active with GPU enabled, the pose holder is re-initialised
 * for CPU and the detection is retried once in the same task. release frees both detectors and
 * shuts the executor down until the next request.
 */
package com.welnolix.video.discover.assist.body;

import cpupose.CpuPoseConfig;
import cpupose.CpuPoseDetector;

import app.pose.PoseDetector;
import app.pose.PoseDetectorHolder;
import app.util6.Assertions;
import app.util6.GeometryUtils;

import com.welnolix.perfectme.MyApplication;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class BodyDetectEngine {
    /**
     * Selects the detector: 0 runs CpuPoseDetector and any other value runs PoseDetectorHolder. It
     * is read separately by computeLayout, initBackend and runDetector, so a change takes effect
     * at the next call of each, and setting it re-initialises nothing.
     */
    private static volatile int backend = 0;
    /**
     * Created lazily by ensureExecutor and set to null by shutdownExecutor; both write it only
     * while holding lock.
     */
    private static volatile ExecutorService executor;
    private static final Object lock = new Object();

    public static class InputLayout {
        public int width;
        public int height;
        public int padX;
        public int padY;
    }

    /**
     * Blocks the caller until the single executor thread finishes. Returns null when detection
     * fails, the wait is interrupted or the task throws. The layout must come from computeLayout
     * under the current backend, since normalize undoes exactly that padding.
     */
    public static float[] detectPoints(ByteBuffer buffer, InputLayout layout, List parts) {
        Future<float[]> future;
        // Holding lock across ensureExecutor and submit keeps shutdownExecutor from setting the
        // executor to null between the two calls.
        synchronized (lock) {
            ensureExecutor();
            future = executor.submit(() -> {
                float[] points = null;
                // This is the same monitor that release and runDetector synchronise on, so release
                // waits for a running detection to finish.
                synchronized (BodyDetectEngine.class) {
                    try {
                        initBackend();
                        points = runDetector(buffer, layout.width, layout.height, parts);
                        normalize(points, layout);
                    } catch (Throwable ex) {
                        // The fallback applies only to backend 1 with GPU enabled. fallbackToCpu
                        // leaves backend at 1, so the retry still goes through PoseDetectorHolder,
                        // which is now initialised for CPU.
                        if (backend == 1 && PoseDetectorHolder.isGpuEnabled()) {
                            fallbackToCpu();
                            // Retry right here: this task already occupies the executor's only thread
                            try {
                                initBackend();
                                points = runDetector(buffer, layout.width, layout.height, parts);
                                normalize(points, layout);
                            } catch (Throwable retryEx) {
                                Assertions.reportThrowable(retryEx);
                                points = null;
                            }
                        } else {
                            Assertions.reportThrowable(ex);
                            points = null;
                        }
                    }
                }
                return points;
            });
        }
        try {
            return future.get();
        } catch (ExecutionException | InterruptedException e) {
            return null;
        }
    }

    private static synchronized float[] runDetector(ByteBuffer buffer, int width, int height,
                                                     List parts) {
        if (backend == 0) {
            return CpuPoseDetector.detect(buffer, width, height, parts);
        }
        return PoseDetectorHolder.convertAndDetect(buffer, width, height, parts);
    }

    // Maps detected coordinates into the unpadded area, scaled to 0..1
    private static void normalize(float[] points, InputLayout layout) {
        if (points == null || points.length <= 0) {
            return;
        }
        // Example: a width of 256 with padX 16 gives an effective width of 224, so a raw x of 128
        // becomes (128 - 16) / 224 = 0.5.
        int effectiveWidth = layout.width - layout.padX * 2;
        int effectiveHeight = layout.height - layout.padY * 2;
        // Index 0 is not a coordinate and is left unchanged. Pairs start at index 1, and the bound
        // keeps i + 1 inside the array, so a trailing unpaired value is skipped.
        for (int i = 1; i < points.length - 1; i += 2) {
            float rawX = points[i];
            float rawY = points[i + 1];
            points[i] = (rawX - layout.padX) / effectiveWidth;
            points[i + 1] = (rawY - layout.padY) / effectiveHeight;
        }
    }

    public static int getBackend() {
        return backend;
    }

    public static InputLayout computeLayout(int imageWidth, int imageHeight) {
        if (backend == 0) {
            return computeLayoutCpu(imageWidth, imageHeight);
        }
        return computeLayoutGpu(imageWidth, imageHeight);
    }

    private static int getInputSize() {
        return backend == 0 ? CpuPoseConfig.INPUT_SIZE : PoseDetector.INPUT_SIZE;
    }

    /**
     * Fits the image into a square of the input size, rounds each side up to a multiple of
     * CpuPoseConfig.STRIDE, and centres the fitted image in the extra space.
     */
    public static InputLayout computeLayoutCpu(int width, int height) {
        InputLayout layout = new InputLayout();
        float fixedSize = getInputSize();
        float[] extent = new float[]{fixedSize, fixedSize};
        // The fitted size is read back from extent after this call.
        GeometryUtils.fitRect(width, height, extent, extent);
        int fittedW = Math.round(extent[0]);
        int fittedH = Math.round(extent[1]);
        double stride = CpuPoseConfig.STRIDE;
        // Example with a stride of 16: a fitted width of 250 gives ceil(15.625) = 16 strides, so
        // the buffer is 256 wide and padX is (256 - 250) / 2 = 3. Integer division puts any odd
        // leftover pixel on the right or bottom.
        int alignedW = (int) (Math.ceil(fittedW / stride) * stride);
        int alignedH = (int) (Math.ceil(fittedH / stride) * stride);
        layout.width = alignedW;
        layout.height = alignedH;
        layout.padX = (alignedW - fittedW) / 2;
        layout.padY = (alignedH - fittedH) / 2;
        return layout;
    }

    /**
     * Unlike the CPU layout, the buffer is always the full square input size; only the padding
     * changes with the image's aspect ratio.
     */
    public static InputLayout computeLayoutGpu(int imageWidth, int imageHeight) {
        InputLayout layout = new InputLayout();
        int targetSize = getInputSize();
        float[] extent = new float[]{targetSize, targetSize};
        GeometryUtils.fitRect(imageWidth, imageHeight, extent, extent);
        int fittedW = Math.round(extent[0]);
        int fittedH = Math.round(extent[1]);
        layout.width = targetSize;
        layout.height = targetSize;
        layout.padX = (targetSize - fittedW) / 2;
        layout.padY = (targetSize - fittedH) / 2;
        return layout;
    }

    /**
     * Called before every detection, including the retry. CpuPoseDetector.init is called each
     * time, while the holder path goes through initIfNeeded.
     */
    private static void initBackend() {
        if (backend == 0) {
            CpuPoseDetector.init(MyApplication.appContext);
        } else {
            PoseDetectorHolder.initIfNeeded(MyApplication.appContext);
        }
    }

    /**
     * Double-checked creation: the volatile read skips the lock once an executor exists. Because
     * the executor has one thread, detections run one at a time in submission order.
     */
    private static void ensureExecutor() {
        if (executor != null) {
            return;
        }
        synchronized (lock) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
        }
    }

    public static boolean isCpu() {
        return backend == 0;
    }

    private static void fallbackToCpu() {
        if (backend == 1) {
            PoseDetectorHolder.init(MyApplication.appContext, ComputeBackend.CPU);
        }
    }

    /**
     * Frees both detectors whichever backend is active. The executor is created again by the next
     * detectPoints call.
     */
    public static synchronized void release() {
        CpuPoseDetector.release();
        PoseDetectorHolder.release();
        shutdownExecutor();
    }

    public static void setBackend(int newBackend) {
        backend = newBackend;
    }

    private static void shutdownExecutor() {
        if (executor == null) {
            return;
        }
        synchronized (lock) {
            if (executor != null) {
                executor.shutdown();
                executor = null;
            }
        }
    }
}
