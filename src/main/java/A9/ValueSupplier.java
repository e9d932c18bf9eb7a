/*
 * Callback interface that yields an untyped value from get().
 */
package A9;

public interface ValueSupplier {
    Object get();
}
