/*
 * Polygon clip shape built from an ordered list of points. Callers add points, then buildPath
 * joins them into a closed path and records their extreme coordinates, which drawing, hit tests
 * and bounds all rely on. The transform methods copy each point into a new shape and build its
 * path before returning it.
 */
package com.welnolix.perfectme.view.clip;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public class PolygonShape extends ClipShape {

    /**
     * Public and mutable; changes take effect only after buildPath runs again.
     */
    public ArrayList<PointF> points = new ArrayList<>();
    private Path path;

    private float minX, maxX, minY, maxY;

    public PolygonShape(float rotation) {
        super();
        setRotation(rotation);
    }


    @Override
    public void applyClip(Canvas canvas) {
        canvas.drawPath(path, fillPaint);

    }

    @Override
    public void drawStroke(Canvas canvas) {
        canvas.drawPath(path, strokePaint);
    }

    public void addPoint(float x, float y) {
        points.add(new PointF(x, y));
    }

    @Override
    public ClipShape scale(float xOffset, float yOffset) {
        PolygonShape newShape = new PolygonShape(getRotation());
        for (int i = 0; i < points.size(); i++) {
            newShape.addPoint(points.get(i).x * xOffset, points.get(i).y * yOffset);
        }
        newShape.buildPath();
        return newShape;
    }


    /**
     * Needs at least one point, since it reads index 0. It must run before applyClip, drawStroke,
     * contains or getBounds, which all use the path and the extremes it sets.
     */
    public void buildPath() {
        path = new Path();

        path.moveTo(points.get(0).x, points.get(0).y);

        minX = maxX = points.get(0).x;
        minY = maxY = points.get(0).y;
        for (int i = 1; i < points.size(); i++) {
            float x = points.get(i).x, y = points.get(i).y;
            path.lineTo(x,y);
            if (x < minX) {
                minX = x;
            }
            if (x > maxX) {
                maxX = x;
            }
            if (y < minY) {
                minY = y;
            }
            if (y > maxY) {
                maxY = y;
            }
        }

        path.close();
    }

    @Override
    public boolean contains(float x, float y) {
        // Tests the bounding box rather than the polygon outline, so a point outside a triangle
        // but inside its box still counts; points on the box edges are excluded.
        return x > minX && x < maxX &&
                y > minY && y < maxY;
    }

    @Override
    public RectF getBounds() {
        return new RectF(minX, minY, maxX, maxY);
    }

    @Override
    public ClipShape scaleAndTranslate(float xOffset, float yOffset, float xScale, float yScale) {
        PolygonShape newShape = new PolygonShape(getRotation());
        for (int i = 0; i < points.size(); i++) {
            newShape.addPoint(points.get(i).x * xOffset + xScale, points.get(i).y * yOffset + yScale);
        }
        newShape.buildPath();
        return newShape;
    }
}
