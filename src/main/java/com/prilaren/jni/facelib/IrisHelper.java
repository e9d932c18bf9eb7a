/*
 * Runs all iris native work on one dedicated daemon thread. init loads model bytes from an asset
 * through EncryptShaderUtil and initializes the native engine on that thread. nativeProcessIris
 * then sends each frame there and blocks the caller until the result returns. hasInit records
 * whether initialization succeeded, and processing returns null until it has. runOnNativeThread is
 * the single path all these calls take, which keeps every native call on the same thread.
 */
package com.prilaren.jni.facelib;

import com.prilaren.jni.exceptionhandle.ExceptionHelper2;
import com.prilaren.utils.EncryptShaderUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class IrisHelper {

    /**
     * The factory wraps each task so the worker records itself in nativeThread when it starts;
     * runOnNativeThread compares the current thread against it.
     */
    private static final ExecutorService NATIVE_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(() -> {
            nativeThread = Thread.currentThread();
            r.run();
        }, "IrisHelper-native");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile Thread nativeThread = null;

    private static volatile boolean hasInit = false;
    private static final int DISPOSE_ALL = -1;

    public static synchronized void init() {
        if (!hasInit) {
            // Stores the native init result, so a false return leaves hasInit false and the next
            // init call tries again.
            hasInit = runOnNativeThread(() -> nativeInitV3(EncryptShaderUtil.instance.getBinFromAsset("eyepupil/9d9b578100bae248.dat"), new byte[1], 3), false);
        }
    }

    public static synchronized void dispose() {
    }

    private static boolean nativeInitV3(byte[] modelData, byte[] configData, int deviceType) {
        return ExceptionHelper2.l111lll1lll(modelData, configData, deviceType);
    }

    private static void nativeDisposeV3(int deviceType) {
        ExceptionHelper2.ll1l11lllll(deviceType);
    }

    /**
     * Returns null when not initialized, when the native call throws, or when the wait is
     * interrupted. It is synchronized, so callers queue one at a time.
     */
    public static synchronized float[] nativeProcessIris(float[] leftEye, byte[] image, int srcWidth, int srcHeight, int pixelStride, int rotate, int deviceType) {
        if (hasInit) {
            return runOnNativeThread(() -> {
                float[] result = ExceptionHelper2.ll11l11l1l1(leftEye, image, srcWidth, srcHeight, pixelStride, rotate, deviceType);
                return result;
            }, null);
        }
        return null;
    }

    private interface NativeCall<T> {
        T call();
    }

    private static <T> T runOnNativeThread(NativeCall<T> call, T defaultValue) {
        // Running inline on the worker avoids a deadlock: submitting from the executor's only
        // thread and then waiting would block forever.
        if (Thread.currentThread() == nativeThread) {
            return call.call();
        } else {
            // Exceptions from the call come out of get as ExecutionException and are logged, not
            // rethrown.
            FutureTask<T> task = new FutureTask<>(call::call);
            NATIVE_EXECUTOR.execute(task);
            try {
                return task.get();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that get cleared, so the caller can still see the
                // interrupt.
                Thread.currentThread().interrupt();
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return defaultValue;
        }
    }
}
