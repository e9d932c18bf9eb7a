/*
 * Static helpers for face landmark arrays stored as flat x,y float pairs, where point n sits at
 * indices 2n and 2n+1. reorderLandmarks picks 72 of 106 points into a new order. remapLandmarks
 * goes back from 72 points to 106. It copies each point it has a source for and fills the rest
 * from curves, interpolations and offsets over the 72 input points. renderCroppedBitmap cuts a
 * rectangle out of a bitmap and draws it over a blurred, dark-filled backdrop.
 */
package app.landmark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.SparseIntArray;

import androidx.core.util.Pair;

import app.curve5.BezierCurve;
import app.util6.GeometryUtils2;
import com.welnolix.perfectme.util.BitmapUtil;

public abstract class LandmarkUtils {

    /**
     * landmarkId 3 reads buf[6] and buf[7].
     */
    public static PointF pointAt(float[] buf, int landmarkId) {
        return new PointF(buf[landmarkId * 2], buf[landmarkId * 2 + 1]);
    }

    /**
     * Builds a new BezierCurve from the points in the given order on each call and returns its
     * pointAtLength(factor). remapLandmarks passes factors 1/3, 1/2 and 2/3.
     */
    public static PointF bezierPoint(PointF[] points, float factor) {
        BezierCurve curve = new BezierCurve(points);
        return curve.pointAtLength(factor);
    }

    public static void setPoint(float[] buf, int landmarkId, PointF point) {
        buf[landmarkId * 2 + 0] = point.x;
        buf[landmarkId * 2 + 1] = point.y;
    }

    /**
     * The result has the rect's size, with a fractional width or height truncated by the int
     * casts.
     */
    public static Bitmap renderCroppedBitmap(Bitmap bitmap, RectF faceRect) {
        Bitmap bg = Bitmap.createBitmap((int)faceRect.width(), (int)faceRect.height(), Bitmap.Config.ARGB_8888);
        bg.eraseColor(Color.parseColor("#111111"));
        Canvas canvas = new Canvas(bg);
        // This first copy sits 3% of the rect height higher than the final one. For a 200x300 rect
        // at (50, 80), it is drawn at (-50, -89), while the sharp copy is later drawn at (-50,
        // -80).
        canvas.drawBitmap(bitmap, -faceRect.left, -faceRect.top - faceRect.height() * 0.03f, null);
        // DST_OVER adds the gray only behind pixels that are not fully opaque.
        canvas.drawColor(Color.parseColor("#111111"), PorterDuff.Mode.DST_OVER);
        Bitmap fgBitmap = BitmapUtil.fastBlurBitmap(bg, 5, false);
        // bg is not needed after the blur, because the blurred bitmap is the one that is returned.
        if (!bg.isRecycled()) {
            bg.recycle();
        }
        if (BitmapUtil.isValid(fgBitmap)) {
            canvas = new Canvas(fgBitmap);
        }
        Paint paint = new Paint();
        // SRC_ATOP keeps the backdrop's alpha and draws the sharp source only where the backdrop
        // already has coverage.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, -faceRect.left, -faceRect.top, paint);
        return fgBitmap;
    }

    private static float[] QUAD_POSITIONS = new float[]{
            -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f
    };

    private static float[] QUAD_TEX_COORDS = new float[]{
            0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f
    };

    private static Pair quadPair = new Pair<>(QUAD_POSITIONS, QUAD_TEX_COORDS);

    private static final MeshData QUAD_MESH = new MeshData(
            new float[] {
                    0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f
            },
            new float[] {
                    -1.0f, -1.0f, +1.0f, -1.0f, -1.0f, +1.0f, +1.0f, +1.0f
            },
            new short[] {
                    0, 1, 2, 1, 2, 3
            });

