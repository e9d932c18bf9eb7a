/*
 * Ordered, string-keyed map of request parameters that starts with version set to 1. Each Map
 * method that takes an Object key first rejects non-String keys with a neutral result: false, null
 * or the given default. It then delegates to a String-typed overload that calls the LinkedHashMap
 * implementation. size, keySet, entrySet and values likewise route through getSize, getKeys,
 * getEntries and getValues.
 */
package ai.request;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A LinkedHashMap subclass with a {@code version} key.
 */
public final class ParamMap extends LinkedHashMap<String, Object> {
    /**
     * Every new map, copies included, already holds version, so a freshly built ParamMap has size
     * 1.
     */
    public ParamMap() {
        put("version", 1);
    }

    @Override
    public final boolean containsKey(Object key) {
        if (!(key instanceof String)) {
            return false;
        }
        // The cast makes Java choose the containsKey(String) overload, which calls super; without
        // the cast this method would call itself.
        return containsKey((String) key);
    }

    @Override
    public final Set<Map.Entry<String, Object>> entrySet() {
        return getEntries();
    }

    @Override
    public final Object get(Object key) {
        if (!(key instanceof String)) {
            return null;
        }
        return get((String) key);
    }

    @Override
    public final Object getOrDefault(Object key, Object defaultValue) {
        if (!(key instanceof String)) {
            return defaultValue;
        }
        return getOrDefault((String) key, defaultValue);
    }

    @Override
    public final Set<String> keySet() {
        return getKeys();
    }

    @Override
    public final Object remove(Object key) {
        if (!(key instanceof String)) {
            return null;
        }
        return remove((String) key);
    }

    @Override
    public final int size() {
        return getSize();
    }

    @Override
    public final Collection<Object> values() {
        return getValues();
    }

    /**
     * A null value is refused before delegating, so remove(key, null) returns false even when the
     * key maps to null.
     */
    @Override
    public final boolean remove(Object key, Object value) {
        if (!(key instanceof String)) {
            return false;
        }
        if (value == null) {
            return false;
        }
        return remove((String) key, value);
    }

    public int getSize() {
        return super.size();
    }

    public boolean containsKey(String key) {
        return super.containsKey(key);
    }

    public Object get(String key) {
        return super.get(key);
    }

    public Object getOrDefault(String key, Object defaultValue) {
        return super.getOrDefault(key, defaultValue);
    }

    /**
     * putAll overwrites the preset version with this map's value, so the copy keeps the source's
     * version. Value objects are shared between the two maps, not duplicated.
     */
    public ParamMap copy() {
        ParamMap copyMap = new ParamMap();
        copyMap.putAll(this);
        return copyMap;
    }

    public Object remove(String key) {
        return super.remove(key);
    }

    public boolean remove(String key, Object value) {
        return super.remove(key, value);
    }

    public Set<Map.Entry<String, Object>> getEntries() {
        return super.entrySet();
    }

    public Set<String> getKeys() {
        return super.keySet();
    }

    public Collection<Object> getValues() {
        return super.values();
    }
}
