package app.pose;

import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;

/**
 * Head pose estimated by PoseProjector. poseMatrix is a column-major 4x4 rotation in the face
 * model's frame (x right, y up, the face looking down -z): rotating (0, 0, -1, 0) by it gives the
 * direction the face looks. rvec, tvec and the camera are what projectPoints needs.
 */
public class FacePose {
    /**
     * 16 floats. Only the upper 3x3 and [15] are set, so there is no translation.
     */
    public float[] poseMatrix;
    /**
     * rvec and tvec act on y-down points, as PoseProjector's toCamera gives them.
     */
    public Mat rvec;
    public Mat tvec;
    public Mat cameraMatrix;
    public MatOfDouble distCoeffs;
}
