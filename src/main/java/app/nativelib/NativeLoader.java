package app.nativelib;

/**
 * JNI需要加载的so文件
 */
public abstract class NativeLoader {

    private static boolean librariesLoaded;

    // Load native libraries if not already done
    public static void load() {
        if (librariesLoaded) {
            return;
        }
        synchronized (NativeLoader.class) { // make sure the static flag is changed atomically
            if (!librariesLoaded) {
                // The flag is set before loading, so a failed load is not retried on later calls.
                librariesLoaded = true;
                System.loadLibrary("ceres");
            }
        }
    }
}
