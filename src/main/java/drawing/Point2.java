/*
 * Stores a mutable 3D point whose integer kind is fixed at construction and carried over by copy.
 * component and setComponent address coordinates by number: 1 for x, 2 for y and 3 for x and y
 * together, while z is reached only through its own getter and setter. The has-checks treat values
 * within an epsilon of zero as unset.
 */
package drawing;

import app.util6.GeometryUtils;

public class Point2 {

    private float y;
    private float z;
    private final int kind;
    private float x;

    public Point2(int kind) {
        this.kind = kind;
    }

    public Point2 copy() {
        Point2 s = new Point2(this.kind);
        s.x = this.x;
        s.y = this.y;
        s.z = this.z;
        return s;
    }

    /**
     * Index 3 reads back as x only when x and y are nearly equal, as after setComponent(3, v); for
     * example x = y = 2.5 gives 2.5, but x = 1, y = 2 gives 0. Any index outside 1 to 3 gives 0.
     */
    public float component(int index) {
        if (index == 1) {
            return getX();
        } else if (index == 2) {
            return getY();
        } else {
            if (index == 3) {
                if (GeometryUtils.FloatCompare.equalsEpsilon(getX(), getY())) {

                    return getX();
                } else {
                    return 0.0f;

                }
            }
        }


        return 0f;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public float getZ() {
        return this.z;
    }

    public int getKind() {
        return this.kind;
    }

    /**
     * True when either coordinate is away from zero, so (0, 3) counts.
     */
    public boolean hasXy() {
        return !GeometryUtils.FloatCompare.equalsEpsilon(x, 0.0f) || !GeometryUtils.FloatCompare.equalsEpsilon(y, 0.0f);

    }

    public boolean hasZ() {
        return !GeometryUtils.FloatCompare.equalsEpsilon(z, 0.0f);
    }


    public void setComponent(int comp, float value) {

        if (comp == 1) {
            this.setX(value);
        } else if (comp == 2) {
            this.setY(value);
        } else if (comp == 3) {
            this.setX(value);
            this.setY(value);
        }
    }

    public void setX(float v) {
        x = v;
    }

    public void setY(float v) {
        y = v;
    }

    public void setZ(float v) {
        z = v;
    }

    public boolean isNonZero() {
        return hasXy() || hasZ();

    }
}
