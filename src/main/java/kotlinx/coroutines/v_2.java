/*
 * Declares two completion calls returning boolean: B for a Throwable, G for a value.
 */
package kotlinx.coroutines;

public interface v_2 extends S {
    boolean B(Throwable exception);

    boolean G(Object value);
}
