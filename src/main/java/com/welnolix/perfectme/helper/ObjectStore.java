/*
 * Stores arbitrary objects by string key in a HashMap; getOrDefault treats a key mapped to null
 * the same as a missing key.
 */
package com.welnolix.perfectme.helper;

import androidx.core.util.Consumer;

import java.util.HashMap;
import java.util.Map;

public class ObjectStore {

    private final Map values = new HashMap<>();
    private Consumer evictionListener;

    public Object get(String key) {
        return values.get(key);
    }

    public Object getOrDefault(String key, Object defValue) {
        Object obj = values.get(key);
        if (obj != null) {
            return obj;
        }
        return defValue;
    }

    public void put(String key, Object value) {
        // A replaced non-null value goes to evictionListener when one is set, even when the same
        // object is put again.
        Object original = values.put(key, value);
        if (original != null && evictionListener != null) {
            evictionListener.accept(original);
        }
    }
}
