package app.blur;

import app.pixel.PixelFormat;

public class IrisDetector {

    /**
     * Once set by release, detectIris returns null for this object.
     */
    private volatile boolean locked = false;

    private synchronized void releaseNative() {
        try {
            com.prilaren.jni.facelib.IrisHelper.dispose();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Divides the values from index 1 onward in pairs by width and height, e.g. 320 at width 640
     * becomes 0.5.
     */
    private void normalize(float[] face, int w, int h) {
        for (int i = 1; i < face.length; i += 2) {
            face[i] /= w;
            face[i + 1] /= h;
        }
    }

    /**
     * Detects iris landmarks for a face in an RGBA image.
     *
     * @param data           pixel data.
     * @param width          image width.
     * @param height         image height.
     * @param face           face data; its first value must be positive.
     * @return normalized landmarks, {@code {0}} when none are found, or null on failure.
     */
    public synchronized float[] detectIris(byte[] data, int width, int height, float[] face) {
        if (locked) return null;

        if (data == null) {
            return null;
        }
        try {
            com.prilaren.jni.facelib.IrisHelper.init();

            // Init runs before this check, so rejected input still loads the native helper.
            if (face == null || face.length <= 0 || face[0] <= 0) return null;
            float[] result = com.prilaren.jni.facelib.IrisHelper.nativeProcessIris(face, data, data.length, width, height, PixelFormat.PIXEL_RGBA.getId(), 0);
            if (result == null || result.length <= 0) {
                // An empty native result is reported as {0}, unlike failures, which return null.
                result = new float[1];
                result[0] = 0;
            } else {
                normalize(result, width, height);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates and releases a detector on each call, so the native helper is set up and disposed
     * every time. It is static synchronized, so calls run one at a time.
     */
    public static synchronized float[] detect(byte[] data, int width, int height, float[] face) {
        IrisDetector detector = new IrisDetector();
        float[] ret = detector.detectIris(data, width, height, face);
        detector.release();
        return ret;
    }

    public void release() {
        if (locked) return;
        locked = true;
        releaseNative();
    }
}
