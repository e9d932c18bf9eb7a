/*
 * A closed polygon shape built from a point list. Points are added first, then buildPath makes the
 * Path and the bounding box that drawing, getBounds and contains read. scale and transform map
 * each point into a new PathShape and build it.
 */
package app.shape2;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public class PathShape extends Shape {

    /**
     * Points added after buildPath are not in the path or the bounds until buildPath runs again.
     */
    public ArrayList<PointF> points;

    private Path path;
    private float left, right, top, bottom;

    public PathShape(float rotation) {
        points = new ArrayList<>();
        setRotation(rotation);
    }

    @Override
    public void drawFill(Canvas canvas) {
        canvas.drawPath(path, fillPaint);
    }

    @Override
    public void drawStroke(Canvas canvas) {
        canvas.drawPath(path, strokePaint);
    }

    @Override
    public RectF getBounds() {
        return new RectF(left, top, right, bottom);
    }

    @Override
    public Shape scale(float sx, float sy) {
        PathShape pathShape = new PathShape(getRotation());
        for (int i = 0; i < points.size(); ++i) {
            pathShape.addPoint(points.get(i).x * sx, points.get(i).y * sy);
        }
        pathShape.buildPath();
        return pathShape;
    }

    @Override
    public Shape transform(float sx, float sy, float tx, float ty) {
        PathShape pathShape = new PathShape(getRotation());
        for (int i = 0; i < points.size(); ++i) {
            pathShape.addPoint(points.get(i).x * sx + tx, points.get(i).y * sy + ty);
        }
        pathShape.buildPath();
        return pathShape;
    }

    @Override
    public boolean contains(float x, float y) {
        // Tests the bounding box, not the polygon, and treats its edges as outside.
        return x > left && x < right && y > top && y < bottom;
    }

    public void addPoint(float x, float y) {
        points.add(new PointF(x, y));
    }

    /**
     * Needs at least one point, since points.get(0) throws IndexOutOfBoundsException on an empty
     * list. Points (0,0), (4,1), (2,3) give left 0, right 4, top 0, bottom 3.
     */
    public void buildPath() {
        path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        left = right = points.get(0).x;
        top = bottom = points.get(0).y;

        for (int i = 1; i < points.size(); ++i) {
            float x = points.get(i).x;
            float y = points.get(i).y;
            path.lineTo(x, y);
            if (x < left) {
                left = x;
            }
            if (x > right) {
                right = x;
            }
            if (y < top) {
                top = y;
            }
            if (y > bottom) {
                bottom = y;
            }
        }

        // close adds the edge from the last point back to the first.
        path.close();
    }
}
