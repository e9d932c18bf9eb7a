/*
 * Defines a key-value cache with clear, trim, remove, lookups, stores and explicit lock and unlock
 * calls.
 */
package app.cache2;

public interface Cache {
    void clear();
    
    void lock();
    
    Object get(Object k);
    
    void put(Object k, Object v);
    
    void remove(Object k);
    
    void trim(int level);
    
    void unlock();
    
    Object peek(Object k);
 
    void putWeak(Object k, Object v);
}
