/*
 * Collects providers and, on the first get, calls each one and caches the results in a concurrent
 * set. Before that first get, addSupplier only queues providers. After it, addSupplier resolves
 * each new provider straight into the cached set. Callers receive a read-only view of the cached
 * set.
 */
package app.async;

import deps.Provider;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class CompositeSupplier implements Provider<Set<?>> {
    private volatile Set<Object> resolved = null;
    private volatile Collection<Provider<Object>> pending = Collections.newSetFromMap(new ConcurrentHashMap<>());

    CompositeSupplier(Collection<Provider<Object>> pending) {
        this.pending.addAll(pending);
    }

    /**
     * The argument is cast to Set, so callers must pass a Set.
     */
    static CompositeSupplier fromCollection(Collection<Provider<Object>> pending) {
        Set<Provider<Object>> set = (Set<Provider<Object>>) pending;
        return new CompositeSupplier(set);
    }

    /**
     * Called only from get, with the lock held, after resolved has been created; pending is
     * cleared afterwards.
     */
    private synchronized void resolvePending() {
        for (Provider<?> supplier : pending) {
            resolved.add(supplier.get());
        }
        pending = null;
    }

    synchronized void addSupplier(Provider<Object> supplier) {
        if (resolved == null) {
            pending.add(supplier);
        } else {
            resolved.add(supplier.get());
        }
    }

    @Override
    public Set get() {
        if (resolved == null) {
            // The lock is taken only while the set is missing; the second check inside stops a
            // waiting thread from building it again.
            synchronized (this) {
                // double-checked lock
                if (resolved == null) {
                    resolved = Collections.newSetFromMap(new ConcurrentHashMap<>());
                    resolvePending();
                }
            }
        }
        return Collections.unmodifiableSet(resolved);
    }
}
