/*
 * Locates, downloads and describes on-device model files. Model names come from
 * MediaResourceConfig.getPrefixedFileNames; each file lives under the "/model/model" directory
 * from DirectoryManager and is fetched from a URL resolved by ConfigHelper. The singleton's
 * constructor passes its two maps to MediaResourceConfig.init, and getTags and getListItems later
 * read them by category.
 */
package com.welnolix.perfectme.manager;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ConfigHelper;
import app.storage2.DirectoryManager;
import app.util6.FileUtils;
import app.util6.MediaResourceConfig;
import app.util6.ModelPaths;
import app.util6.ThreadUtil;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

public class ModelManager {

    /**
     * Maps a category to a String array for getTags, while listCache maps a category to a List for
     * getListItems.
     */
    private final Map stringArrayCache = new HashMap();
    private final Map listCache = new HashMap();

    private ModelManager() {
        MediaResourceConfig.init(stringArrayCache, listCache);
    }

    public static void onDownloadUpdate(String path, long downloaded, long total, DownloadState2 state) {
    }

    /**
     * Runs on a worker thread and starts downloads only for missing or too-small files. Afterwards
     * it calls ensureNoMediaDir on getModelFilePath(""), which is the model directory followed by
     * a trailing slash.
     */
    public static void downloadMissingModels() {
        ThreadUtil.runOnWorker(() -> {
            for (String fileName : (List<String>) MediaResourceConfig.getPrefixedFileNames()) {
                File file = new File(getModelFilePath(fileName));
                // files under 10 bytes count as incomplete downloads
                if (!file.exists() || file.length() < 10L) {
                    String url = getModelUrl(fileName);
                    // Each download is keyed by the file name and gets its own callback.
                    DownloadManager.getInstance().download(fileName, url, file, new ModelDownloadCallback());
                }
            }
            FileUtils.ensureNoMediaDir(getModelFilePath(""));
        });
    }

    private static volatile ModelManager instance;
    public static ModelManager getInstance() {
        if (instance == null) {
            synchronized (ModelManager.class) {
                if (instance == null) {
                    instance = new ModelManager();
                }
            }
        }
        return instance;
    }

    public static final class ModelInfo {
        public String name;
        public long size;
        public int width;
        public int height;
        public int depth;

        public ModelInfo(String name, long size, int width, int height, int depth) {
            this.name = name;
            this.size = size;
            this.width = width;
            this.height = height;
            this.depth = depth;
        }
    }

    /**
     * Returns null for non-model paths or when the split yields no parts, as with "/". Example:
     * "x/gzypm_hair.dat" gives last part "gzypm_hair.dat", then "gzypm_hair", then "hair"; replace
     * removes every "gzypm_" occurrence, not only a leading one.
     */
    public static String extractModelName(String path) {
        if (!ModelPaths.isModelPath(path)) {
            return null;
        }
        String[] parts = path.split("/");
        if (parts.length == 0) {
            return null;
        }
        String lastPart = parts[parts.length - 1];
        String name = lastPart.split("\\.")[0];
        return name.replace("gzypm_", "");
    }

    /**
     * Several ids share a category ("abs" for 2, 5 and 62; "face" for 3, 23 and 31), and any id
     * not listed returns "all".
     */
    public String getFunctionCategory(int function) {
        switch (function) {
            case 2:
            case 5:
            case 62:
                return "abs";
            case 59:
                return "male";
            case 3:
            case 23:
                return "face";
            case 6:
                return "reshape";
            case 11:
                return "filter";
            case 17:
                return "background";
            case 26:
                return "video";
            case 31:
                return "face";
            case 67:
                return "ai_toon";
            case 68:
                return "ai_body";
            case 70:
                return "ai_selfie";
            case 72:
                return "ai_hair";
            case 73:
                return "ai_clothes";
            case 65:
                return "aiprofile";
            default:
                return "all";
        }
    }

    /**
     * A missing key or null value gives an empty list; otherwise a new ArrayList copy is returned,
     * so callers may change it freely.
     */
    public List getTags(String category) {
        if (!stringArrayCache.containsKey(category)) {
            return new ArrayList();
        }
        String[] array = (String[]) stringArrayCache.get(category);
        if (array == null) {
            return new ArrayList();
        }
        return new ArrayList(Arrays.asList(array));
    }

    public List getListItems(String category) {
        if (!listCache.containsKey(category)) {
            return new ArrayList();
        }
        List list = (List) listCache.get(category);
        if (list == null) {
            return new ArrayList();
        }
        return new ArrayList(list);
    }

    /**
     * Matches by substring: true when material contains any model file name anywhere, for example
     * a longer path that ends in one.
     */
    public boolean matchesModel(String material) {
        if (TextUtils.isEmpty(material)) {
            return false;
        }
        for (String model : (List<String>) MediaResourceConfig.getPrefixedFileNames()) {
            if (material.contains(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calling this creates the model directory if needed, because getModelDir does so.
     */
    public static String getModelFilePath(String model) {
        return getModelDir("model") + "/" + model;
    }

    public static String getModelUrl(String model) {
        return ConfigHelper.resolveText("model/" + model);
    }

    public static String getModelThumbPath(String filename) {
        return "model/thumb/" + getThumbFileName(filename);
    }

    /**
     * Example: "gzypm_face.dat" becomes "gzypm_face", then "gzypm_face.webp", then "face.webp".
     */
    public static String getThumbFileName(String modelName) {
        String baseName = modelName.split("\\.")[0];
        return (baseName + ".webp").replace("gzypm_", "");
    }

    /**
     * Creates the directory on demand, so every path helper built on it may touch the file system.
     */
    public static String getModelDir(String subDir) {
        File file = DirectoryManager.getChildFile("/model/" + subDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }
}
