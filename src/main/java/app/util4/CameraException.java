package app.util4;

/**
 * A camera failure, as ErrorCodes.getErrorCode takes it; callers read nothing from it.
 */
public class CameraException extends Exception {
}
