package com.welnolix.perfectme.data;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The detection caches of ResourceCache seen under the names the editors use: landmarks kept per
 * detection id (the same maps as faceCache and bodyCache), and clearAll for clearCaches.
 */
@SuppressWarnings("unchecked")
public abstract class FaceDataCache extends ResourceCache {

    public static ConcurrentHashMap<Integer, float[]> faceLandmarksById = faceCache;
    public static ConcurrentHashMap<Integer, float[]> bodyLandmarksById = bodyCache;

    public static void clearAll() {
        clearCaches();
    }
}
