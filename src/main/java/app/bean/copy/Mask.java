/*
 * Base of a prototype-style copy. copy() gets a blank object of the runtime type from newInstance,
 * then fills it through the overridable copyTo chain.
 */
package app.bean.copy;

public abstract class Mask {
    public String name;
    public String path;
    public int version;

    public final Mask copy() {
        Mask newMask = newInstance();
        copyTo(newMask);
        return newMask;
    }

    /**
     * Subclasses override this and call super first, so the base fields are set before their own.
     */
    public void copyTo(Mask dst) {
        dst.name = this.name;
        dst.path = this.path;
        dst.version = this.version;
    }

    public abstract Mask newInstance();
}
