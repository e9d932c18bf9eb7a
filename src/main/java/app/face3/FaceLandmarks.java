/*
 * Holds one face's landmark points in image pixels and turns them into two flat x,y arrays:
 * clip-space positions in vertices and texture coordinates in texCoords. setLandmarks copies the
 * points, shifts points 84 to 90 once, and fills both arrays from the same shifted points.
 * fillVertices then moves points 84 to 103 by an amount scaled by strength and rewrites only
 * vertices. Because texCoords keep the old positions, the moved vertices sample the image from
 * where those points were, which warps the picture. setLandmarks must run before fillVertices.
 */
package app.face3;

import android.graphics.PointF;
import android.util.Size;

import app.util6.GeometryUtils2;

public class FaceLandmarks {
    /**
     * Allocated once, on the first setLandmarks, with room for that call's point count; a later
     * call with more points runs past the end of the array.
     */
    public float[] vertices;
    public float[] texCoords;
    public short[] indices;
    /**
     * Scales the jaw shift; any value within 1e-5 of zero counts as no warp.
     */
    public float strength = 0.0f;
    private PointF[] points;
    private Size imageSize;

    /**
     * Gets the step as half the distance between points 49 and 87, and the direction as the atan2
     * angle from point 16 to point 43. It then replaces points 84 to 90 with the result of
     * polarOffset for that angle and step.
     */
    private void rotateLowerFace(PointF[] points) {
        float distance = GeometryUtils2.distance(points[49], points[87]) * 0.5f;
        PointF p43 = points[43];
        PointF p16 = points[16];
        float angle = (float) Math.atan2(p43.y - p16.y, p43.x - p16.x);
        for (int i = 84; i <= 90; i++) {
            points[i] = GeometryUtils2.polarOffset(points[i], angle, distance);
        }
    }

    private void applyJawOffset(PointF[] points) {
        if (Math.abs(this.strength - 0.0f) > 1.0E-5f) {
            float k = this.strength;
            PointF p49 = points[49];
            PointF p87 = points[87];
            // Example: p49.x - p87.x = 10 and strength 0.5 give dx = 10 * 0.4 * 0.5 = 2, so every
            // listed point moves 2 pixels in x.
            float dx = ((float) (((double) (p49.x - p87.x)) * 0.4d)) * k;
            float dy = ((float) (((double) (p49.y - p87.y)) * 0.4d)) * k;
            int[] jawIndices = {84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 100, 101, 102, 103};
            for (int idx : jawIndices) {
                PointF p = points[idx];
                p.x += dx;
                p.y += dy;
                // The PointF was already changed in place, so the shift stays in this.points and
                // adds up each time fillVertices is called.
                points[idx] = p;
            }
        }
    }

    private PointF toTexCoord(PointF point, Size size) {
        // x is divided by the width, and y is flipped against the height so that v = 0 is the
        // bottom edge. With a 720x1280 image, (0, 0) maps to (0, 1).
        return new PointF(point.x / ((float) size.getWidth()), (((float) size.getHeight()) - point.y) / ((float) size.getHeight()));
    }

    private PointF toClipCoord(PointF point, Size size) {
        // With a 720x1280 image, (0, 0) maps to (-1, 1) and (360, 640) maps to (0, 0); y is
        // flipped because clip space points up.
        float halfW = ((float) size.getWidth()) / 2.0f;
        float halfH = ((float) size.getHeight()) / 2.0f;
        return new PointF((point.x - halfW) / halfW, (halfH - point.y) / halfH);
    }

    public boolean isWarping() {
        return Math.abs(this.strength - 0.0f) > 1.0E-5f;
    }

    /**
     * Writes into the same vertices array, so any holder of that reference sees the warped
     * positions without any further call.
     */
    public void fillVertices() {
        applyJawOffset(this.points);
        PointF[] pointList = this.points;
        int length = pointList.length;
        int i = 0;
        int index = 0;
        while (i < length) {
            PointF p = toClipCoord(pointList[i], this.imageSize);
            float[] target = this.vertices;
            int xi = index * 2;
            target[xi] = p.x;
            index++;
            target[xi + 1] = p.y;
            i++;
        }
    }

    public void setIndices(short[] indices) {
        this.indices = indices;
    }

    public void setLandmarks(PointF[] points, Size imageSize) {
        if (this.vertices == null) {
            this.vertices = new float[(points.length * 2)];
        }
        if (this.texCoords == null) {
            this.texCoords = new float[(points.length * 2)];
        }
        this.imageSize = imageSize;
        // New PointF copies leave the caller's points untouched by the shifts that follow.
        this.points = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            this.points[i] = new PointF(points[i].x, points[i].y);
        }
        // This runs before the conversion loop, so texCoords also reflect the shift. Only the
        // later strength offset differs between the two arrays.
        rotateLowerFace(this.points);
        int i = 0;
        while (true) {
            PointF[] pointList = this.points;
            if (i < pointList.length) {
                PointF p = toClipCoord(pointList[i], imageSize);
                PointF tc = toTexCoord(this.points[i], imageSize);
                float[] vertexTarget = this.vertices;
                int xi = i * 2;
                vertexTarget[xi] = p.x;
                vertexTarget[xi + 1] = p.y;
                float[] texTarget = this.texCoords;
                texTarget[xi] = tc.x;
                texTarget[xi + 1] = tc.y;
                i++;
            } else {
                return;
            }
        }
    }
}
