/*
 * Implements v_2 on E0_2, registering the parent through h0 right after super(true).
 */
package kotlinx.coroutines;

final class w_2 extends E0_2 implements v_2 {
    public w_2(w0_2 parent) {
        super(true);
        h0(parent);
    }

    @Override
    public boolean B(Throwable cause) {
        // B wraps the cause in an A_2 and G passes the value as is; both return n0's boolean
        // unchanged.
        return n0(new A_2(cause, false, 2, null));
    }

    @Override
    public boolean G(Object value) {
        return n0(value);
    }

    @Override
    public Object P(K9.f_2 continuation) {
        Object result = A(continuation);
        kotlin.coroutines.intrinsics.b_2.d();
        return result;
    }

    @Override
    public boolean a0() {
        return true;
    }

    @Override
    public Object e() {
        return V();
    }
}
