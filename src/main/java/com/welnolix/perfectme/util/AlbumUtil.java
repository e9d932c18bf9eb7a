package com.welnolix.perfectme.util;

import android.net.Uri;
import android.text.TextUtils;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.data.ProPriceManager;

import java.io.File;
import java.io.InputStream;

import app.attribute.DensityHelper;
import app.util6.ModelPaths;

/**
 * Album-side helpers: the path of the picture being edited (picked, shot or a tutorial model),
 * whether a picked path can be read, the paid state and the app's private files. The path state
 * itself is kept by ModelPaths.
 */
public class AlbumUtil {

    public static String defaultTag = "default";
    /**
     * Set from defaultTag once at class load and never assigned in this class, so reassigning
     * defaultTag later doesn't change it.
     */
    private static String currentTag = defaultTag;

    /** Width and height of the last saved picture. */
    public static class ImageSize {
        public final int width;
        public final int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static void setModelPath(String path) {
        ModelPaths.setActivePath(path);
    }

    public static String getModelPath() {
        return ModelPaths.getActivePath();
    }

    /** The picture picked in the album becomes the one being edited. */
    public static void addToAlbum(String path) {
        // Picking and saving set the same active path, so whichever ran last is the picture being
        // edited.
        setModelPath(path);
    }

    /** The saved picture becomes the one being edited. */
    public static void markEdited(String path) {
        setModelPath(path);
    }

    /** True for the bundled model pictures, which open without the paywall. */
    public static boolean isInAlbum(String path) {
        return ModelPaths.isModelPath(path);
    }

    /** The picture being edited is a bundled model picture. */
    public static boolean isAlbumModel() {
        return ModelPaths.isActiveModelPath();
    }

    public static boolean isAlbumMode() {
        return isAlbumModel();
    }

    public static boolean isModelMode() {
        return isAlbumModel();
    }

    /** The picture being edited is a tutorial's model picture. */
    public static boolean isBestTutorialEnabled() {
        return ModelPaths.isTutorialPath();
    }

    /** Logs and the done button's lock state follow the model-picture mode. */
    public static boolean isPro() {
        return isAlbumModel();
    }

    /** A content/file uri that opens, or a file path that exists and can be read. */
    public static boolean isReadable(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Uris are tested by opening a stream through the ContentResolver, closed at once. Any
        // exception, such as a missing file or no permission, gives false.
        if (path.startsWith("content://") || path.startsWith("file://")) {
            try (InputStream in = MyApplication.appContext.getContentResolver().openInputStream(Uri.parse(path))) {
                return in != null;
            } catch (Exception e) {
                return false;
            }
        }
        // Anything else is taken as a plain file path, so a directory or an unreadable file gives
        // false.
        File file = new File(path);
        return file.isFile() && file.canRead();
    }

    public static boolean isProUser() {
        return ProPriceManager.hasAnyPaidPlan();
    }

    public static boolean hasFullAccess() {
        return ProPriceManager.hasAnyPaidPlan();
    }

    public static boolean hasFreeAccess() {
        return ProPriceManager.hasAnyPaidPlan();
    }

    public static boolean isStorageReady() {
        return ProPriceManager.hasAnyPaidPlan();
    }

    /** Path of the last saved picture (set by BitmapUtil on save), null before any save. */
    public static String getLastSavedPath() {
        return ModelPaths.currentPath;
    }

    public static ImageSize getSavedSize() {
        ModelPaths.ModelInfo info = ModelPaths.getCurrentModel();
        // Null while ModelPaths has no current model.
        return info == null ? null : new ImageSize(info.width, info.height);
    }

    public static String getCurrentTag() {
        return currentTag;
    }

    public static String getFileName(String path) {
        return ModelPaths.getFileName(path);
    }

    public static boolean isTablet() {
        // smallestScreenWidthDp doesn't change with rotation, so a device gets the same answer in
        // both orientations.
        return MyApplication.appContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isSmallScreen() {
        return DensityHelper.isSmallScreen();
    }

    /** Deletes a file of the app's private files dir by name. */
    public static boolean deleteFile(String name) {
        // The name is a bare file name in the private files dir. Android rejects a name with a
        // path separator.
        return MyApplication.appContext.deleteFile(name);
    }
}
