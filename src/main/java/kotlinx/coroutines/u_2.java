/*
 * Declares a w0_2 subtype with a single method u taking an M0_2 parent.
 */
package kotlinx.coroutines;

public interface u_2 extends w0_2 {
    void u(M0_2 parent);
}
