/*
 * Holds one stroke's points together with its width, its opacity and whether it erases. It turns
 * the points into a path of straight segments for drawing.
 */
package com.welnolix.perfectme.backdrop;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * One brush or eraser stroke on a mask: its points (image-space view pixels), width and opacity.
 */
public class BackdropStroke {
    public final List<PointF> points = new ArrayList<>();
    public final float size;
    public final float intensity;
    public final boolean erase;

    public BackdropStroke(float size, float intensity, boolean erase) {
        this.size = size;
        this.intensity = intensity;
        this.erase = erase;
    }

    public Path toPath() {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            if (i == 0) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        // A single point gives a path with no segment, so a 0.1 px line is added; the renderer's
        // round-capped paint then draws it as a dot.
        if (points.size() == 1) path.lineTo(points.get(0).x + 0.1f, points.get(0).y);
        return path;
    }
}
