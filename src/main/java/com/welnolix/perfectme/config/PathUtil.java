package com.welnolix.perfectme.config;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.data.EditHistory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Paths of the preset model media that the album offers for an edit function. No preset list
 * ships with the app, so each function has none.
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

    /** Name of the edit function with this code, or null. */
    public String funcNameOf(int funcCode) {
        return EditHistory.getInstance().getToolName(funcCode);
    }

    public List<String> presetImages(String func) {
        return new ArrayList<>();
    }

    public List<PresetVideoInfo> presetVideos(String func) {
        return new ArrayList<>();
    }

    /** Local file of a preset, under the app's files dir. */
    public static String presetPath(String name) {
        return new File(new File(MyApplication.appContext.getFilesDir(), "preset"), name).getPath();
    }

    /** The address a preset file is downloaded from: its name under the preset folder. */
    public static String funcIdOf(String name) {
        return "preset/" + name;
    }
}
