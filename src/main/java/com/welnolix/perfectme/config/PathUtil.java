package com.welnolix.perfectme.config;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.manager.ModelManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Paths of the preset model media that the album offers for an edit function: ModelManager's
 * group for the function (MediaResourceConfig's lists), under the names they ship with in assets.
 */
public class PathUtil {
    private static final PathUtil INSTANCE = new PathUtil();

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    /** A preset video and its stored metadata. */
    public static class PresetVideoInfo {
        public String name;
        public long duration;
        public int width;
        public int height;
        public int rotation;
    }

    /** Name of the preset group of the edit function with this code. */
    public String funcNameOf(int funcCode) {
        return ModelManager.getInstance().getFunctionCategory(funcCode);
    }

    /** The group's preset pictures, as they ship in assets/preset (without the download prefix). */
    public List<String> presetImages(String func) {
        List<String> names = new ArrayList<>();
        for (Object name : ModelManager.getInstance().getTags(func)) {
            // Every tag must be a String. replace drops each occurrence of the prefix, not only a
            // leading one.
            names.add(((String) name).replace("gzypm_", ""));
        }
        return names;
    }

    /** None: no preset video ships (the app downloads them), so there is none to show. */
    public List<PresetVideoInfo> presetVideos(String func) {
        // A new list is returned each call, so callers may add to it.
        return new ArrayList<>();
    }

    /** Local file of a preset, under the app's files dir. */
    public static String presetPath(String name) {
        // MyApplication.appContext must be set before the first call. For example, "a.jpg" gives
        // <filesDir>/preset/a.jpg.
        return new File(new File(MyApplication.appContext.getFilesDir(), "preset"), name).getPath();
    }

    /** The address a preset file is downloaded from: its name under the preset folder. */
    public static String funcIdOf(String name) {
        // The result is relative, with no host: "a.jpg" gives "preset/a.jpg".
        return "preset/" + name;
    }
}
