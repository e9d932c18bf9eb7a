/*
 * Builds two soft masks, A and B, from a 20-point left outline and a 20-point right outline, each
 * narrowed by a separate group of landmark points. The constructor scales the outlines and calls
 * computeAnchors, which derives each side's anchor point, mean radius and padded pixel bounds.
 * getMaskA and getMaskB rasterise their mask once with OpenCV and cache the resulting Texture
 * until release. When flipped is set, the getters mirror y against scale[1] so that bounds,
 * anchors and mask rows all use the same vertical orientation.
 */
package app.shape;

import android.graphics.Bitmap;

import app.gl4.Texture;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import app.util6.GeometryUtils;

public class BodyShapeMask {
    /**
     * Per-side results of computeAnchors and the lazily built masks; A uses leftContour and the
     * first landmark group, B uses rightContour and the second.
     */
    private float[] anchorA;
    private float[] anchorB;
    private float radiusA;
    private float radiusB;
    private float[] boundsA;
    private float[] boundsB;
    private float[] lipBoundsA;
    private float[] lipBoundsB;
    private Texture maskA;
    private Texture maskB;

    /**
     * landmarks stays in unscaled coordinates and is multiplied by scale whenever it is used,
     * whereas both contours are stored already scaled.
     */
    private final float[] landmarks;
    private final float[] scale;
    private boolean flipped;
    private final float[][] leftContour;
    private final float[][] rightContour;

    public BodyShapeMask(float[] landmarks, float[] contour, float[] scale, boolean flip) {
        this.landmarks = landmarks;
        // contour must hold at least 80 floats: x,y pairs for 20 left points at [0..39], followed
        // by 20 right points at [40..79].
        leftContour = new float[20][2];
        rightContour = new float[20][2];
        for (int i = 0; i < 20; i++) {
            leftContour[i][0] = contour[i * 2] * scale[0];
            leftContour[i][1] = contour[i * 2 + 1] * scale[1];
            rightContour[i][0] = contour[i * 2 + 20 * 2] * scale[0];
            rightContour[i][1] = contour[i * 2 + 1 + 20 * 2] * scale[1];
        }
        this.flipped = flip;
        this.scale =  scale;
        computeAnchors();
    }

    /**
     * Writes x, y, width, height into bounds, not the max corner; for points (2,3) and (10,7) the
     * result is {2, 3, 8, 4}.
     */
    private void boundsOf(float[][] poly, float[] bounds) {
        float minx = Float.MAX_VALUE, miny = Float.MAX_VALUE;
        float maxx = Float.MIN_VALUE, maxy = Float.MIN_VALUE;
        for (float[] poin : poly) {
            if (poin[0] < minx) minx = poin[0];
            if (poin[0] > maxx) maxx = poin[0];
            if (poin[1] < miny) miny = poin[1];
            if (poin[1] > maxy) maxy = poin[1];
        }
        bounds[0] = minx;
        bounds[1] = miny;
        bounds[2] = maxx - minx;
        bounds[3] = maxy - miny;
    }
    private void boundsOfIndices(float[] data, int[] indices, float[] bounds) {
        float minx = Float.MAX_VALUE, miny = Float.MAX_VALUE;
        float maxx = Float.MIN_VALUE, maxy = Float.MIN_VALUE;
        for (int index : indices) {
            float x = data[index * 2];
            float y = data[index * 2 + 1];
            if (x < minx) minx = x;
            if (x > maxx) maxx = x;
            if (y < miny) miny = y;
            if (y > maxy) maxy = y;
        }
        bounds[0] = minx;
        bounds[1] = miny;
        bounds[2] = maxx - minx;
        bounds[3] = maxy - miny;
    }

