/*
 * Caches textures in a three-level map keyed by index, identifyId and combineTextId, with
 * reference counting. getFrame hands out a retained reference, and putFrame retains what it stores
 * and releases whatever it replaces. evict and clearAll release the entries they remove, so the
 * cache keeps one reference of its own per stored texture.
 */
package mask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.gl4.Texture;

public class MaskFrameCache {

    /**
     * Raw maps: index maps to a map of identifyId, which maps to a map of combineTextId to
     * Texture.
     */
    private final Map cache = new HashMap();

    /**
     * Creates missing levels on the way down, so even a plain lookup leaves empty maps behind.
     */
    private Map getOrCreateBucket(int index, int identifyId) {
        Map bucket = (Map) cache.get(index);
        if (bucket == null) {
            bucket = new HashMap();
            cache.put(index, bucket);
        }
        Map bucket2 = (Map) bucket.get(identifyId);
        if (bucket2 == null) {
            bucket2 = new HashMap();
            bucket.put(identifyId, bucket2);
        }
        return bucket2;
    }

    /**
     * Releases every non-null texture at all three levels, then empties the maps from the bottom
     * up.
     */
    public void clearAll() {
        for (Iterator iterator = cache.values().iterator(); iterator.hasNext(); ) {
            Map bucket = (Map) iterator.next();
            if (bucket == null) {
                continue;
            }
            for (Iterator iterator2 = bucket.values().iterator(); iterator2.hasNext(); ) {
                Map bucket2 = (Map) iterator2.next();
                for (Iterator iterator3 = bucket2.values().iterator(); iterator3.hasNext(); ) {
                    Texture texture = (Texture) iterator3.next();
                    if (texture == null) {
                        continue;
                    }
                    texture.release();
                }
                bucket2.clear();
            }
            bucket.clear();
        }
        cache.clear();
    }

    /**
     * -1 as index clears everything; -1 as identifyId or combineTextId matches every key at that
     * level. For example, evict(2, -1, 5) releases key 5 under every identifyId of index 2. Inner
     * maps that become empty stay in place.
     */
    public void evict(int index, int identifyId, int combineTextId) {
        if (index == -1) {
            clearAll();
            return;
        }
        Map bucket = (Map) cache.get(index);
        if (bucket != null) {
            Iterator iterator2 = bucket.keySet().iterator();
            while (iterator2.hasNext()) {
                int id1 = ((Integer) iterator2.next()).intValue();
                if (id1 != identifyId && identifyId != -1) {
                } else {
                    Map bucket2 = (Map) bucket.get(id1);
                    if (bucket2 == null) {
                    } else {
                        // Keys are gathered first and removed in a second loop, because removing
                        // while iterating the key set would throw ConcurrentModificationException.
                        List removeKey = new ArrayList();
                        Iterator iterator3 = bucket2.keySet().iterator();
                        while (iterator3.hasNext()) {
                            int id2 = ((Integer) iterator3.next()).intValue();
                            if (id2 != combineTextId && combineTextId != -1) {
                                continue;
                            }
                            removeKey.add(Integer.valueOf(id2));
                        }
                        Iterator iterator4 = removeKey.iterator();
                        while (iterator4.hasNext()) {
                            int id2 = ((Integer) iterator4.next()).intValue();
                            Texture texture = (Texture) bucket2.remove(id2);
                            if (texture == null) {
                                continue;
                            }
                            texture.release();
                        }
                    }
                }
            }
        }
    }

    public Texture getFrame(int index, int identifyId, int combineTextId) {
        Map bucket = getOrCreateBucket(index, identifyId);
        // The stored reference stays in the cache; the caller receives its own retained one and
        // must release it.
        Texture texture = (Texture) bucket.get(Integer.valueOf(combineTextId));
        if (texture != null) {
            texture = texture.retain();
        }
        return texture;
    }

    public void putFrame(int index, int identifyId, int combineTextId, Texture rgba) {
        Map bucket = getOrCreateBucket(index, identifyId);
        Texture texture = (Texture) bucket.remove(Integer.valueOf(combineTextId));
        // The replaced texture is released so the cache never holds two references for one key.
        if (texture != null) {
            texture.release();
        }
        bucket.put(Integer.valueOf(combineTextId), rgba.retain());
    }
}
