/*
 * Holds public, reassignable static path prefixes and the config JSON name. loadConfig passes the
 * versioned name and the callback to ShaderDownloader.loadConfig.
 */
package app.util6;

import androidx.core.util.Consumer;

public abstract class ResourcePaths {

    public static String jsonFileName = "perfectmeandroid.json";

    public static String getVersionedJsonName() {
        // Appends "?v=" and the current time in milliseconds, so each call yields a different
        // name.
        return jsonFileName + "?v=" + System.currentTimeMillis();
    }

    public static void loadConfig(Consumer callback) {
        ShaderDownloader.loadConfig(getVersionedJsonName(), callback);
    }


    public static String stickerPath = "encrypt/sticker/";
    public static String newStickerPath = "encrypt/new_sticker/";
    public static String thumbnailPath = "encrypt/thumbnail/";
    public static String newThumbnailPath = "encrypt/new_thumbnail/";
    public static String thumbnailDir = "thumbnail/";
    public static String filterPath = "encrypt/filter/";
    public static String encryptPath = "encrypt/";
    public static String stickerDirPath = "sticker/";
    public static String insPath = "ins/";

}
