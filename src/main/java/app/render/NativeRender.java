/*
 * Gates face feature detection behind a static init flag. renderPixels returns null for null data
 * or before init; otherwise it delegates to FaceDetectionManager with scale 1 mapped to true. All
 * methods synchronize on the class.
 */
package app.render;

import app.engine.FaceDetectionManager;

abstract public class NativeRender {
    private static boolean initStatus;

    public synchronized static float[] renderPixels(byte[] data, int width, int height, int degree, int scale) {
        if (data == null || !initStatus) {
            return null;
        }

        return FaceDetectionManager.getInstance().detectFaceFeatures(data, width, height, degree, scale == 1);
    }

    public synchronized static void setRenderState(int state) {

    }

    public synchronized static void init() {
        if (!initStatus) {
            initStatus = true;
        }
        setRenderState(0);
        setRenderState(1);
    }
}
