package com.welnolix.photo.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, for the life of the process, each album screen's last folder and scroll position, keyed
 * by the screen's class name.
 */
public class PhotoLastManager {
    private static final PhotoLastManager INSTANCE = new PhotoLastManager();

    private final Map<String, AlbumLastData> data = new HashMap<>();

    public static PhotoLastManager getInstance() {
        return INSTANCE;
    }

    /**
     * An entry is created on first request and kept, so a screen's writes into the returned object
     * last. The lock covers the map, not those fields.
     */
    public synchronized AlbumLastData get(String className) {
        AlbumLastData last = data.get(className);
        if (last == null) {
            last = new AlbumLastData();
            data.put(className, last);
        }
        return last;
    }

    public static class AlbumLastData {
        public String lastSelectFolder;
        public int lastVisibilityPosition;
        public int lastVisibilityPositionOffset;
    }
}
