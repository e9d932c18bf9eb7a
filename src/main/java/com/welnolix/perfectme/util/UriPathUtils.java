package com.welnolix.perfectme.util;

/**
 * Tells media given as a uri string (content:// or file://) from a plain file path.
 */
public class UriPathUtils {

    public static boolean isContentOrFileUri(String path) {
        // Null counts as a plain path, and the prefix match is case-sensitive.
        return path != null && (path.startsWith("content://") || path.startsWith("file://"));
    }
}
