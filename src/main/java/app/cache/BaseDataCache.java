/*
 * Keyed cache of Validatable values backed by a DualCache, where subclasses supply the fallback
 * value through createDefault and may supply a DualCache listener through createListener.
 * getCached returns what the DualCache holds for a key, and getOrLoad stores nothing but
 * substitutes a lazily built default on a miss. The ByIndex methods first pass a time value
 * through CacheManager.usToMinutes, and getKeySet maps stored keys the other way.
 */
package app.cache;

import java.util.HashSet;
import java.util.Set;

import app.discover.CacheManager;
import app.discover.DualCache;
import facedata.Validatable;

public abstract class BaseDataCache {

    protected final DualCache cache;

    /**
     * Built once by ensureDefault; the same instance is then returned for every miss.
     */
    protected Validatable defaultValue;

    protected volatile boolean initialized;

    public BaseDataCache() {
        // createListener runs here, before subclass field initializers, so a listener it returns
        // may read subclass fields only when invoked.
        cache = new DualCache(createListener());
    }

    public void clear() {
        cache.clear();
    }

    protected DualCache.CacheListener createListener() {
        return null;
    }

    protected abstract Validatable createDefault();

    public Set getKeys() {
        return getCache().keySet();
    }

    public DualCache getCache() {
        return cache;
    }

    public Set getKeySet() {
        Set<Long> keys = getKeys();
        Set set = new HashSet<>(keys.size());
        for (Long key : keys) {
            set.add(CacheManager.minutesToUs(key));
        }
        return set;
    }

    public void ensureDefault() {
        if (defaultValue == null) {
            defaultValue = createDefault();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Validatable getCached(long key) {
        return (Validatable) cache.get(key);
    }

    public Validatable getOrLoad(long key) {
        Validatable t = getCached(key);
        if (t == null) {
            ensureDefault();
            return defaultValue;
        }
        return t;
    }

    public Validatable getCachedByIndex(long timeUs) {
        return getCached(CacheManager.usToMinutes(timeUs));
    }

    public Validatable getOrLoadByIndex(long timeUs) {
        return getOrLoad(CacheManager.usToMinutes(timeUs));
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
