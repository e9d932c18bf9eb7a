/*
 * Typed key-value store backed by a HashMap that can itself be handed out as a Serializable and
 * rebuilt later. Putters store values as they are; getters cast back, returning a fallback or null
 * when the key is missing and logging a warning when the stored type does not match. Nested maps
 * are stored as arrays of their backing HashMaps and rewrapped on read.
 */
package app.responsecache;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;

import app.util6.Assertions;

public class SerializableMap {
    private final HashMap values;

    public SerializableMap() {
        values = new HashMap();
    }

    public Serializable toSerializable() {
        // Returns the live backing map, not a copy, so later puts show up in it.
        return values;
    }

    public void putSerializable(String key,Serializable serializable) {
        values.put(key, serializable);
    }

    public boolean getBoolean(String key) {
        return getBooleanOr(key, false);
    }

    public boolean getBooleanOr(String key,boolean fallback) {
        Object value = values.get(key);
        if (value == null) {
            return fallback;
        }

        try {
            return (Boolean) value;
        } catch (ClassCastException e) {
            logCastError(key, value, "Boolean", fallback, e);
            return fallback;
        }
    }

    public void putFloatArray(String key,float[] value) {
        values.put(key, value);
    }

    public float[] getFloatArray(String key) {
        Object value = values.get(key);
        if (value == null) {
            return null;
        }

        try {
            // The stored array itself is returned, so changes to it alter the map's contents.
            return (float[]) value;
        } catch (ClassCastException e) {
            logTypeMismatch(key, value, "float[]", e);
            return null;
        }
    }

    public void putInt(String key,int value) {
        values.put(key, value);
    }

    public int getInt(String key,int defaultValue) {
        Object value = values.get(key);
        if (value == null) {
            return defaultValue;
        }

        try {
            // A stored Long or other non-Integer value throws here, so the default is returned
            // rather than a converted number.
            return (Integer) value;
        } catch (ClassCastException e) {
            logCastError(key, value, "Integer", defaultValue, e);
            return defaultValue;
        }
    }

    public void putMapArray(String key, SerializableMap[] mapArr) {
        Serializable serializableArr[] = new Serializable[mapArr.length];
        for (int i = 0; i < serializableArr.length; i++) {
            // Each nested map is stored as its backing HashMap, the form getMapArray expects to
            // read back.
            serializableArr[i] = mapArr[i].toSerializable();
        }

        values.put(key, serializableArr);
    }

    public SerializableMap[] getMapArray(String key) {
        Object value = values.get(key);
        if (value == null) {
            return null;
        }

        try {
            Serializable serializableArr[] = (Serializable[]) value;
            SerializableMap[] mapArr = new SerializableMap[serializableArr.length];
            for (int i = 0; i < serializableArr.length; i++) {
                // Entries that are not HashMaps become empty maps through the constructor below.
                mapArr[i] = new SerializableMap(serializableArr[i]);
            }
            return mapArr;
        } catch (ClassCastException e) {
            logTypeMismatch(key, value, "Serializable", e);
        }
        return null;
    }

    public SerializableMap(Serializable serializable) {
        HashMap value;
        try {
            // A value that is not a HashMap fails this cast; the map then starts empty and the
            // error is reported.
            value = (HashMap) serializable;
        } catch (Exception e) {
            value = new HashMap();
            Assertions.reportThrowable(e);
        }

        this.values = value;
    }

    void logTypeMismatch(String key, Object value, String expected, ClassCastException e) {
        // "<null>" is shown as the fallback because the object getters return null on a mismatch.
        logCastError(key, value, expected, "<null>", e);
    }

    /**
     * Callers only reach this with a non-null value, because a missing key returns early, so
     * getClass() is safe here.
     */
    void logCastError(String key, Object value, String expected, Object fallback, ClassCastException e) {
        Log.w("SerializableMap", "Key " + key + " expected " + expected + " but value was a " + value.getClass().getName() + ".  The default value " + fallback + " was returned.");
        Log.w("SerializableMap", "Attempt to cast generated internal exception:", e);
    }
}
