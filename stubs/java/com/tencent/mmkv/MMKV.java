/*
 * Stand-in for Tencent MMKV (com.tencent:mmkv). The served library keeps its data through a native
 * library that can't load on the JVM (Robolectric), so this class keeps the members the app calls,
 * with the same names and signatures, and stores each MMKV id as its own SharedPreferences file.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one shared instance per id in a static map, created on the first request once initialize
 * has stored the context.
 */
public class MMKV {

    private static Context context;

    private static final Map<String, MMKV> instances = new HashMap<>();

    private final String id;

    private final SharedPreferences sp;

    private MMKV(String id) {
        this.id = id;
        this.sp = context.getSharedPreferences("mmkv_" + id, Context.MODE_PRIVATE);
    }

    /**
     * Returns the root directory, as the library does.
     */
    public static String initialize(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        return getRootDir();
    }

    public static String getRootDir() {
        return context == null ? null : context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID("mmkv.default");
    }

    public static MMKV mmkvWithID(String mmapID) {
        if (context == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        synchronized (instances) {
            MMKV kv = instances.get(mmapID);
            if (kv == null) {
                kv = new MMKV(mmapID);
                instances.put(mmapID, kv);
            }
            return kv;
        }
    }

    /**
     * mode is ignored here, unlike MMKV, where it chooses single-process or multi-process access.
     */
    public static MMKV mmkvWithID(String mmapID, int mode) {
        return mmkvWithID(mmapID);
    }

    public String mmapID() {
        return id;
    }

    public boolean encode(String key, boolean value) {
        return sp.edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, int value) {
        return sp.edit().putInt(key, value).commit();
    }

    public boolean encode(String key, long value) {
        return sp.edit().putLong(key, value).commit();
    }

    public boolean encode(String key, float value) {
        return sp.edit().putFloat(key, value).commit();
    }

    public boolean encode(String key, double value) {
        // Stores the double's raw bits as a long, so it reads back only through getLong or
        // decodeLong plus Double.longBitsToDouble, unlike MMKV, which stores doubles natively.
        return sp.edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
    }

    public boolean encode(String key, String value) {
        return sp.edit().putString(key, value).commit();
    }

    public boolean encode(String key, byte[] value) {
        return sp.edit().putString(key, value == null ? null : Base64.encodeToString(value, Base64.NO_WRAP)).commit();
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public int decodeInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    public long decodeLong(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    public float decodeFloat(String key, float defaultValue) {
        return sp.getFloat(key, defaultValue);
    }

    public String decodeString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public MMKV putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
        return this;
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public MMKV putString(String key, String value) {
        sp.edit().putString(key, value).apply();
        return this;
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public MMKV putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
        return this;
    }

    public void clearAll() {
        sp.edit().clear().commit();
    }
}
