package app.pose;

import org.opencv.android.OpenCVLoader;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfPoint3f;
import org.opencv.core.Point;
import org.opencv.core.Point3;

/**
 * Head pose from the 106 face landmarks (normalized x,y pairs) by solvePnP against a generic face
 * model in centimetres (x right, y up, the face looking down -z, origin inside the head), and the
 * projection of model points into the image in pixels.
 */
public class PoseProjector {
    /** Landmark ids: chin, nose tip, outer eye corners, mouth corners, contour at eye level. */
    private static final int[] LANDMARK_IDS = {16, 46, 52, 61, 84, 90, 0, 32};
    /**
     * Same order as LANDMARK_IDS: each model point pairs with the landmark at its index.
     */
    private static final Point3[] MODEL_POINTS = {
            new Point3(0.0, -11.5, -8.1),
            new Point3(0.0, -3.0, -11.0),
            new Point3(-4.5, 1.5, -8.5),
            new Point3(4.5, 1.5, -8.5),
            new Point3(-2.5, -7.0, -9.5),
            new Point3(2.5, -7.0, -9.5),
            new Point3(-7.0, 1.0, -3.0),
            new Point3(7.0, 1.0, -3.0)};

    /** The model frame has y up; the camera frame y down. */
    private static Point3[] toCamera(Point3[] points) {
        Point3[] result = new Point3[points.length];
        for (int i = 0; i < points.length; i++) {
            result[i] = new Point3(points[i].x, -points[i].y, points[i].z);
        }
        return result;
    }

    public static FacePose estimatePose(float[] landmarks, int width, int height) {
        // Loads the native library before any Mat is made.
        OpenCVLoader.initDebug();
        Point[] image = new Point[LANDMARK_IDS.length];
        for (int i = 0; i < LANDMARK_IDS.length; i++) {
            int id = LANDMARK_IDS[i];
            // The highest id is 90, so landmarks needs at least 182 values.
            image[i] = new Point(landmarks[id * 2] * width, landmarks[id * 2 + 1] * height);
        }
        // Focal length is taken as the longer side, the centre is the image middle, and there is
        // no distortion. For example 1280x720 gives focal 1280 and centre (640, 360).
        double focal = Math.max(width, height);
        Mat camera = Mat.eye(3, 3, CvType.CV_64F);
        camera.put(0, 0, focal);
        camera.put(1, 1, focal);
        camera.put(0, 2, width / 2.0);
        camera.put(1, 2, height / 2.0);
        FacePose pose = new FacePose();
        pose.cameraMatrix = camera;
        pose.distCoeffs = new MatOfDouble(0, 0, 0, 0);
        pose.rvec = new Mat();
        pose.tvec = new Mat();
        // Model points go in y-down form to match image y, which grows downward.
        Calib3d.solvePnP(new MatOfPoint3f(toCamera(MODEL_POINTS)), new MatOfPoint2f(image), camera,
                pose.distCoeffs, pose.rvec, pose.tvec);
        Mat rotation = new Mat();
        Calib3d.Rodrigues(pose.rvec, rotation);
        // Back into the model frame: flip y on both sides of the camera rotation.
        float[] m = new float[16];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Entries mixing the y row with another column change sign, giving F R F with F =
                // diag(1, -1, 1).
                double sign = (row == 1) == (col == 1) ? 1 : -1;
                // col * 4 + row stores the matrix column-major.
                m[col * 4 + row] = (float) (sign * rotation.get(row, col)[0]);
            }
        }
        // The translation stays zero; the matrix holds rotation only.
        m[15] = 1f;
        pose.poseMatrix = m;
        return pose;
    }

    /** Model points in pixels, as x,y pairs. */
    public static float[] projectPoints(FacePose pose, Point3[] points) {
        MatOfPoint2f projected = new MatOfPoint2f();
        // The same y flip as in estimatePose, so the pixels line up with the solved pose.
        Calib3d.projectPoints(new MatOfPoint3f(toCamera(points)), pose.rvec, pose.tvec, pose.cameraMatrix,
                pose.distCoeffs, projected);
        Point[] result = projected.toArray();
        float[] xy = new float[result.length * 2];
        for (int i = 0; i < result.length; i++) {
            xy[i * 2] = (float) result[i].x;
            xy[i * 2 + 1] = (float) result[i].y;
        }
        return xy;
    }
}
