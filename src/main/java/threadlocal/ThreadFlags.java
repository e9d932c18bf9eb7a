/*
 * Keeps a flag that is always false and an array of four ThreadLocal instances, created once at
 * class load; only the flag is exposed.
 */
package threadlocal;

public abstract class ThreadFlags {
    private static final boolean enabled;
    private static final ThreadLocal[] locals;

    public static final boolean isEnabled() {
        return enabled;
    }

    static {
        enabled = false;
        locals = new ThreadLocal[4];
        for (int  index = 0; index < 4; ++index) {
            locals[index] = new ThreadLocal();
        }
    }
}