    public static float[] reorderLandmarks(float[] stitch_lm) {
        // Entry k is the source point for output point k. Sources 78 and 79 each appear twice, at
        // outputs 47–48 and 55–56.
        int[] mapping = {0, 3, 6, 9, 12, 14, 16, 18, 20, 23, 26, 29, 32, 52, 53, 72, 54, 55, 56, 73, 57, 104, 33, 34, 35, 36, 67, 66, 65, 64, 58, 59, 75, 60, 61, 62, 76, 63, 105, 68, 39, 40, 41, 42, 71, 70, 69, 78, 78, 80, 82, 48, 50, 83, 81, 79, 79, 46, 84, 85, 87, 89, 90, 91, 93, 95, 97, 98, 99, 101, 102, 103};
        // 48 * 3 = 144 floats, which is 72 points, one per mapping entry. The source must hold at
        // least 106 points, because the mapping reads up to point 105.
        float[] fhz_lm = new float[48 * 3];
        for (int i = 0; i < fhz_lm.length; i += 2) {
            final int stitchId = mapping[i / 2] * 2;
            fhz_lm[i + 0] = stitch_lm[stitchId + 0];
            fhz_lm[i + 1] = stitch_lm[stitchId + 1];
        }
        // Output point 48 (floats 96 and 97) is replaced by the midpoint of points 47 and 49, so
        // it no longer repeats point 47.
        fhz_lm[96 + 0] = (fhz_lm[94] + fhz_lm[98]) / 2.0f;
        fhz_lm[96 + 1] = (fhz_lm[95] + fhz_lm[99]) / 2.0f;

        // In the same way, output point 55 becomes the midpoint of points 54 and 56.
        fhz_lm[110] = (fhz_lm[108] + fhz_lm[112]) / 2.0f;
        fhz_lm[111] = (fhz_lm[109] + fhz_lm[113]) / 2.0f;

        return fhz_lm;
    }

