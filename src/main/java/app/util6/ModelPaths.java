/*
 * Holds static state about the current model image: several path strings and a ModelInfo with a
 * name and a size. These values are set and read through static accessors. The check methods
 * classify the active path by matching it against fixed substrings and file names, and also by
 * ModelManager's own test.
 */
package app.util6;

import android.text.TextUtils;

import com.welnolix.perfectme.manager.ModelManager;

public abstract class ModelPaths {
    public static String emptyPath = "";
    private static ModelInfo currentModel;
    public static String currentPath;
    private static String pendingPath;
    private static String activePath;

    public static class ModelInfo {
        public String name;
        public int width;
        public int height;

        public ModelInfo(String name, int width, int height) {
            this.name = name;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Returns the text after the last slash, so "a/b/c.webp" gives "c.webp". String.split drops
     * trailing empty strings, so "a/b/" gives "b".
     */
    public static String getFileName(String path) {
        String[] parts = path.split("/");
        return parts[parts.length - 1];
    }

    /**
     * Never returns null, because an unset active path is stored and returned as the empty string.
     */
    public static String getActivePath() {
        if (activePath == null) {
            activePath = "";
        }
        return activePath;
    }

    public static ModelInfo getCurrentModel() {
        return currentModel;
    }

    public static String getCurrentModelName() {
        if (currentModel != null) {
            return currentModel.name;
        }
        return null;
    }

    /**
     * When no path has been set, this returns the literal text "null", not a null reference.
     */
    public static String getCurrentPath() {
        return currentPath == null ? "null" : currentPath;
    }

    public static boolean isModel2Path() {
        return isActiveModelPath() && getActivePath().contains("model/model2");
    }

    public static boolean isActiveModelPath() {
        return isModelPath(getActivePath());
    }

    /**
     * A null or empty path returns false before ModelManager is consulted.
     */
    public static boolean isModelPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return ModelManager.getInstance().matchesModel(path)
                || path.contains("model/model")
                || path.contains("template.webp")
                || path.contains("src/main/assets/tutorial/model")
                || path.equals("model1.webp")
                || path.equals("model3.webp");
    }

    public static boolean isTutorialPath() {
        return !TextUtils.isEmpty(getActivePath()) && getActivePath().contains("src/main/assets/tutorial/model");
    }

    public static void setPendingPath(String path) {
        pendingPath = path;
    }

    public static void setActivePath(String path) {
        activePath = path;
    }

    public static void setCurrentModel(String name, int width, int height) {
        currentModel = new ModelInfo(name, width, height);
    }

    public static void setCurrentPath(String path) {
        currentPath = path;
    }
}
