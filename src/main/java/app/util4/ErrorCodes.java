/*
 * Ignores its argument and returns -1 for every exception, including null.
 */
package app.util4;

public abstract class ErrorCodes {
    public static int getErrorCode(CameraException cameraException) {
        return -1;
    }
}
