/*
 * Keeps a set of JSON config files in step with a manifest of per-file versions, each stored in
 * preferences under the file name. loadLocalConfigs raises stored versions to the local manifest's
 * values and deletes stale cached files. fetchConfigs downloads the remote manifest on a
 * background executor and fetches only the files whose remote version beats the stored one. The
 * poster entry stands for nine files, poster_1 to poster_9, versioned from the manifest's posters
 * list.
 */
package app.config3;

import androidx.core.util.Consumer;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.ai.aiprofile.AiProfileManager;
import com.welnolix.perfectme.bean.ConfigBean;
import com.welnolix.perfectme.manager.NewTagManager;
import com.welnolix.perfectme.manager.QuickMagicManager;
import com.welnolix.perfectme.theme.ThemeConfigManager;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.storage2.AppDirs;
import tools.JsonUtils;
import app.util6.ExecutorHolder;
import app.util6.FileUtils;
import app.util6.PreferenceStore;
import app.util6.ShaderDownloader;

public abstract class ConfigSync {
    /**
     * Each name serves as preference key, file name and URL part. Every entry except poster.json
     * needs a case in getRemoteVersion, or its version reads as -1 and it is never refreshed.
     */
    public static List<String> configFileNames = Arrays.asList(
            "sticker2.json",
            "abs.json",
            "tattoo.json",
            "cleavage.json",
            "filter2.json",
            "dress_up.json",
            "poster.json",
            "banner.json",
            "ins.json",
            "backdrop.json",
            "clavicle.json",
            "style_group_v2.json",
            "video_filter2.json",
            "poster_groups.json",
            "save_featured2.json",
            "theme_config_v2.json",
            "main_groups_v3.json",
            "main_top_banner.json",
            "quick_magic_config.json",
            "newTag.json",
            "style_group_male_v2.json",
            "effect_set.json",
            "camera_effect_set.json",
            "effect_sort.json",
            "camera_effect_sort.json",
            "effect_dict.json",
            "camera_func_param.json",
            "ai_profile_set.json",
            "ai_toon_style_conf.json",
            "ai_toon_params_config.json",
            "enhance.json",
            "expression.json",
            "exp.json",
            "ai_func_state.json",
            "ai_body_style.json",
            "spring_fes_theme.json",
            "valentine_theme.json",
            "ai_selfie_style.json",
            "ai_selfie_param.json",
            "ai_edit_items.json"
    );

    /**
     * Delegates to JsonUtils; content that fails the check is dropped without touching the stored
     * file or version.
     */
    private static boolean isValidJson(String json) {
        return JsonUtils.isValid(json);
    }

    /**
     * Only five files trigger a reload after a download; any other name falls through and does
     * nothing.
     */
    private static void applyConfigSideEffects(String fileName) {
        switch (fileName) {

            case "ai_profile_set.json":
                AiProfileManager.resetCache();
                break;

            case "quick_magic_config.json":
                QuickMagicManager.getInstance().refresh();
                break;

            case "theme_config_v2.json":
                ThemeConfigManager.getInstance().loadConfigs();
                break;

            case "newTag.json":
                NewTagManager.reloadAsync();
                break;

            case "ai_func_state.json":
                com.welnolix.perfectme.ai.aifunc.AiFuncStateStore.instance.runAsyncLoad();
                break;

            default:
                break;
        }
    }

    /**
     * Maps a file name to its version field in the manifest bean. Unknown names, including
     * poster.json, return -1.
     */
    private static int getRemoteVersion(ConfigBean bean, String fileName) {
        switch (fileName) {
            case "sticker2.json":
                return bean.getSticker();
            case "abs.json":
                return bean.getAbs();
            case "tattoo.json":
                return bean.getTattoo();
            case "cleavage.json":
                return bean.getCleavage();
            case "dress_up.json":
                return bean.getDress_up();
            case "filter2.json":
                return bean.getFilter2();
            case "banner.json":
                return bean.getBanner();
            case "ins.json":
                return bean.getIns();
            case "backdrop.json":
                return bean.getBackdrop();
            case "clavicle.json":
                return bean.getClavicle();
            case "style_group_v2.json":
                return bean.getMakeupGroupsV2();
            case "style_group_male_v2.json":
                return bean.getMakeupGroupsMaleV2();
            case "video_filter2.json":
                return bean.getVideoFilter2();
            case "poster_groups.json":
                return bean.getPostGroup();
            case "save_featured2.json":
                return bean.getSaveFeatured2();
            case "theme_config_v2.json":
                return bean.getThemeFeaturedV2();
            case "main_groups_v3.json":
                return bean.getMainGroupsV2();
            case "main_top_banner.json":
                return bean.getMainTopItemsV4();
            case "quick_magic_config.json":
                return bean.getQuickMagicV2();
            case "newTag.json":
                return bean.getNewTag();
            case "effect_set.json":
                return bean.getEffectSet();
            case "camera_effect_set.json":
                return bean.getEffectCameraSet();
            case "effect_sort.json":
                return bean.getEffectSort();
            case "camera_effect_sort.json":
                return bean.getEffectCameraSort();
            case "effect_dict.json":
                return bean.getEffectDict();
            case "camera_func_param.json":
                return bean.getCameraFuncParam();
            case "ai_profile_set.json":
                return bean.getAiProfileSet();
            case "ai_toon_style_conf.json":
                return bean.getAiToonStyle();
            case "ai_toon_params_config.json":
                return bean.getAiToonParams();
            case "enhance.json":
                return bean.getEnhance();
            case "expression.json":
                return bean.getExpression();
            case "exp.json":
                return bean.getExp();
            case "ai_func_state.json":
                return bean.getAiFuncState();
            case "ai_body_style.json":
                return bean.getAiBodyStyle();
            case "spring_fes_theme.json":
                return bean.getSpringFes2024();
            case "valentine_theme.json":
                return bean.getValentine2024();
            case "ai_selfie_style.json":
                return bean.getAiSelfieStyle();
            case "ai_selfie_param.json":
                return bean.getAiSelfieParam();
            case "ai_edit_items.json":
                return bean.getAiEditItem();

            default:
                return -1;
        }
    }

