/*
 * Holds one stroke segment from (x1, y1) to (x2, y2), with pressure, weight, an integer kind and a
 * line mode, all mutable through setters. The mode decides which of the two filtered weight
 * getters reports a nonzero value, so callers can total solid and dashed weights separately.
 * Drawing stores Brush objects as its strokes and duplicates them through copy.
 */
package drawing;

import app.util6.GeometryUtils;

public class Brush {


    private float x1;

    private float y1;
    private float x2;
    private float y2;
    private float pressure;
    private float weight;
    private int kind;

    //0 solid
    //1 dash
    private int mode;


    /**
     * The no-argument constructor leaves mode at 0, so a default Brush is solid and has zero
     * weight.
     */
    public Brush(){}

    public Brush(float x1, float y1, float x2, float y2, float pressure, float weight, int mode, int kind) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.pressure = pressure;
        this.weight = weight;
        this.mode = mode;
        this.kind = kind;
    }

    /**
     * Builds a field-for-field duplicate; every field is a primitive, so the copy shares no state
     * with this instance.
     */
    public Brush copy() {
        return new Brush(x1, y1, x2, y2, pressure, weight, mode, kind);
    }


    public float getX2() {
        return x2;
    }

    public float getY2() {
        return y2;
    }

    public int getKind() {
        return kind;
    }

    public float getY1() {
        return y1;
    }

    /**
     * Returns the weight only when mode is 0; a mode other than 0 or 1 makes both this and
     * getWeightIfDashed return 0.
     */
    public float getWeightIfSolid() {
        if (isSolid()) {

            return weight;
        }
        return 0f;
    }

    public float getWeight() {
        return weight;
    }

    public float getWeightIfDashed() {
        if (isDashed()) {

            return weight;
        }
        return 0f;
    }

    public float getPressure() {
        return pressure;
    }

    public float getX1() {
        return x1;
    }

    public boolean isSolid() {
        return mode == 0;
    }

    public boolean isDashed() {
        return mode == 1;
    }

    public void setX2(float v) {
        x2 = v;
    }

    public void setY2(float v) {
        y2 = v;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setY1(float v) {
        y1 = v;
    }

    public void setWeight(float f) {
        weight = f;
    }

    public void setMode(int mode1) {
        mode = mode1;
    }

    public void setPressure(float p) {

        pressure = p;
    }

    public void setX1(float v) {
        x1 = v;
    }

    /**
     * Uses the epsilon comparison from GeometryUtils.FloatCompare, so a weight within that
     * tolerance of zero counts as no weight.
     */
    public boolean hasWeight() {

        return (!GeometryUtils.FloatCompare.equalsEpsilon(weight, 0));
    }
}
