/*
 * Holds process-wide static caches for detection results, masks, an ordered map and bitmaps, plus
 * two ten-slot count arrays, all shared through public fields; clearCaches resets everything in
 * one call.
 */
package com.welnolix.perfectme.data;

import android.graphics.Bitmap;

import com.welnolix.perfectme.util.BitmapUtil;

import java.util.Collection;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * description: In-memory caches for temporary data
 */
@SuppressWarnings("rawtypes")
public abstract class ResourceCache {
    public enum DetectType {
        /**
         * detect a type of object
         */
        FACE, BODY, SEGMENT, SKIN, NONE
    }

    public static ConcurrentHashMap faceCache = new ConcurrentHashMap();
    public static ConcurrentHashMap bodyCache = new ConcurrentHashMap();
    public static ConcurrentHashMap maskCache = new ConcurrentHashMap();
    public static TreeMap orderedCache = new TreeMap();
    public static ConcurrentHashMap skinMaskCache = new ConcurrentHashMap();
    public static ConcurrentHashMap segmentCache = new ConcurrentHashMap();
    public static ConcurrentHashMap faceMaskCache = new ConcurrentHashMap();
    public static ConcurrentHashMap bitmapCache = new ConcurrentHashMap();
    /**
     * clearCaches replaces both arrays with new zeroed ones instead of zeroing them in place, so a
     * reference kept from before a clear still sees the old counts.
     */
    public static int[] faceCounts = new int[10];
    public static int[] bodyCounts = new int[10];

    public static void clearCaches() {
        ResourceCache.faceCounts = new int[10];
        ResourceCache.bodyCounts = new int[10];
        ResourceCache.faceCache.clear();
        ResourceCache.bodyCache.clear();
        ResourceCache.maskCache.clear();
        ResourceCache.skinMaskCache.clear();
        ResourceCache.segmentCache.clear();
        ResourceCache.faceMaskCache.clear();
        ResourceCache.orderedCache.clear();
        // Every value is cast to Bitmap and passed to BitmapUtil.recycle before the map is
        // emptied, so bitmapCache must hold only Bitmap values or this loop throws
        // ClassCastException.
        if (bitmapCache.size() > 0) {
            for (Bitmap bitmap : (Collection<Bitmap>) ResourceCache.bitmapCache.values()) {
                BitmapUtil.recycle(bitmap);
            }
        }
        ResourceCache.bitmapCache.clear();

    }

}
