/*
 * Wraps a block taking a Throwable and runs it once even under concurrent r calls, by atomically
 * flipping _invoked from 0 to 1 first.
 */
package kotlinx.coroutines;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

final class u0_2 extends y0_2 {
    /**
     * The updater finds the volatile int field by the name "_invoked", so renaming that field
     * breaks class setup.
     */
    private static final AtomicIntegerFieldUpdater g = AtomicIntegerFieldUpdater.newUpdater(u0_2.class, "_invoked");
    private volatile int _invoked;
    private final S9.l f;

    public u0_2(S9.l block) {
        this.f = block;
    }

    @Override
    public Object invoke(Object obj) {
        r((Throwable) obj);
        return F9.D_2.a;
    }

    // Runs the block at most once.
    @Override
    public void r(Throwable cause) {
        if (g.compareAndSet(this, 0, 1)) {
            this.f.invoke(cause);
        }
    }
}
