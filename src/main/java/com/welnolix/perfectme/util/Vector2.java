/*
 * Mutable 2D float vector with helpers for distance, rotation, angles and interpolation. Instance
 * operations return new objects and leave this vector unchanged.
 */
package com.welnolix.perfectme.util;

import android.graphics.PointF;

public class Vector2 {
    public float x;
    public float y;

    public Vector2() {
        this(0, 0);
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float distance(float x, float y) {
        //calculate the Euclidean distance between this and (x, y)
        return (float) Math.sqrt((this.x - x) * (this.x - x) + (this.y - y) * (this.y - y));
    }

    public float distance(Vector2 v) {
        //calculate the Euclidean distance between this and v
        return (float) Math.sqrt((this.x - v.x) * (this.x - v.x) + (this.y - v.y) * (this.y - v.y));
    }

    public float distanceSquared(float x, float y) {
        //calculate the squared Euclidean distance between this and (x, y)
        return (this.x - x) * (this.x - x) + (this.y - y) * (this.y - y);
    }

    public float distanceSquared(Vector2 v) {
        //calculate the squared Euclidean distance between this and v
        return (this.x - v.x) * (this.x - v.x) + (this.y - v.y) * (this.y - v.y);
    }

    public float length() {
        // Distance to the origin, measured against a temporary zero vector.
        return distance(new Vector2(0, 0));
    }

    public Vector2 normalize() {
        double length = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        // A zero vector gives 0/0, so both components become NaN.
        return new Vector2((float) (x / length), (float) (y / length));
    }

    public Vector2 translate(float tX, float tY) {
        return new Vector2(x + tX, y + tY);
    }

    public Vector2 add(Vector2 v) {
        return new Vector2(x + v.x, y + v.y);
    }

    public Vector2 subtract(Vector2 v) {
        return new Vector2(x - v.x, y - v.y);
    }

    public Vector2 scale(float s) {
        return new Vector2(x * s, y * s);
    }

    /** Rotated by angle radians about the origin. */
    public Vector2 rotate(float angle) {
        // Rotation is counterclockwise in standard math axes: (1, 0) rotated by π/2 gives about
        // (0, 1).
        double cos = Math.cos(angle), sin = Math.sin(angle);
        return new Vector2((float) (x * cos - y * sin), (float) (x * sin + y * cos));
    }

    public double angleTo(Vector2 v) {
        // acos yields 0..π, and a positive cross product maps the angle to 2π − angle, so results
        // span 0..2π. Example: this (1, 0) and v (0, 1) give π/2, then 3π/2.
        double angle = Math.acos((x * v.x + y * v.y) / length() / v.length());
        if (x * v.y - v.x * y > 0) {
            angle = Math.PI * 2 - angle;
        }
        // NaN appears when either vector has zero length or when rounding pushes the cosine past
        // ±1; both cases return 0.
        if (Double.valueOf(angle).isNaN()) {
            return 0;
        }
        return angle;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) (Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)));
    }

    public static float distance(Vector2 v1, Vector2 v2) {
        return (float) (Math.sqrt((v1.x - v2.x) * (v1.x - v2.x) + (v1.y - v2.y) * (v1.y - v2.y)));
    }

    public static float distance(PointF p1, PointF p2) {
        return (float) Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
    }


    public static float angleDegrees(float x1, float y1, float toX, float toY) {
        // Direction from (toX, toY) to (x1, y1), in degrees within −180..180; from (0, 0) to (0,
        // 1) gives 90.
        return (float) Math.toDegrees((double) Math.atan2(y1 - toY, x1 - toX));
    }

    public static PointF midpoint(float x1, float y1, float x2, float y2) {
        return new PointF((x1 + x2) / 2, (y1 + y2) / 2);
    }

    static public Vector2 lerp(Vector2 p1, Vector2 p2, float amount) {
        // amount 0 gives p1 and 1 gives p2; values outside 0..1 extrapolate.
        return new Vector2(p1.x + (p2.x - p1.x) * amount, p1.y + (p2.y - p1.y) * amount);
    }

    static public Vector2 scale(Vector2 p1, float p) {
        return new Vector2(p1.x * p, p1.y * p);
    }
}
