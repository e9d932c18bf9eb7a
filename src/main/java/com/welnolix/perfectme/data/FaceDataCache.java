package com.welnolix.perfectme.data;

import com.welnolix.video.bean.PortraitBean;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The detection caches of ResourceCache seen under the names the editors use: results kept per
 * detection id in the maps PortraitDetectModule fills (FACE in skinMaskCache, BODY in
 * segmentCache, SEGMENT in faceMaskCache), and clearAll for clearCaches.
 */
@SuppressWarnings("unchecked")
public abstract class FaceDataCache extends ResourceCache {

    /**
     * Each field holds the ResourceCache map object itself, captured when this class initialises;
     * if ResourceCache later assigns a new map, these fields keep the old one.
     */
    public static ConcurrentHashMap<Integer, float[]> faceLandmarksById = skinMaskCache;
    public static ConcurrentHashMap<Integer, float[]> bodyLandmarksById = segmentCache;
    public static ConcurrentHashMap<Integer, PortraitBean> portraitBeans = faceMaskCache;

    public static void clearAll() {
        clearCaches();
    }
}
