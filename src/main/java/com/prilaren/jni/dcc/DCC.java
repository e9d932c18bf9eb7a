/*
 * Java side of a native line and mesh library. The natives detect line segments from the long
 * matAddr handle, build and deform a triangle mesh inside a polygon, and split lines against a
 * mesh. filterLines, written in Java, drops segments lying wholly inside that polygon. The static
 * block loads NativeLoader and then dcc before any native call can run.
 */
package com.prilaren.jni.dcc;

import app.nativelib.NativeLoader;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.ArrayList;

public class DCC {

    static {
        NativeLoader.load();
        System.loadLibrary("dcc");
    }

    // 获取线段
    // 返回线段列表
    public static native ArrayList<Vec5> detectLines(long matAddr);


    // 构建网格
    public static native boolean buildMesh(int width, int height, ArrayList<Point2F> polygonPoint, Mesh mesh);


    // 更新网格
    public static native void deform(Mesh mesh, ArrayList<Vec6> lines, int width, int height, double alpha, double beta, double gamma, Mesh newMesh, int maxInIter1,
          double maxOutIter2, double alphaXi, double damper);

    public static native ArrayList<Vec6> segmentLines(ArrayList<Vec5> lines, Mesh mesh);

    public static native boolean detectIsAvailable(int width, int height, ArrayList<Point2F> polygonPoint);

    /**
     * Needs at least one polygon point, since index 0 is read without a guard. Each Vec5's first
     * four floats are read as start x, start y, end x, end y.
     */
    public static ArrayList<Vec5> filterLines( ArrayList<Vec5> lines,  ArrayList<Point2F> polygonPoint) {
        Path path = new Path();
        path.moveTo(polygonPoint.get(0).x, polygonPoint.get(0).y);
        for (int i = 1; i < polygonPoint.size(); i++) {
            path.lineTo(polygonPoint.get(i).x, polygonPoint.get(i).y);
        }
        path.close();
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        Region region = new Region();
        // Clips the path region to its rounded bounding box. Region.contains tests integer pixels,
        // so endpoints are rounded as well: (10.4, 3.6) tests (10, 4).
        region.setPath(path, new Region(new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom))));
        ArrayList<Vec5> newLines = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            PointF p1 = new PointF(lines.get(i).vector[0], lines.get(i).vector[1]);
            PointF p2 = new PointF(lines.get(i).vector[2], lines.get(i).vector[3]);
            boolean containsStart = region.contains(Math.round(p1.x), Math.round(p1.y));
            boolean containsEnd = region.contains(Math.round(p2.x), Math.round(p2.y));
            // Keeps a segment unless both ends are inside, so segments crossing the border or
            // lying fully outside survive. The result keeps input order.
            if (!(containsStart && containsEnd)) {
                newLines.add(lines.get(i));
            }
        }
        return newLines;
    }
}
