package com.prilaren.utils;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * JSON reading and writing over one shared Jackson mapper that ignores unknown fields. The string
 * forms give null when the text can't be read or written; the stream form throws.
 */
public class JsonUtil {

    private static final String TAG = "JsonUtil";

    /**
     * Unknown fields are ignored, so extra fields in the JSON don't fail the read.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static <T> T readValue(String json, Class<T> clazz) {
        try {
            // Null or malformed input gives null, so callers must check the result before use.
            return MAPPER.readValue(json, clazz);
        } catch (Exception e) {
            Log.e(TAG, "readValue: ", e);
            return null;
        }
    }

    /** A generic type such as ArrayList of AutoSkinColorBean: readValue(json, ArrayList.class, AutoSkinColorBean.class). */
    public static Object readValue(String json, Class<?> clazz, Class<?>... elementClasses) {
        try {
            // The result is untyped; the caller casts it, e.g. to the list of beans.
            return MAPPER.readValue(json, MAPPER.getTypeFactory().constructParametricType(clazz, elementClasses));
        } catch (Exception e) {
            Log.e(TAG, "readValue: ", e);
            return null;
        }
    }

    /**
     * Same as the three-argument readValue, null on failure included.
     */
    public static Object fromJson(String json, Class<?> clazz, Class<?>... elementClasses) {
        return readValue(json, clazz, elementClasses);
    }

    public static <T> T readValue(InputStream in, TypeReference<T> type) throws IOException {
        // Unlike the string forms this throws, so parse and stream errors reach the caller.
        return MAPPER.readValue(in, type);
    }

    public static <T> T readValueByType(String json, TypeReference<T> type) {
        try {
            // The TypeReference keeps the generic type, e.g. a List of a bean class, that a plain
            // Class can't carry.
            return MAPPER.readValue(json, type);
        } catch (Exception e) {
            Log.e(TAG, "readValueByType: ", e);
            return null;
        }
    }

    public static String writeValueAsString(Object value) {
        try {
            // A null value gives the text "null"; only a failure gives null back.
            return MAPPER.writeValueAsString(value);
        } catch (Exception e) {
            Log.e(TAG, "writeValueAsString: ", e);
            return null;
        }
    }
}