    /**
     * Scales each selected landmark into contour space and then subtracts the mask origin, so the
     * points line up with the outline drawn by polygon.
     */
    private MatOfPoint indexedPolygon(float[] data, int[] indices, float offx, float offy, float scalex, float scaley) {
        Point[] indexedPoly = new Point[indices.length];
        float x,y;
        for (int i = 0; i < indices.length; i++) {
            int index = indices[i];
            x = data[index * 2] * scalex - offx;
            y = data[index * 2 + 1] * scaley - offy;
            indexedPoly[i] = new Point(x, y);
        }
        return new MatOfPoint(indexedPoly);
    }
    private MatOfPoint polygon(float[][] data, float offx, float offy) {
        // Only the first 19 points form the outline; point 19 is the anchor set in computeAnchors
        // and is left out of the filled shape.
        Point[] poly = new Point[19];
        float x;
        float y;
        for (int i = 0; i < 19; i++) {
            x = data[i][0] - offx;
            y = data[i][1] - offy;
            poly[i] = new Point(x, y);
        }
        return new MatOfPoint(poly);
    }

    private void computeAnchors() {
        // Holds a reference to the contour row instead of a copy, so the anchor and the outline
        // share storage.
        anchorA = leftContour[19];
        anchorB = rightContour[19];
        float ra = 0;
        float rb = 0;
        for (int i = 0; i < 19; i++) {
            ra += GeometryUtils.distance2(anchorA, leftContour[i]);
            rb += GeometryUtils.distance2(anchorB, rightContour[i]);
        }
        // radius is the mean of GeometryUtils.distance2 from the anchor to the 19 outline points,
        // and it later sizes the erosion and blur kernels in the mask builders.
        radiusA = ra / 19.0f;
        radiusB = rb / 19.0f;

        float[] bounds = new float[4];
        boundsOf(leftContour, bounds);
        GeometryUtils.roundAll(bounds);
        // The bounds are rounded to whole pixels first so that the int casts in the mask builders
        // match the offsets subtracted from the polygon points.
        boundsA = GeometryUtils.insetBox(bounds, -16, -16);
        boundsOf(rightContour, bounds);
        GeometryUtils.roundAll(bounds);
        boundsB = GeometryUtils.insetBox(bounds, -16, -16);

        boundsOfIndices(landmarks, new int[]{52, 53, 72, 54, 55, 56, 73, 57}, bounds);
        // The landmark box is measured in unscaled coordinates, so all four fields are scaled
        // before rounding, matching how indexedPolygon scales those same points.
        bounds[0] *= scale[0];
        bounds[1] *= scale[1];
        bounds[2] *= scale[0];
        bounds[3] *= scale[1];
        GeometryUtils.roundAll(bounds);
        lipBoundsA = GeometryUtils.insetBox(bounds, -16, -16);
        boundsOfIndices(landmarks, new int[]{58, 59, 75, 60, 61, 62, 76, 63}, bounds);
        bounds[0] *= scale[0];
        bounds[1] *= scale[1];
        bounds[2] *= scale[0];
        bounds[3] *= scale[1];
        GeometryUtils.roundAll(bounds);
        lipBoundsB = GeometryUtils.insetBox(bounds, -16, -16);
    }

