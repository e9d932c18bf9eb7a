package com.welnolix.perfectme.util;

/**
 * Name helpers for downloaded files.
 */
public class PathUtil {

    /**
     * The last path segment of a URL or path, e.g. "https://host/a/b.png" gives "b.png".
     */
    public static String getFileNameFromUrl(String url) {
        // With no '/' the whole string comes back, and a trailing '/' gives "". A query stays
        // attached: "a/b.png?x=1" gives "b.png?x=1".
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
