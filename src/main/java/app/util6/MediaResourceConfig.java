/*
 * Defines the bundled sample media names and fills caller-supplied maps with named groups of them,
 * giving every name the "gzypm_" prefix. init fills the image-group map first and then the
 * video-group map. Each filler puts its entries and then prefixes every value in the map,
 * including entries the caller added earlier. Those values must therefore be String arrays or
 * lists of ModelInfo, or the casts fail.
 */
package app.util6;

import com.welnolix.perfectme.manager.ModelManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class MediaResourceConfig {
    private static final List mediaFiles = Arrays.asList(
        "abs1.jpg", "abs2.jpg",
        "face1.jpg", "face2.jpg",
        "makeup1.jpg", "makeup2.jpg",
        "reshape1.jpg", "reshape2.jpg", "reshape3.jpg",
        "video_body.mp4", "video_face1.mp4", "video_face2.mp4",
        "male_1.jpg", "male_2.jpg", "video_male.mp4", "video_face3.mp4"
    );

    // Adds the "gzypm_" prefix unless the name already has it.
    private static String prefixFileName(String fileName) {
        return fileName.startsWith("gzypm_") ? fileName : "gzypm_" + fileName;
    }

    public static void init(Map fileMap, Map videoMap) {
        putFileGroups(fileMap);
        putVideoGroups(videoMap);
    }

    /**
     * Returns a new list on each call, in the order of mediaFiles, without changing the shared
     * list. For example "abs1.jpg" becomes "gzypm_abs1.jpg".
     */
    public static List getPrefixedFileNames() {
        List result = new ArrayList(mediaFiles.size());
        Iterator iterator = mediaFiles.iterator();

        while (iterator.hasNext()) {
            final String fileName = (String) iterator.next();
            result.add(prefixFileName(fileName));
        }

        return result;
    }

    private static void putFileGroups(Map map) {
        map.put("all", new String[]{"face1.jpg", "reshape1.jpg", "face2.jpg"});
        map.put("abs", new String[]{"abs1.jpg", "abs2.jpg"});
        map.put("reshape", new String[]{"reshape1.jpg", "reshape2.jpg", "reshape3.jpg"});
        map.put("makeup", new String[]{"makeup1.jpg", "makeup2.jpg"});
        map.put("face", new String[]{"face1.jpg", "face2.jpg"});
        map.put("filter", new String[]{"face1.jpg", "reshape1.jpg", "face2.jpg"});
        map.put("background", new String[]{"face1.jpg", "reshape1.jpg", "face2.jpg"});
        map.put("male", new String[]{"male_1.jpg", "male_2.jpg"});
        map.put("ai_body", new String[]{"ai_man_demo.jpg", "ai_woman_demo.jpg"});
        map.put("ai_clothes", new String[]{"reshape1.jpg"});
        map.put("ai_hair", new String[]{"face1.jpg"});
        // Each key gets its own array, so prefixing in place touches each array once, even where
        // several groups list the same names.
        Collection groups = map.values();
        Iterator groupIterator = groups.iterator();

        while (groupIterator.hasNext()) {
            String[] group = (String[]) groupIterator.next();

            for (int i = 0; i < group.length; ++i) {
                String prefixed = prefixFileName(group[i]);
                group[i] = prefixed;
            }
        }
    }

    private static void putVideoGroups(Map map) {
        ModelManager.ModelInfo faceVideo2 = new ModelManager.ModelInfo("video_face2.mp4", 5000L, 1280, 720, 0);
        ModelManager.ModelInfo faceVideo3 = new ModelManager.ModelInfo("video_face3.mp4", 7000L, 1920, 1014, 0);
        ModelManager.ModelInfo bodyVideo = new ModelManager.ModelInfo("video_body.mp4", 5000L, 1440, 1920, 0);
        ModelManager.ModelInfo maleVideo = new ModelManager.ModelInfo("video_male.mp4", 2000L, 1920, 1080, 0);
        // The all and video lists hold the same ModelInfo objects, so each of those names is
        // prefixed twice. prefixFileName leaves an already prefixed name alone, so each name still
        // ends up with one prefix.
        ArrayList allList = new ArrayList(Arrays.asList(faceVideo3, faceVideo2, bodyVideo));
        ArrayList videoList = new ArrayList(Arrays.asList(faceVideo3, faceVideo2, bodyVideo));
        ArrayList maleList = new ArrayList(Collections.singletonList(maleVideo));
        map.put("all", allList);
        map.put("video", videoList);
        map.put("male", maleList);
        Collection groups = map.values();
        Iterator groupIterator = groups.iterator();

        while (groupIterator.hasNext()) {
            List videoInfos = (List) groupIterator.next();
            Iterator infoIterator = videoInfos.iterator();

            while (infoIterator.hasNext()) {
                ModelManager.ModelInfo info = (ModelManager.ModelInfo) infoIterator.next();
                // Changes the ModelInfo in place, so every list holding the same object sees the
                // prefixed name.
                info.name = prefixFileName(info.name);
            }
        }
    }
}
