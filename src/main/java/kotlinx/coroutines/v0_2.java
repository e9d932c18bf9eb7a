/*
 * Wraps a block and passes every r call's Throwable straight to it, with no once-only guard.
 */
package kotlinx.coroutines;

final class v0_2 extends D0_2 {
    private final S9.l f;

    public v0_2(S9.l block) {
        this.f = block;
    }

    @Override
    public Object invoke(Object p1) {
        r((Throwable) p1);
        return F9.D_2.a;
    }

    @Override
    public void r(Throwable cause) {
        this.f.invoke(cause);
    }
}