    /**
     * Takes 72 points (144 floats) and returns 106 points (212 floats).
     */
    public static float[] remapLandmarks(float[] old_lm) {
        // Keys are output indices and values are input indices. Some inputs feed two outputs: 84
        // and 96 both take 58, 90 and 100 take 62, 104 and 74 take 21, and 105 and 77 take 38.
        SparseIntArray mapping = new SparseIntArray();
        mapping.put(0, 0);
        mapping.put(3, 1);
        mapping.put(6, 2);
        mapping.put(9, 3);
        mapping.put(12, 4);
        mapping.put(14, 5);
        mapping.put(16, 6);
        mapping.put(18, 7);
        mapping.put(20, 8);
        mapping.put(23, 9);
        mapping.put(26, 10);
        mapping.put(29, 11);
        mapping.put(32, 12);
        mapping.put(52, 13);
        mapping.put(53, 14);
        mapping.put(72, 15);
        mapping.put(54, 16);
        mapping.put(55, 17);
        mapping.put(56, 18);
        mapping.put(73, 19);
        mapping.put(57, 20);
        mapping.put(104, 21);
        mapping.put(33, 22);
        mapping.put(34, 23);
        mapping.put(35, 24);
        mapping.put(36, 25);
        mapping.put(67, 26);
        mapping.put(66, 27);
        mapping.put(65, 28);
        mapping.put(64, 29);
        mapping.put(58, 30);
        mapping.put(59, 31);
        mapping.put(75, 32);
        mapping.put(60, 33);
        mapping.put(61, 34);
        mapping.put(62, 35);
        mapping.put(76, 36);
        mapping.put(63, 37);
        mapping.put(105, 38);
        mapping.put(68, 39);
        mapping.put(39, 40);
        mapping.put(40, 41);
        mapping.put(41, 42);
        mapping.put(42, 43);
        mapping.put(71, 44);
        mapping.put(70, 45);
        mapping.put(69, 46);
        mapping.put(78, 47);
        mapping.put(80, 49);
        mapping.put(82, 50);
        mapping.put(48, 51);
        mapping.put(50, 52);
        mapping.put(83, 53);
        mapping.put(81, 54);
        mapping.put(79, 56);
        mapping.put(46, 57);
        mapping.put(84, 58);
        mapping.put(85, 59);
        mapping.put(87, 60);
        mapping.put(89, 61);
        mapping.put(90, 62);
        mapping.put(91, 63);
        mapping.put(93, 64);
        mapping.put(95, 65);
        mapping.put(97, 66);
        mapping.put(98, 67);
        mapping.put(99, 68);
        mapping.put(101, 69);
        mapping.put(102, 70);
        mapping.put(103, 71);
        mapping.put(96, 58);
        mapping.put(100, 62);
        mapping.put(74, 21);
        mapping.put(77, 38);
        // The 32 output slots without a key stay 0 here. Each one is then set exactly once by the
        // steps below.
        float[] new_lm = new float[106 * 2];
        for (int i = 0; i < 106; i++) {
            final int newId = mapping.get(i, -1);
            if (newId >= 0) {
                final int d = i * 2;
                final int s = newId * 2;
                new_lm[d + 0] = old_lm[s + 0];
                new_lm[d + 1] = old_lm[s + 1];
            }
        }

        PointF pt0 = pointAt(old_lm, 0);
        PointF pt1 = pointAt(old_lm, 1);
        PointF pt2 = pointAt(old_lm, 2);
        PointF pt3 = pointAt(old_lm, 3);
        PointF pt4 = pointAt(old_lm, 4);
        PointF pt5 = pointAt(old_lm, 5);
        PointF pt6 = pointAt(old_lm, 6);
        PointF pt7 = pointAt(old_lm, 7);
        PointF pt8 = pointAt(old_lm, 8);
        PointF pt9 = pointAt(old_lm, 9);
        PointF pt10 = pointAt(old_lm, 10);
        PointF pt11 = pointAt(old_lm, 11);
        PointF pt12 = pointAt(old_lm, 12);
        PointF pt25 = null;
        PointF pt26 = null;

        // Outputs between copied points are sampled from curves over consecutive inputs 0–12. For
        // example, outputs 1 and 2 lie at 1/3 and 2/3 along the curve over inputs 0, 0, 1, 2,
        // where input 0 is doubled at the start.
        setPoint(new_lm, 1, bezierPoint(new PointF[]{pt0, pt0, pt1, pt2}, 1/3f));
        setPoint(new_lm, 2, bezierPoint(new PointF[]{pt0, pt0, pt1, pt2}, 2/3f));

        setPoint(new_lm, 4, bezierPoint(new PointF[]{pt0, pt1, pt2, pt3}, 1/3f));
        setPoint(new_lm, 5, bezierPoint(new PointF[]{pt0, pt1, pt2, pt3}, 2/3f));

        setPoint(new_lm, 7, bezierPoint(new PointF[]{pt1, pt2, pt3, pt4}, 1/3f));
        setPoint(new_lm, 8, bezierPoint(new PointF[]{pt1, pt2, pt3, pt4}, 2/3f));

        setPoint(new_lm, 10, bezierPoint(new PointF[]{pt2, pt3, pt4, pt5}, 1/3f));
        setPoint(new_lm, 11, bezierPoint(new PointF[]{pt2, pt3, pt4, pt5}, 2/3f));

        // Outputs 13 and 15 each take the midpoint of one window, not two thirds-points.
        setPoint(new_lm, 13, bezierPoint(new PointF[]{pt3, pt4, pt5, pt6}, 0.5f));
        setPoint(new_lm, 15, bezierPoint(new PointF[]{pt4, pt5, pt6, pt7}, 0.5f));

        // The same is done from input 12 downward for outputs 17–31, with the window moving
        // backward. pt26 and pt25 serve only as temporaries.
        pt26 = bezierPoint(new PointF[]{pt12, pt12, pt11, pt10}, 1/3f);
        pt25 = bezierPoint(new PointF[]{pt12, pt12, pt11, pt10}, 2/3f);
        setPoint(new_lm, 31, pt26);
        setPoint(new_lm, 30, pt25);

        pt26 = bezierPoint(new PointF[]{pt12, pt11, pt10, pt9}, 1/3f);
        pt25 = bezierPoint(new PointF[]{pt12, pt11, pt10, pt9}, 2/3f);
        setPoint(new_lm, 28, pt26);
        setPoint(new_lm, 27, pt25);

        pt26 = bezierPoint(new PointF[]{pt11, pt10, pt9, pt8}, 1/3f);
        pt25 = bezierPoint(new PointF[]{pt11, pt10, pt9, pt8}, 2/3f);
        setPoint(new_lm, 25, pt26);
        setPoint(new_lm, 24, pt25);

        pt26 = bezierPoint(new PointF[]{pt10, pt9, pt8, pt7}, 1/3f);
        pt25 = bezierPoint(new PointF[]{pt10, pt9, pt8, pt7}, 2/3f);
        setPoint(new_lm, 22, pt26);
        setPoint(new_lm, 21, pt25);

        pt26 = bezierPoint(new PointF[]{pt9, pt8, pt7, pt6}, 0.5f);
        pt25 = bezierPoint(new PointF[]{pt8, pt7, pt6, pt5}, 0.5f);
        setPoint(new_lm, 19, pt26);
        setPoint(new_lm, 17, pt25);

        PointF pt27 = pointAt(old_lm, 25);
        PointF pt28 = pointAt(old_lm, 26);
        PointF pt29 = pointAt(old_lm, 27);
        PointF pt30 = pointAt(old_lm, 39);
        PointF pt31 = pointAt(old_lm, 40);
        PointF pt32 = pointAt(old_lm, 46);

        // Output 37 is input 26 moved along the unit direction between inputs 27 and 25, by the
        // distance between those two inputs. Output 38 does the same for input 39 using inputs 40
        // and 46.
        float distance = GeometryUtils2.distance(pt27, pt29);
        float[] unitVector = GeometryUtils2.unitDirection(pt29, pt27);
        setPoint(new_lm, 37, GeometryUtils2.offsetByDirection(pt28, unitVector, distance));

        distance = GeometryUtils2.distance(pt31, pt32);
        unitVector = GeometryUtils2.unitDirection(pt32, pt31);
        setPoint(new_lm, 38, GeometryUtils2.offsetByDirection(pt30, unitVector, distance));

        PointF pt33 = pointAt(old_lm, 17);
        PointF pt34 = pointAt(old_lm, 30);
        PointF pt35 = pointAt(old_lm, 47);
        PointF pt36 = pointAt(old_lm, 50);
        PointF pt37 = pointAt(old_lm, 51);
        PointF pt38 = pointAt(old_lm, 52);
        PointF pt39 = pointAt(old_lm, 53);
        PointF pt40 = pointAt(old_lm, 56);
        PointF pt41 = pointAt(old_lm, 57);
        // Output 43 is the middle of the curve over inputs 17, 47, 56 and 30. Outputs 44 and 45
        // lie 1/3 and 2/3 of the way from it toward input 57.
        PointF pt42 = bezierPoint(new PointF[]{pt33, pt35, pt40, pt34}, 0.5f);
        setPoint(new_lm, 43, pt42);
        setPoint(new_lm, 44, GeometryUtils2.lerpPoint(pt42, pt41, 1/3f));
        setPoint(new_lm, 45, GeometryUtils2.lerpPoint(pt42, pt41, 2/3f));

        // Outputs 47, 49 and 51 are the midpoints of curves over windows of inputs 50–53, with
        // points repeated at the ends of the window.
        PointF pt43 = bezierPoint(new PointF[]{pt37, pt36, pt37, pt38}, 0.5f);
        PointF pt44 = bezierPoint(new PointF[]{pt36, pt37, pt38, pt39}, 0.5f);
        PointF pt45 = bezierPoint(new PointF[]{pt37, pt38, pt39, pt39}, 0.5f);
        setPoint(new_lm, 47, pt43);
        setPoint(new_lm, 49, pt44);
        setPoint(new_lm, 51, pt45);

        PointF pt48 = pointAt(old_lm, 58);
        PointF pt49 = pointAt(old_lm, 59);
        PointF pt50 = pointAt(old_lm, 60);
        PointF pt51 = pointAt(old_lm, 61);
        PointF pt52 = pointAt(old_lm, 62);
        PointF pt53 = pointAt(old_lm, 63);
        PointF pt54 = pointAt(old_lm, 64);
        PointF pt55 = pointAt(old_lm, 65);

        // Outputs 92 and 94 are midpoints of curves over inputs 62–65 and 58, 65, 64, 63. Outputs
        // 86 and 88 are the two-thirds points of curves over inputs 58–61 and 62–59.
        pt26 = bezierPoint(new PointF[]{pt52, pt53, pt54, pt55}, 0.5f);
        setPoint(new_lm, 92, pt26);

        pt26 = bezierPoint(new PointF[]{pt48, pt55, pt54, pt53}, 0.5f);
        setPoint(new_lm, 94, pt26);

        pt26 = bezierPoint(new PointF[]{pt48, pt49, pt50, pt51}, 2 / 3f);
        setPoint(new_lm, 86, pt26);

        pt26 = bezierPoint(new PointF[]{pt52, pt51, pt50, pt49}, 2 / 3f);
        setPoint(new_lm, 88, pt26);

        return new_lm;
    }

}
