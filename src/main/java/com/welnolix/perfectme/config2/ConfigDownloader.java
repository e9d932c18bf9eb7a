/*
 * Fetches a version manifest on a background executor, compares each listed config file's version
 * in it with the version last saved in preferences, and downloads only the newer files into
 * internal storage. The manifest is parsed into a ConfigBean, and getConfigValue maps a file name
 * to its version field. poster.json instead stands for nine numbered poster files whose versions
 * come from a list. Each downloaded body is written under its own name, and its version is then
 * recorded under that same name, so the next run compares against it.
 */
package com.welnolix.perfectme.config2;

import app.device2.EncryptUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.bean.ConfigBean;
import com.welnolix.perfectme.bean.featured.FeaturedGroupList;
import com.welnolix.perfectme.bean.featured.HalloweenFeaturedItem;
import app.util6.ExecutorHolder;
import com.welnolix.perfectme.util.FileUtil;
import app.util6.PreferenceStore;

import java.util.Arrays;
import java.util.List;

public class ConfigDownloader {

    /**
     * Names are checked in this order. Each name except poster.json is both the preference key for
     * its stored version and the internal file name. poster.json is never fetched itself; it
     * expands to poster_1.json through poster_9.json.
     */
    public static List<String> configFiles = Arrays.asList("sticker2.json", "abs.json", "tattoo.json",
            "cleavage.json", "filter.json", "dress_up.json", "poster.json", "banner.json",
            "ins.json", "backdrop.json", "clavicle.json", "style_part_config.json",
            "video_filter.json", "poster_groups.json", "save_featured.json", "halloween_featured.json"); // 要下载的配置文件列表

    public static void downloadAllConfigs() {

        // The current time is sent as v, so each call asks for a different URL. All the comparison
        // work below happens in the callback given to getJasonString.
        ExecutorHolder.getInstance().getExecutor().submit(() -> FileUtil.getJasonString(EncryptUtil.encryptUrl("android_config/android_config.json?v=" + System.currentTimeMillis()), result -> {
            try {
                ConfigBean configBean = JSON.parseObject(result, ConfigBean.class);
                for (int i = 0; i < configFiles.size(); i++) {
                    if (configFiles.get(i).equals("poster.json")) {

                        // Poster j takes entry j-1 of getPosters(), so the list needs at least
                        // nine entries. With fewer, get throws, and the catch below ends the whole
                        // loop, which skips every file after poster.json as well. Example: entry 2
                        // is 5 and stored poster_3.json is 4, so version 5 is fetched.
                        for (int j = 1; j <= 9; j++) {

                            int oldVersion = PreferenceStore.prefs.getInt("poster_" + j + ".json",  0);

                            if (configBean.getPosters().get(j - 1) > oldVersion) {
                                downloadConfigFile(configBean.getPosters().get(j - 1), "poster_" + j + ".json");
                            }
                        }
                    } else {
                        // The stored version defaults to 0 for a file that was never saved, so any
                        // positive remote version triggers a first download. Example: stored 3 and
                        // manifest 4 gives 4 > 3, so the file is fetched; an equal or lower
                        // version is skipped.
                        int oldVersion = PreferenceStore.prefs.getInt(configFiles.get(i),  0);
                        if (getConfigValue(configBean, configFiles.get(i)) > oldVersion) {
                            downloadConfigFile(getConfigValue(configBean, configFiles.get(i)), configFiles.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
    }

    private static void downloadConfigFile(int version, final String fileName) {


        String url = EncryptUtil.encryptUrl("android_config/" + fileName + "?v=" + System.currentTimeMillis());

        try {
            FileUtil.getJasonString(url, result -> {
                // Only halloween_featured.json is checked. If its body fails to parse as
                // FeaturedGroupList<HalloweenFeaturedItem>, nothing is written and its stored
                // version stays old, so the next run tries again. Other files are written
                // unchecked.
                if (!"halloween_featured.json".equals(fileName) || parseSafely(result, new TypeReference<FeaturedGroupList<HalloweenFeaturedItem>>() {
                })) {
                    // getBytes() uses the platform default charset.
                    byte[] data = result.getBytes(); // 获取 JSON 数据字节
                    FileUtil.writeBytesToInternal(MyApplication.appContext, data,fileName);
                    // The version is put only after the write call, under the same key that
                    // downloadAllConfigs reads.
                    PreferenceStore.prefsEditor.putInt(fileName, version).apply();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses only to test the body: the parsed object is discarded, and any exception turns into
     * false.
     */
    static private <T> boolean parseSafely(String json, TypeReference<T> type, Feature... features) {
        try {
            JSON.parseObject(json, type, features);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * poster.json and any unmatched name fall through to -1. That is below the default stored
     * version of 0, so such a name is not downloaded unless a negative version was stored.
     */
    private static int getConfigValue(ConfigBean configBean, String filename) {
        switch (filename) {
            case "sticker2.json":
                return configBean.getSticker();
            case "abs.json":
                return configBean.getAbs();
            case "tattoo.json":
                return configBean.getTattoo();
            case "cleavage.json":
                return configBean.getCleavage();
            case "filter.json":
                return configBean.getFilter();
            case "dress_up.json":
                return configBean.getDress_up();
            case "banner.json":
                return configBean.getBanner();
            case "ins.json":
                return configBean.getIns();
            case "backdrop.json":
                return configBean.getBackdrop();
            case "clavicle.json":
                return configBean.getClavicle();
            case "style_part_config.json":
                return configBean.getMakeupPart();
            case "video_filter.json":
                return configBean.getVideoFilter();
            case "poster_groups.json":
                return configBean.getPostGroup();
            case "save_featured.json":
                return configBean.getSaveFeatured();
            case "halloween_featured.json":
                return configBean.getHalloweenFeatured();
        }

        return -1;
    }
}
