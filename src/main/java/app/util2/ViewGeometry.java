/*
 * Geometry helpers for views: hit tests against a view's bounds or an arbitrary quad, and mapping
 * points between a view's coordinate space and its parent's, including the view's own transform
 * matrix. convertPointBetweenViews walks both views' parent chains to their lowest shared
 * ancestor, then applies the single-step mappings up one chain and down the other. The mappers
 * reuse lazily created static scratch objects, so values held in them are overwritten by the next
 * call.
 */
package app.util2;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Point;

import app.util6.ArgbColor;
import app.util6.Vector2D;

public abstract class ViewGeometry {
    // Starts at 5 and only counts down, so the guarded blocks below never run.
    private static int guardCounter = 5;

    /**
     * Two-element buffer that holds x then y while a PointF is being mapped.
     */
    private static float[] tempPoints;

    /**
     * Shared rect that isVisibleOnScreen fills; getTempRect hands the same instance to every
     * caller.
     */
    private static Rect tempRect;

    /**
     * Receives the inverse of a view's matrix in mapPointsFromAncestor.
     */
    private static Matrix tempMatrix;

    private static Matrix getTempMatrix() {
        if (guardCounter > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isLessThan(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor baseColor = colors[0];
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    int radius = (int) Math.sqrt(j * j + i * i);
                    if (radius <= 3) {
                        float ratio = radius * 1.0F / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).multiply(ratio);
                        color.add(baseColor.multiply(1.0F - ratio));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // Created on first use and reused afterwards, so no Matrix is allocated per mapping.
        if (tempMatrix == null) {
            tempMatrix = new Matrix();
        }
        return tempMatrix;
    }

    private static float[] getTempPoints() {
        if (guardCounter > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isLessThan(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor baseColor = colors[0];
            for (int i = -5; i <= 5; i++) {
                for (int j = -5; j <= 5; j++) {
                    int radius = (int) Math.sqrt(j * j + i * i);
                    if (radius <= 5) {
                        float ratio = radius * 1.0F / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).multiply(ratio);
                        color.add(baseColor.multiply(1.0F - ratio));
                        pixels[808] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
            double center;
            new Point(center = 50, center);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0F;
                    float distance = Vector2D.distance(i, j, half, half);
                    float limit = 5;
                    if (distance < limit) {
                        ArgbColor sample1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor((sample1.red + sample2.red + sample3.red + sample4.red) / 4,
                                (sample1.green + sample2.green + sample3.green + sample4.green) / 4,
                                (sample1.blue + sample2.blue + sample3.blue + sample4.blue) / 4,
                                (sample1.alpha + sample2.alpha + sample3.alpha + sample4.alpha) / 4);
                        float weight = distance / limit;
                        color.red = (int) (color.red * weight);
                        color.green = (int) (color.green * weight);
                        color.blue = (int) (color.blue * weight);
                        float averageRed = average.red;
                        float inverse = 1.0F - weight;
                        int red = average.red = (int) (averageRed * inverse);
                        int green = average.green = (int) (average.green * inverse);
                        int blue = average.blue = (int) (average.blue * inverse);
                        color.red += red;
                        color.green += green;
                        color.blue += blue;
                    }
                }
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        if (tempPoints == null) {
            tempPoints = new float[2];
        }
        return tempPoints;
    }

    public static Rect getTempRect() {
        if (tempRect == null) {
            tempRect = new Rect();
        }
        return tempRect;
    }

    /**
     * x and y must be in the parent's coordinates, because getLeft, getTop, getRight and getBottom
     * are measured there. Points on an edge count as inside: with left 10 and right 110, x of 10
     * or 110 is inside and 110.5 is outside.
     */
    public static boolean isOutside(View view, float x, float y) {
        return (x < view.getLeft()) || (y > view.getBottom()) || (x > view.getRight()) || (y < view.getTop());
    }

    /**
     * A view with no parent is reported as not visible without measuring. Otherwise its visible
     * area is written into the shared temp rect, where callers can read it until its next use.
     */
    public static boolean isVisibleOnScreen(View view) {
        return (view.getParent() != null) && view.getGlobalVisibleRect(getTempRect());
    }

    // The corners are walked in the order 0, 1, 3, 2; the point is inside when every edge cross product has the same sign.
    public static boolean isPointInQuad(float x, float y, PointF... corners) {
        // At least four corners are required. Listing them as two rows, 0 and 1 then 2 and 3,
        // makes the 0-1-3-2 walk a closed loop. For the square (0,0), (10,0), (0,10), (10,10) and
        // point (5,5), all four products are 50, so the point is inside; a point on an edge gives
        // 0 and also counts as inside. The same-sign test is exact only for convex quads.
        PointF first = corners[0];
        float ax = first.x;
        float ay = first.y;
        PointF second = corners[1];
        float bx = second.x;
        float by = second.y;
        PointF third = corners[3];
        float cx = third.x;
        float cy = third.y;
        PointF fourth = corners[2];
        float dx = fourth.x;
        float dy = fourth.y;
        float crossBC = (cx - bx) * (y - by) - (cy - by) * (x - bx);
        float crossCD = (dx - cx) * (y - cy) - (dy - cy) * (x - cx);
        float crossDA = (ax - dx) * (y - dy) - (ay - dy) * (x - dx);
        double crossAB = (bx - ax) * (y - ay) - (by - ay) * (x - ax);
        return crossAB >= 0.0 && crossBC >= 0.0 && crossCD >= 0.0 && crossDA >= 0.0
                || crossAB <= 0.0 && crossBC <= 0.0 && crossCD <= 0.0 && crossDA <= 0.0;
    }

    public static boolean isPointInView(View view, float x, float y) {
        if (guardCounter > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream input = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream output = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = input.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                    output.flush();
                    input.close();
                    output.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // x and y are in the view's own coordinates, from 0 to its width and height. Unlike
        // isOutside, the edges are excluded: with width 100, x of 0 or 100 returns false and 99.9
        // returns true.
        return (x > 0.0f) && (y > 0.0f) && (x < ((float) (view.getRight() - view.getLeft()))) && (y < ((float) (view.getBottom() - view.getTop())));
    }

   
    public static void mapPointToAncestor(PointF point, View view, View parent) {
        // Copies the point into the shared buffer, maps it, then writes the result back into the
        // same PointF.
        float[] tempPoints = getTempPoints();
        tempPoints[0] = point.x;
        tempPoints[1] = point.y;
        mapPointsToAncestor(tempPoints, view, parent);
        point.set(tempPoints[0], tempPoints[1]);
    }

    /**
     * Applies the view's transform first, then shifts by the view's position minus the parent's
     * scroll. getLeft and getTop are relative to the direct parent, so parent should be that
     * parent. With an identity matrix, left 20, top 30 and parent scroll (0, 50), the point (5, 5)
     * becomes (5 + 20, 5 - 20) = (25, -15). Only points[0] and points[1] receive the offset.
     */
    public static void mapPointsToAncestor(float[] points, View view, View parent) {
        Matrix matrix = view.getMatrix();
        if (!matrix.isIdentity()) {
            matrix.mapPoints(points);
        }
        points[0] = points[0] - ((float) (parent.getScrollX() - view.getLeft()));
        points[1] = points[1] - ((float) (parent.getScrollY() - view.getTop()));
    }

   
    public static void mapPointFromAncestor(PointF point, View view, View parent) {
        float[] tempPoints = getTempPoints();
        tempPoints[0] = point.x;
        tempPoints[1] = point.y;
        mapPointsFromAncestor(tempPoints, view, parent);
        point.set(tempPoints[0], tempPoints[1]);
    }

    /**
     * Undoes mapPointsToAncestor in reverse order: the offset is removed first, then the inverse
     * matrix is applied. With the same numbers, (25, -15) returns to (5, 5). If the matrix cannot
     * be inverted, for example at a scale of 0, only the offset is applied.
     */
    public static void mapPointsFromAncestor(float[] points, View view, View parent) {
        points[0] = points[0] + ((float) (parent.getScrollX() - view.getLeft()));
        points[1] = points[1] + ((float) (parent.getScrollY() - view.getTop()));
        Matrix matrix = view.getMatrix();
        if (!matrix.isIdentity()) {
            Matrix tempMatrix = getTempMatrix();
            if (matrix.invert(tempMatrix)) {
                tempMatrix.mapPoints(points);
            }
        }
    }

    // Maps up from the source view to the common ancestor, then down to the target view.
    public static void convertPointBetweenViews(float[] points, View fromView, View toView) {
        // Each chain runs from the view itself up to the root of its tree, so two chains in one
        // tree end with the same root.
        List<View> fromChain = new ArrayList<>();
        fromChain.add(fromView);
        while (fromView.getParent() != null && (fromView.getParent() instanceof View)) {
            fromView = (View) fromView.getParent();
            fromChain.add(fromView);
        }
        List<View> toChain = new ArrayList<>();
        toChain.add(toView);
        while (toView.getParent() != null && (toView.getParent() instanceof View)) {
            toView = (ViewGroup) toView.getParent();
            toChain.add(toView);
        }
        int fromSize = fromChain.size();
        int toSize = toChain.size();
        int min = Math.min(fromSize, toSize);
        int step = 0;
        int common = 0;
        // Counts matching ancestors from the root end, using reference equality and stopping at
        // the first difference. common is then the number of shared views, and fromChain index
        // fromSize - common is the lowest shared ancestor.
        for (int i = 0; i < min && fromChain.get(fromSize - i - 1) == toChain.get(toSize - i - 1); i++) {
            common++;
        }
        // No shared root means the views are in separate trees, and the points are left unchanged.
        if (common == 0) {
            Log.e("TAG", "convertPointFromViewToView: not in a same view tree");
            return;
        }
        int index = 0;
        // Maps one level at a time from each view into its parent until the lowest shared ancestor
        // is reached. When fromView is toView, this loop and the one below both do nothing.
        while (index < fromSize - common) {
            View child = fromChain.get(index);
            index++;
            mapPointsToAncestor(points, child, fromChain.get(index));
        }
        while (true) {
            int downSteps = toSize - common;
            if (step >= downSteps) {
                return;
            }
            // Steps down the target chain from the shared ancestor toward toView. For chains [A,
            // B, R] and [C, B, R], common is 2: one up step maps A into B, then parentIndex 1 maps
            // from B into C.
            int parentIndex = downSteps - step;
            View parent = toChain.get(parentIndex);
            mapPointsFromAncestor(points, toChain.get(parentIndex - 1), parent);
            step++;
        }
    }
}
