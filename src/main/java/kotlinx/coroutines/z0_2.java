/*
 * Implements y_2 on E0_2: it registers the parent through h0 and stores in d whether any job up
 * the parent chain answers Z() with true. Z() returns that stored flag and a0() always returns
 * true.
 */
package kotlinx.coroutines;

public class z0_2 extends E0_2 implements y_2 {
    private final boolean d;

    public z0_2(w0_2 parent) {
        super(true);
        h0(parent);
        // d is set once, after h0(parent), and never updated, so Z() reflects the chain as it
        // stood at construction.
        d = L0();
    }

    // Walks up the parent chain; true as soon as an ancestor's Z() is true.
    private final boolean L0() {
        s state = d0();
        D0_2 node;
        // A state that is not a t_2 has no parent link to follow, so the walk ends with false.
        if (state instanceof t_2) {
            node = (t_2) state;
        } else {
            node = null;
        }
        if (node != null) {
            E0_2 job = node.s();
            if (job != null) {
                do {
                    // The walk stops at the first job whose Z() is true, and ends with false at
                    // the first job whose state is not a t_2 or whose link gives null.
                    if (job.Z()) {
                        return true;
                    }
                    s parentState = job.d0();
                    D0_2 parentNode;
                    if (parentState instanceof t_2) {
                        parentNode = (t_2) parentState;
                    } else {
                        parentNode = null;
                    }
                    if (parentNode == null) {
                        return false;
                    }
                    job = parentNode.s();
                } while (job != null);
            }
        }
        return false;
    }

    @Override
    public boolean Z() {
        return d;
    }

    @Override
    public boolean a0() {
        return true;
    }
}
