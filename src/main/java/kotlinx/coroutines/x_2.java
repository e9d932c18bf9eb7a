/*
 * Creates v_2 instances as w_2 and completes them from a result: c sends it to B when F9.q_2 finds
 * an exception in it, otherwise to G.
 */
package kotlinx.coroutines;

public abstract class x_2 {
    public static final v_2 a(w0_2 parent) {
        return new w_2(parent);
    }

    // Bit 0 of the mask selects the default (null) parent.
    public static v_2 b(w0_2 parent, int mask, Object marker) {
        // Mask 1 or 3 gives a(null); mask 0 or 2 passes parent through.
        return a((mask & 1) != 0 ? null : parent);
    }

    public static final boolean c(v_2 target, Object result) {
        Throwable exception = F9.q_2.exceptionOrNull_impl(result);
        if (exception == null) {
            return target.G(result);
        }
        return target.B(exception);
    }
}
