/*
 * Caches values under long keys and wraps each value in a WeakReference before storing it, so a
 * value can be collected while its entry remains, and lookups then return null. The Object-keyed
 * Cache methods cast their keys to Long and forward to the long-keyed methods. get, put, remove
 * and clear hold the internal ReentrantLock around each store call. peek, putWeak and trim do not
 * take it, so callers bracket them with lock() and unlock(). Because the lock is reentrant, a
 * thread already holding it may still call the locking methods.
 */
package app.cache2;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

import ua.c;

public class LongKeyWeakCache implements Cache {
    private final c cache = new c();
    private final ReentrantLock lock = new ReentrantLock();
    
    @Override
    public void trim(int i) {
        cache.e(i);
    }
    
    @Override
    public void clear() {
        lock.lock();
        try {
            cache.a();
        } finally {
            lock.unlock();
        }
    }
    
    public Object getLocked(long key) {
        lock.lock();
        try {
            // The store holds WeakReference wrappers. A null reference means there is no entry,
            // and a non-null reference still returns null once its value has been collected.
            Reference<?> ref = (Reference<?>) cache.b(key);
            if (ref != null) {
                return ref.get();
            }
            return null;
        } finally {
            lock.unlock();
        }
    }
    
    public Object getUnlocked(long key) {
        Reference<?> ref = (Reference<?>) cache.b(key);
        if (ref != null) {
            return ref.get();
        }
        return null;
    }
    
    public void putLocked(long key, Object value) {
        lock.lock();
        try {
            cache.c(key, new WeakReference<>(value));
        } finally {
            lock.unlock();
        }
    }
    
    public void putUnlocked(long key, Object value) {
        cache.c(key, new WeakReference<>(value));
    }
    
    public void removeLocked(Long key) {
        lock.lock();
        try {
            cache.d(key);
        } finally {
            lock.unlock();
        }
    }
    
    @Override
    public Object get(Object k) {
        // A null key throws NullPointerException when it is unboxed to long in getLocked, and a
        // key that is not a Long throws ClassCastException here.
        return getBoxed((Long) k);
    }
    
    public Object getBoxed(Long k) {
        return getLocked(k);
    }
    
    @Override
    public void lock() {
        lock.lock();
    }
    
    @Override
    public Object peek(Object k) {
        return peekBoxed((Long) k);
    }
    
    public Object peekBoxed(Long k) {
        return getUnlocked(k);
    }
    
    @Override
    public void put(Object k, Object v) {
        putBoxed((Long) k, v);
    }
    
    public void putBoxed(Long k, Object v) {
        putLocked(k, v);
    }
    
    @Override
    public void putWeak(Object k, Object v) {
        putWeakBoxed((Long) k, v);
    }
    
    public void putWeakBoxed(Long k, Object v) {
        putUnlocked(k, v);
    }
    
    @Override
    public void remove(Object k) {
        removeLocked((Long) k);
    }
    
    @Override
    public void unlock() {
        lock.unlock();
    }
}
