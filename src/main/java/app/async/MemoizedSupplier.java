/*
 * Wraps a provider so its value is computed once and then returned from a cache on every later
 * call.
 */
package app.async;

import deps.Provider;

public class MemoizedSupplier<T> implements Provider<T> {
    /**
     * A private sentinel separates "not yet computed" from a computed null.
     */
    private static final Object UNINITIALIZED = new Object();
    private volatile Provider<T> supplier;
    private volatile Object value = UNINITIALIZED;

    public MemoizedSupplier(Provider<T> supplier) {
        this.supplier = supplier;
    }

    @Override
    public T get() {
        Object val = value;
        if (val == UNINITIALIZED) {
            // Double-checked: once the value is set, the volatile read skips the lock. The
            // supplier is dropped after use, so it is no longer referenced.
            synchronized (this) {
                val = value;
                if (val == UNINITIALIZED) {
                    val  = this.supplier.get();
                    this.value = val;
                    this.supplier = null;
                }
            }
        }
        return (T) val;
    }
}