    private static String buildConfigUrl(String fileName) {
        // Appends the current time in milliseconds, so repeated requests for the same file never
        // share a URL.
        return "android_config/" + fileName + "?v=" + System.currentTimeMillis();
    }

    /**
     * version is the remote value captured by the caller. It is saved only after the content
     * validates and has been written.
     */
    private static void downloadConfig(int version, String fileName) {
        String url = buildConfigUrl(fileName);

        try {
            ShaderDownloader.download(url, (Consumer<String>) content -> {
                if (!isValidJson(content)) {
                    return;
                }

                FileUtils.writeBytesSafely(
                        MyApplication.appContext,
                        content.getBytes(),
                        fileName
                );

                // Because the version is recorded after the write, rejected content keeps the old
                // version, and the next fetchConfigs tries again.
                PreferenceStore.prefsEditor
                        .putInt(fileName, version)
                        .apply();

                applyConfigSideEffects(fileName);
            });
        } catch (Exception e) {
            // If download throws here, the error is only logged and the stored version is
            // unchanged, so the file stays due.
            e.printStackTrace();
        }
    }

    /**
     * Always false here, so the guard in fetchConfigs never returns early.
     */
    public static boolean isConfigDisabled() {
        return false;
    }

    public static void fetchConfigs() {
        if (isConfigDisabled()) {
            return;
        }

        // The manifest download and every file check run on the shared executor, not on the
        // caller's thread.
        ExecutorHolder.getInstance().getExecutor().submit(() -> {
            String url = "android_config/android_config.json?v=" + System.currentTimeMillis();

            ShaderDownloader.download(url, (Consumer<String>) body -> {
                try {
                    // A body that fails to parse throws into the catch below, so no file is
                    // checked in that round.
                    ConfigBean bean = JSON.parseObject(body, ConfigBean.class);

                    for (int i = 0; i < configFileNames.size(); i++) {
                        if (configFileNames.get(i).equals("poster.json")) {
                            // 处理海报组
                            for (int j = 1; j <= 9; j++) {
                                int defaultValue = PreferenceStore.prefs.getInt("poster_" + j + ".json", 0);
                                // Posters are read by index j - 1, so the list needs at least nine
                                // entries. A shorter one throws, and the catch ends the whole
                                // loop, skipping every later file.
                                if (bean.getPosters().get(j - 1) > defaultValue) {
                                    downloadConfig(bean.getPosters().get(j - 1), "poster_" + j + ".json");
                                }
                            }
                        } else {
                            int defaultValue = PreferenceStore.prefs.getInt(configFileNames.get(i), 0);
                            // Example: stored 3 and remote 4 downloads at version 4, while remote
                            // 3 or -1 does nothing. A missing key reads as 0, so any positive
                            // remote version fetches a file that was never stored.
                            if (getRemoteVersion(bean, configFileNames.get(i)) > defaultValue) {
                                downloadConfig(getRemoteVersion(bean, configFileNames.get(i)), configFileNames.get(i));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
    }

    public static void loadLocalConfigs() {
        String json = FileUtils.loadShaderString("android_config/android_config.json");

        try {
            // If the manifest fails to parse or yields null, the code throws into the catch before
            // any preference is changed.
            ConfigBean bean = (ConfigBean) JsonUtils.fromJson(json, ConfigBean.class);

            for (int i = 0; i < configFileNames.size(); i++) {
                if (configFileNames.get(i).equals("poster.json")) {
                    // 处理海报组
                    for (int j = 1; j <= 9; j++) {
                        String fileName = "poster_" + j + ".json";
                        // The default is -1 here, unlike 0 in fetchConfigs, so a key that was
                        // never stored loses to any positive local version.
                        int prefVersion = PreferenceStore.prefs.getInt(fileName, -1);
                        int assetVersion = bean.getPosters().get(j - 1);
                        // Example: stored -1 and local 2 deletes the cached file and stores 2, so
                        // fetchConfigs then downloads only a remote version of 3 or more. A local
                        // 0 or -1 changes nothing.
                        if (assetVersion > 0 && assetVersion > prefVersion) {
                            File file = AppDirs.getFileIn(fileName);
                            FileUtils.deleteRecursively(file);
                            PreferenceStore.prefs.edit().putInt(fileName, assetVersion).apply();
                        }
                    }
                } else {
                    String fileName = configFileNames.get(i);
                    int prefVersion = PreferenceStore.prefs.getInt(fileName, -1);
                    int assetVersion = getRemoteVersion(bean, fileName);

                    if (assetVersion > 0 && assetVersion > prefVersion) {
                        // Same update as the poster branch, except that the version is written
                        // before the cached file is deleted.
                        PreferenceStore.prefs.edit().putInt(fileName, assetVersion).apply();
                        File file = AppDirs.getFileIn(fileName);
                        FileUtils.deleteRecursively(file);
                    }
                }
            }
        } catch (Exception e) {
            // A failure mid-loop keeps the updates already made for earlier files and skips the
            // rest.
            e.printStackTrace();
        }
    }
}
