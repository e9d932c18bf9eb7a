/*
 * Maps arbitrary keys to WeakReference-wrapped values in a HashMap guarded by a ReentrantLock. A
 * collected value reads back as null while its key stays mapped. get, put, remove and clear lock
 * internally. peek and putWeak touch the map without the lock, so concurrent callers bracket them
 * with lock() and unlock().
 */
package app.cache2;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class WeakMapCache implements Cache {
    private final HashMap map = new HashMap<>();
    private final ReentrantLock lock = new ReentrantLock();
    
    @Override
    public void clear() {
        lock.lock();
        try {
            map.clear();
        } finally {
            lock.unlock();
        }
    }
    
    @Override
    public Object get(Object k) {
        Reference<?> ref;
        lock.lock();
        try {
            ref = (Reference<?>) map.get(k);
        } finally {
            lock.unlock();
        }
        // Only the map read needs the lock. The reference is dereferenced after the lock is
        // released and yields null if its value was collected.
        if (ref != null) {
            return ref.get();
        }
        return null;
    }
    
    @Override
    public void lock() {
        lock.lock();
    }
    
    @Override
    public Object peek(Object k) {
        Reference<?> ref = (Reference<?>) map.get(k);
        if (ref != null) {
            return ref.get();
        }
        return null;
    }
    
    @Override
    public void put(Object k, Object v) {
        lock.lock();
        try {
            map.put(k, new WeakReference<>(v));
        } finally {
            lock.unlock();
        }
    }
    
    @Override
    public void putWeak(Object k, Object v) {
        map.put(k, new WeakReference<>(v));
    }
    
    @Override
    public void remove(Object k) {
        lock.lock();
        try {
            map.remove(k);
        } finally {
            lock.unlock();
        }
    }
    
    @Override
    public void trim(int level) {
    
    }
    
    @Override
    public void unlock() {
        lock.unlock();
    }
}
