/*
 * Start hook called from detectFaceAroundPoint's onStart; its body is empty.
 */
package app.blur;

public  abstract class FaceDetectStarter {
    // Intentionally does nothing.
    public static void notifyStart(FaceDetector2.FaceDetectListener listener) {
    }
}
