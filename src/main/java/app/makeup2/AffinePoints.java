/*
 * Maps a list of PointF through the affine transform that OpenCV fits to three source/destination
 * point pairs, returning a new list of transformed points.
 */
package app.makeup2;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

public abstract class AffinePoints {

    private static Point toPoint(PointF p) {
        return new Point(p.x, p.y);

    }

    /**
     * Only the first three entries of src and dst are used. The 2x3 matrix rows are [a b d; e f
     * g], so each point becomes (a*x+b*y+d, e*x+f*y+g). An empty input list gives an empty result.
     */
    public static List transformPoints(List points, PointF[] src, PointF[] dst) {
        MatOfPoint2f surArr = new MatOfPoint2f(new Point[]{toPoint(src[0]), toPoint(src[1]), toPoint(src[2])});
        MatOfPoint2f dstArr = new MatOfPoint2f(new Point[]{toPoint(dst[0]), toPoint(dst[1]), toPoint(dst[2])});
        Mat warpMat = Imgproc.getAffineTransform(surArr, dstArr);
        float a = (float)warpMat.get(0, 0)[0];
        float b = (float)warpMat.get(0, 1)[0];
        float d = (float)warpMat.get(0, 2)[0];
        float e = (float)warpMat.get(1, 0)[0];
        float f = (float)warpMat.get(1, 1)[0];
        float g = (float)warpMat.get(1, 2)[0];

        List result = new ArrayList();
        Iterator iter = points.iterator();
        while (iter.hasNext()) {
            PointF p = (PointF) iter.next();
            float x1 = p.x;
            float y1 = p.y;
            result.add(new PointF(a*x1+b*y1+d, e*x1+f*y1+g));
        }
        return result;
    }
}