    public float[] getBoundsA() {
        if (!flipped) {
            return boundsA;
        }
        float[] bounds = boundsA.clone();
        // Mirrors the box vertically within height scale[1]; with scale[1] 1000, y 100 and height
        // 200, the returned y is 700. The unflipped path returns the stored array itself, not a
        // copy.
        bounds[1] = scale[1] - (bounds[1] + bounds[3]);
        return bounds;
    }
    public Texture getMaskA() {
        if (maskA == null) {
            float offx = boundsA[0];
            float offy = boundsA[1];
            int w = (int) boundsA[2];
            int h = (int) boundsA[3];
            // The Mat covers only the padded bounds, so all polygon points are shifted by the
            // bounds origin to fit inside it.
            Mat m_mask = Mat.zeros(h, w, CvType.CV_8UC1);
            MatOfPoint contour = polygon(leftContour, offx, offy);
            // Line type 16 is OpenCV's anti-aliased mode, which gives the filled edge partial
            // values instead of a hard step.
            Imgproc.fillConvexPoly(m_mask, contour, Scalar.all(255), 16);

            Mat lipmask = Mat.zeros(h, w, CvType.CV_8UC1);
            contour = indexedPolygon(landmarks, new int[]{52, 53, 72, 54, 55, 56, 73, 57}, offx, offy,  scale[0], scale[1]);
            Imgproc.fillConvexPoly(lipmask, contour, Scalar.all(255), 16);
            // Erosion shrinks the landmark region by a square of about 20% of the radius; radius
            // 100 gives a 20×20 kernel. Below radius 2.5 the size rounds to 0 and erosion is
            // skipped.
            int ksize = Math.round(radiusA * 0.2f);
            if (ksize > 0) {
                Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(ksize,ksize));
                Imgproc.erode(lipmask, lipmask, kernel);
            }
            // Keeps only pixels that lie both inside the outline and inside the eroded landmark
            // region.
            Core.bitwise_and(m_mask, lipmask, m_mask);

            ksize = Math.round(radiusA * 0.05f);
            // Radius 100 gives ksize 5, an 11×11 kernel with sigma about 1.67. Below radius 10,
            // ksize is 0 and the 1×1 kernel leaves the mask unchanged.
            Imgproc.GaussianBlur(m_mask, m_mask, new Size(ksize * 2 + 1, ksize * 2 + 1), ksize / 3.0);
            if (flipped) {
                // Flip code 0 reverses rows, which matches the mirrored y returned by getBoundsA
                // and getAnchorA.
                Core.flip(m_mask, m_mask, 0);
            }
            Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(m_mask, bm);
            // The bitmap is recycled right after the Texture is constructed from it; the Texture
            // is cached in maskA until release.
            maskA = new Texture(bm);
            bm.recycle();
        }
        return maskA;
    }
    public float getRadiusA() {
        return radiusA;
    }
    public float[] getAnchorA() {
        if (!flipped) {
            return anchorA;
        }
        // Same vertical mirror as getBoundsA, applied to a single point: with scale[1] 1000, y 300
        // becomes 700.
        float[] anchor = anchorA.clone();
        anchor[1] = scale[1] - anchor[1];
        return anchor;
    }

    public float[] getBoundsB() {
        if (!flipped) {
            return boundsB;
        }
        float[] bounds = boundsB.clone();
        bounds[1] = scale[1] - (bounds[1] + bounds[3]);
        return bounds;
    }
    /**
     * Same steps as getMaskA, applied to boundsB, rightContour, radiusB and the second landmark
     * group.
     */
    public Texture getMaskB() {
        if (maskB == null) {
            float offx = boundsB[0];
            float offy = boundsB[1];
            int w = (int) boundsB[2];
            int h = (int) boundsB[3];

            Mat m_mask = Mat.zeros(h, w, CvType.CV_8UC1);
            MatOfPoint contour = polygon(rightContour, offx, offy);
            Imgproc.fillConvexPoly(m_mask, contour, Scalar.all(255), 16);

            Mat lipmask = Mat.zeros(h, w, CvType.CV_8UC1);
            contour = indexedPolygon(landmarks,  new int[]{58, 59, 75, 60, 61, 62, 76, 63}, offx, offy,  scale[0], scale[1]);
            Imgproc.fillConvexPoly(lipmask, contour, Scalar.all(255), 16);
            int ksize = Math.round(radiusB * 0.2f);
            if (ksize > 0) {
                Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(ksize,ksize));
                Imgproc.erode(lipmask, lipmask, kernel);
            }
            Core.bitwise_and(m_mask, lipmask, m_mask);


            ksize = Math.round(radiusB * 0.05f);
            Imgproc.GaussianBlur(m_mask, m_mask, new Size(ksize * 2 + 1, ksize * 2 + 1), ksize / 3.0);
            if (flipped) {
                Core.flip(m_mask, m_mask, 0);
            }
            Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(m_mask, bm);
            maskB = new Texture(bm);
            bm.recycle();
        }
        return maskB;
    }
    public float getRadiusB() {
        return radiusB;
    }
    public float[] getAnchorB() {
        if (!flipped) {
            return anchorB;
        }
        float[] anchor = anchorB.clone();
        anchor[1] = scale[1] - anchor[1];
        return anchor;
    }

    /**
     * Only the cached textures are freed; anchors, bounds and radii remain valid, so a later
     * getMaskA or getMaskB call rebuilds its mask from them.
     */
    public void release() {
        if (maskA != null) {
            maskA.release();
            maskA = null;
        }
        if (maskB != null) {
            maskB.release();
            maskB = null;
        }
    }
}
