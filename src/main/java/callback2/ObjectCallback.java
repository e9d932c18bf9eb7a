/*
 * Single-method callback that receives one untyped object.
 */
package callback2;

public interface ObjectCallback {
    void accept(Object object);
}
