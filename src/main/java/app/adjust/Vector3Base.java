/*
 * Stores three mutable float components behind final getters and setters, so subclasses inherit
 * the storage but cannot change how a component is read or written.
 */
package app.adjust;

public abstract class Vector3Base {
    private float x;
    private float y;
    private float z;

    public Vector3Base(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final float getY() {
        return this.y;
    }

    public final float getX() {
        return this.x;
    }

    public final float getZ() {
        return this.z;
    }

    public final void setY(float y) {
        this.y = y;
    }

    public final void setX(float x) {
        this.x = x;
    }

    public final void setZ(float z) {
        this.z = z;
    }
}
