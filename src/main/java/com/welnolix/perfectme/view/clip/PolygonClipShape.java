/*
 * Builds a closed polygon from points added in order. initPath turns the points into a Path and
 * records their bounding box, and clip, drawFrame, isPointInside and getRect read only that cached
 * state. The scale methods transform each point into a new shape and call initPath on it
 * themselves. Anyone who calls addPoint directly must call initPath before drawing or querying the
 * shape.
 */
package com.welnolix.perfectme.view.clip;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public class PolygonClipShape extends BaseClipShape {

    public ArrayList<PointF> pointArray;
    private Path path;
    private float xMax;
    private float xMin;
    private float yMax;
    private float yMin;

    public PolygonClipShape() {
        pointArray = new ArrayList<>();
    }

    public void addPoint(float x, float y) {
        pointArray.add(new PointF(x, y));
    }

    /**
     * Needs at least one point, since get(0) throws on an empty list; calling it again after more
     * addPoint calls rebuilds the path and bounds from scratch.
     */
    public void initPath() {
        path = new Path();
        path.moveTo(pointArray.get(0).x, pointArray.get(0).y);

        xMin = xMax = pointArray.get(0).x;
        yMin = yMax = pointArray.get(0).y;
        for (int i=1; i<pointArray.size();i++) {
            float x = pointArray.get(i).x;
            float y = pointArray.get(i).y;
            path.lineTo(x, y);
            if (x < xMin) xMin = x;
            if (x > xMax) xMax = x;
            if (y < yMin) yMin = y;
            if (y > yMax) yMax = y;
        }
        // Closing adds the edge from the last point back to the first.
        path.close();
    }

    @Override
    public void clip(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void drawFrame(Canvas canvas) {
        canvas.drawPath(path, paintLine);
    }

    @Override
    public boolean isPointInside(float x, float y) {
        // Tests the bounding box from initPath, not the outline, with strict comparisons so box
        // edges count as outside.
        return x > xMin && x < xMax && y > yMin && y < yMax;
    }

    @Override
    public BaseClipShape getScaleShape(float sx, float sy) {
        PolygonClipShape shape = new PolygonClipShape();
        for (int i=0; i<pointArray.size(); i++) {
            shape.addPoint(pointArray.get(i).x * sx, pointArray.get(i).y * sy);
        }
        shape.initPath();
        return shape;
    }

    @Override
    public BaseClipShape getScaleOffsetShape(float sacleX, float sacleY, float offsetX, float offsetY) {
        PolygonClipShape shape = new PolygonClipShape();
        for (int i=0; i<pointArray.size(); i++) {
            // Each point maps as p*scale + offset, so (4, 6) with scales 2, 3 and offsets 10, 20
            // becomes (18, 38).
            shape.addPoint(pointArray.get(i).x * sacleX + offsetX, pointArray.get(i).y * sacleY + offsetY);
        }
        shape.initPath();
        return shape;
    }

    @Override
    public RectF getRect() {
        return new RectF(xMin, yMin, xMax, yMax);
    }
}
