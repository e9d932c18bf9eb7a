package com.welnolix.perfectme.preset;

/**
 * Where the thumbnails of preset model media sit in the app's assets.
 */
public class PresetPathUtil {
    /**
     * Returns a path relative to the assets root, e.g. "a.png" gives "preset/a.png".
     */
    public static String getAssetPath(String name) {
        return "preset/" + name;
    }
}
