/*
 * Applies tone curves to a frame through a 256x1 lookup texture. Control points in 0..1 for the
 * master curve and each RGB channel are turned into natural cubic splines over 0..255. Each spline
 * is stored as a per-input offset from the identity line. uploadCurveTexture adds the master
 * offset to each channel's offset and writes the result into the lookup texture. process renders
 * the frame with the frame on unit 0, the lookup texture on unit 1 and the contrast uniform.
 * Setters mark the tables dirty, and the next process call rebuilds and uploads them.
 */
package app.sticker.layout;

import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;

import app.asset.BitmapDecoder;
import app.gl6.GlUtil;
import app.gl4.RenderContext;
import app.gl4.Texture;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class CurvesEffect extends BaseGlFilter {

    private final float maxGain = 1.0f;
    private final float midGamma = 1.376344f;
    private final float maxScale = 1.0f;
    private final float minOffset = 0.0f;
    private final float shadowBoost = 0.311828f;
    private final float minClip = 0.0f;
    private final float midPoint = 0.5f;
    private final float highlightGamma = 0.530466f;
    private final float midPivot = 0.5f;
    private final float maxLevel = 1.0f;
    private final float fullScale = 1.0f;
    private final float highlightKnee = 0.887087f;

    private float contrast = 1f;
    private float shadowLevel = 0f;
    private float midLevel = 0.5f;
    private float highlightLevel = 1f;

    private boolean dirty = true;


    private int contrastLocation;
    /**
     * The three channel point arrays start out as this same default array. setMasterCurve later
     * swaps in a new array without changing the channels.
     */
    private PointF[] masterPoints = new PointF[]{new PointF(0, 0), new PointF(.5f, .5f), new PointF(1, 1)};

    private PointF[] redPoints = masterPoints;
    private PointF[] greenPoints = masterPoints;
    private PointF[] bluePoints = masterPoints;

    private ArrayList red;
    private ArrayList green;
    private ArrayList blue;
    private ArrayList master;

    private Texture curveTexture;

    /**
     * Intensity is on a 0..100 scale. At 100, contrast becomes 1.376344, shadowLevel 0.311828,
     * midLevel 0.530466 and highlightLevel 0.887087, the values held in midGamma, shadowBoost,
     * highlightGamma and highlightKnee. At 50, the master curve passes through (0, 0.155914),
     * (0.5, 0.515233) and (1, 0.9435645).
     */
    public void setIntensity(double intensity) {
        contrast = (float) (1f + 0.3763440f * intensity / 100f);
        shadowLevel = (float) (0f + 0.3118280f * intensity / 100f);
        midLevel = (float) (0.5f + 0.0304660f * intensity / 100f);
        highlightLevel = (float) (1f - 0.1129130f * intensity / 100f);
        setMasterCurve(currentControlPoints());
    }

    private PointF[] currentControlPoints() {
        return new PointF[]{new PointF(0, shadowLevel), new PointF(.5f, midLevel), new PointF(1, highlightLevel)};
    }

    private void markDirty() {
        dirty = true;
    }

    public CurvesEffect() {
        super(BitmapDecoder.loadTempPath("6b5b63bfe39a1dbf43ce41d3cd8927c0"),
                BitmapDecoder.loadTempPath("958f79fd051b3a433b56ec333aa89391"), true);
    }

    public void setRedCurve(PointF[] points) {
        redPoints = points;
        red = buildChannelTable(points);
        markDirty();
    }

    public void setBlueCurve(PointF[] points) {
        bluePoints = points;
        blue = buildChannelTable(points);
        markDirty();
    }

    public void setGreenCurve(PointF[] points) {
        greenPoints = points;
        green = buildChannelTable(points);
        markDirty();
    }

    public void setMasterCurve(PointF[] points) {
        masterPoints = points;
        master = buildChannelTable(points);
        markDirty();
    }

    private void uploadCurveTexture() {
        if (null == curveTexture) return;

        // bind texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTexture.getId());

        // Each table needs an entry for every input 0..255. Otherwise the texture keeps its
        // previous contents.
        if (red.size() < 256 || green.size() < 256 || blue.size() < 256 || master.size() < 256)
            return;

        byte[] curveBytes = new byte[256 * 4];
        for (int i = 0; i < 256; i++) {
            int index = i * 4;
            // Example: for i = 100 with a blue offset of 10 and a master offset of -5, the blue
            // byte is 105. Sums are clamped to 0..255 before being narrowed to a byte.
            curveBytes[index + 2] = (byte) (255 & (int) Math.min(Math.max(i + ((Float) blue.get(i)).floatValue() + ((Float) master.get(i)).floatValue(), 0), 255));
            curveBytes[index + 1] = (byte) (255 & (int) Math.min(Math.max(i + ((Float) green.get(i)).floatValue() + ((Float) master.get(i)).floatValue(), 0), 255));
            curveBytes[index] = (byte) (255 & (int) Math.min(Math.max(i + ((Float) red.get(i)).floatValue() + ((Float) master.get(i)).floatValue(), 0), 255));
            curveBytes[index + 3] = (byte) 0xFF;
        }
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(curveBytes));
    }


    /**
     * Solves the tridiagonal system for the second derivatives of a natural cubic spline. The
     * first and last rows are fixed to y'' = 0. The loops eliminate the sub-diagonal forward and
     * the super-diagonal backward, then divide by the diagonal. Knots must be sorted by x with
     * distinct x values, since the differences are divisors. Example: for (0,0), (127,127),
     * (255,255) the middle target is 128/128 − 127/127 = 0, so every second derivative is 0 and
     * the curve is a straight line. Returns null for fewer than two knots.
     */
    private ArrayList splineSecondDerivatives(Point[] knots) {
        int len = knots.length;
        if (len <= 1)
            return null;

        double[][] matrix = new double[len][3];
        double[] target = new double[len];

        matrix[0][1] = 1;
        matrix[0][0] = 0;
        matrix[0][2] = 0;

        for (int i = 1; i < len - 1; i++) {
            Point p1 = knots[i - 1];
            Point p2 = knots[i];
            Point p3 = knots[i + 1];

            matrix[i][0] = (double) (p2.x - p1.x) / 6;
            matrix[i][1] = (double) (p3.x - p1.x) / 3;
            matrix[i][2] = (double) (p3.x - p2.x) / 6;
            target[i] = (double) (p3.y - p2.y) / ((double) (p3.x - p2.x)) - (double) (p2.y - p1.y) / ((double) (p2.x - p1.x));
        }

        target[0] = 0;
        target[len - 1] = 0;

        matrix[len - 1][1] = 1;
        matrix[len - 1][0] = 0;
        matrix[len - 1][2] = 0;

        for (int i = 1; i < len; i++) {
            double k = matrix[i][0] / matrix[i - 1][1];
            matrix[i][1] -= k * matrix[i - 1][2];
            matrix[i][0] = 0;
            target[i] -= k * target[i - 1];
        }

        for (int i = len - 2; i >= 0; i--) {
            double k = matrix[i][2] / matrix[i + 1][1];
            matrix[i][1] -= k * matrix[i + 1][0];
            matrix[i][2] = 0;
            target[i] -= k * target[i + 1];
        }

        ArrayList res = new ArrayList(len);
        for (int i = 0; i < len; i++) {
            res.add(target[i] / matrix[i][1]);
        }
        return res;
    }

    private ArrayList interpolateCurvePoints(Point[] knots) {
        ArrayList solutions = splineSecondDerivatives(knots);
        // With one knot, the knot itself is returned as the only curve point.
        if (solutions == null) return new ArrayList(Arrays.asList(knots));
        int len = solutions.size();
        if (len < 1) return null;

        double[] solution = new double[len];

        for (int i = 0; i < len; i++) {
            solution[i] = (Double) solutions.get(i);
        }

        ArrayList points = new ArrayList(len + 1);

        for (int i = 0; i < len - 1; i++) {
            Point p1 = knots[i];
            Point p2 = knots[i + 1];
            // Evaluates the spline at every integer x from p1.x up to but not including p2.x, so
            // the last knot's x is not produced in this loop.
            for (int curX = p1.x; curX < p2.x; curX++) {
                //project point onto curve
                double t = (double) (curX - p1.x) / (double) (p2.x - p1.x);
                double a = 1.0 - t;
                double b = t;
                double h = p2.x - p1.x;
                double curY = a * p1.y + b * p2.y + (h * h / 6.0) * ((a * a * a - a) * solution[i] + (b * b * b - b) * solution[i + 1]);
                curY = (curY > 255.0) ? 255.0 : (curY < 0.0 ? 0.0 : curY);
                Point p = new Point(curX, (int) Math.round(curY));
                points.add(p);
            }
        }
        // Knots spanning 0 to 255 yield exactly 255 points, and appending the last knot completes
        // one point per input 0..255.
        if (points.size() == 255) {
            points.add(knots[knots.length - 1]);
        }
        return points;
    }

    // builds the channel's curve and returns, per input value, its offset from the identity line
    private ArrayList buildChannelTable(PointF[] curvePoints) {
        if (curvePoints == null || curvePoints.length <= 0) return null;

        int numberOfPoints = curvePoints.length;

        // The clone is sorted so the caller's array keeps its order. Scaling by 255 truncates, so
        // x = 0.5 becomes 127.
        PointF[] convertedPoints = curvePoints.clone();
        Arrays.sort(convertedPoints, new Comparator<PointF>() {
            @Override
            public int compare(PointF point1, PointF point2) {
                if (point1.x < point2.x) return -1;
                if (point1.x > point2.x) return 1;
                return 0;
            }
        });

        Point[] tempConvertedPoints = new Point[numberOfPoints];

        for (int i = 0; i < curvePoints.length; i++) {
            PointF pointFInput = convertedPoints[i];
            tempConvertedPoints[i] = new Point((int) (pointFInput.x * 255), (int) (pointFInput.y * 255));
        }

        ArrayList splinePoints = interpolateCurvePoints(tempConvertedPoints);

        // Pads below the first knot with y = 0 points down to x = 0, so inputs darker than the
        // first control point map to black.
        if (((Point) splinePoints.get(0)).x > 0) {
            for (int i = ((Point) splinePoints.get(0)).x; i >= 0; i--) {
                Point newPoint = new Point(i, 0);
                splinePoints.add(0, newPoint);
            }
        }

        int count = splinePoints.size();
        // Pads from just after the last point up to 255 with y = 255, so inputs beyond the last
        // knot map to white.
        if (((Point) splinePoints.get(count - 1)).x < 255) {
            for (int i = ((Point) splinePoints.get(count - 1)).x + 1; i <= 255; i++) {
                Point newPoint = new Point(i, 255);
                splinePoints.add(newPoint);
            }
        }

        // signed distance of each interpolated point from the identity line
        ArrayList preparedSplinePoints = new ArrayList(splinePoints.size());
        for (Object newValue : splinePoints) {
            Point newPoint = (Point) newValue;
            Point origPoint = new Point(newPoint.x, newPoint.x);

            // Both points share x, so this reduces to |y − x|, negated when the curve lies below
            // the identity line. For example, (100, 120) gives +20 and (100, 80) gives -20. The
            // default identity curve gives 0 for all 256 inputs.
            double distance = Math.sqrt(Math.pow((origPoint.x - newPoint.x), 2.0) + Math.pow((origPoint.y - newPoint.y), 2.0));

            if (origPoint.y > newPoint.y) {
                distance = -distance;
            }

            preparedSplinePoints.add((float) distance);
        }

        return preparedSplinePoints;
    }

    @Override
    protected void initBuffers(String vertex, String fragment) {
        // The base class builds the buffers and program first, because getUniformLocation below
        // needs the linked program.
        super.initBuffers(vertex, fragment);

        setMasterCurve(masterPoints);
        setRedCurve(redPoints);
        setGreenCurve(greenPoints);
        setBlueCurve(bluePoints);

        contrastLocation = getUniformLocation("contrast");
    }


    @Override
    public void release() {
        super.release();
        if (null != curveTexture) {
            curveTexture.release();
            curveTexture = null;
        }
    }

    /**
     * The program must be current, as process ensures. When dirty, the channel tables are rebuilt
     * from the stored points and uploaded, which leaves unit 3 active.
     */
    protected void applyUniforms() {
        GLES20.glUniform1f(contrastLocation, contrast);
        if (dirty) {
            setRedCurve(redPoints);
            setGreenCurve(greenPoints);
            setBlueCurve(bluePoints);
            uploadCurveTexture();
        }
    }

    public Texture process(Texture frameTex, RenderContext renderContext) {
        if (null == curveTexture) {
            // The curve texture is obtained once, sized from the first frame. uploadCurveTexture
            // then redefines it as 256x1.
            curveTexture = renderContext.obtainCompact(frameTex.getWidth(), frameTex.getHeight());
        }
        Texture output = renderContext.obtainCompact(frameTex.getWidth(), frameTex.getHeight());

        renderContext.bindTarget(output);
        GlUtil.clearScreen();

        GLES20.glUseProgram(program);

        // Runs before the texture binds because uploadCurveTexture changes the active unit.
        // bindTexture then selects units 0 and 1 itself.
        applyUniforms();

        bindTexture("inputImageTexture", frameTex.getId(), 0);
        bindTexture("inputImageTexture2", curveTexture.getId(), 1);

        super.draw();

        renderContext.unbind();
        return output;
    }
}
