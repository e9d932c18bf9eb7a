/*
 * Supplies the auto-beauty feature's asset paths and configuration, all rooted at "autobeauty/".
 * Preset BeautyConfig objects and the contour and freckles resource lists are read from asset
 * files through EncryptShaderUtil, parsed with JsonUtils and kept in fields after the first
 * successful load. The index and item helpers build on the list getters, which return fresh
 * copies, so the positions they report follow the order of the cached list.
 */
package com.welnolix.perfectme.manager;

import android.text.TextUtils;

import com.welnolix.perfectme.bean.AutoBeautyResBean;
import com.welnolix.perfectme.bean.beauty.BeautyConfig;
import com.prilaren.utils.EncryptShaderUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util7.JsonUtils;

public class AutoBeautyManager {

    private static volatile AutoBeautyManager instance;

    public static AutoBeautyManager getInstance() {
        if (instance == null) {
            synchronized (AutoBeautyManager.class) {
                if (instance == null) {
                    instance = new AutoBeautyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Example: resPath("a") gives "autobeauty/res/a" and thumbPath("b.png") gives
     * "autobeauty/thumb/b.png".
     */
    public static String autoBeautyPath(String relativePath) {
        return "autobeauty/" + relativePath;
    }

    public static String resPath(String resPath) {
        return autoBeautyPath("res/" + resPath);
    }

    public static String thumbPathOf(AutoBeautyResBean resBean) {
        return thumbPath(resBean.thumb);
    }

    public static String thumbPath(String thumbName) {
        return autoBeautyPath("thumb/" + thumbName);
    }

    /**
     * A resource counts as free exactly when its pro flag is false.
     */
    public static boolean isFree(AutoBeautyResBean resBean) {
        return !resBean.pro;
    }

    /**
     * Null until a non-empty asset has been read. The default and male presets are cached
     * separately.
     */
    private BeautyConfig presetConfig;
    private BeautyConfig malePresetConfig;

    /**
     * Copy-on-write lists let getters copy them while another thread refills them. An empty cache
     * means the list is not loaded yet.
     */
    private final List<AutoBeautyResBean> frecklesCache = new CopyOnWriteArrayList<>();
    private final List<AutoBeautyResBean> contourCache = new CopyOnWriteArrayList<>();

    private AutoBeautyManager() {
    }

    /**
     * Searches a fresh copy of the contour list by id. Returns -1 when no item matches, including
     * when the list could not be loaded.
     */
    public int findContourIndex(String id) {
        List<AutoBeautyResBean> list = getContourList();
        for (int i = 0; i < list.size(); i++) {
            AutoBeautyResBean item = list.get(i);
            if (TextUtils.equals(id, item.id)) {
                return i;
            }
        }
        return -1;
    }

    public int findFrecklesIndex(String id) {
        List<AutoBeautyResBean> list = getFrecklesList();
        for (int i = 0; i < list.size(); i++) {
            AutoBeautyResBean item = list.get(i);
            if (TextUtils.equals(id, item.id)) {
                return i;
            }
        }
        return -1;
    }

    public BeautyConfig getPresetConfig() {
        // An empty or missing asset string yields a new default BeautyConfig that is not cached,
        // so the next call tries the asset again.
        if (presetConfig == null) {
            String configPath = "autobeauty/config/preset.json";
            String config = EncryptShaderUtil.instance.getShaderStringFromAsset(configPath);
            if (TextUtils.isEmpty(config)) {
                return new BeautyConfig();
            }
            presetConfig = JsonUtils.fromJson(config, BeautyConfig.class);
        }
        return presetConfig;
    }

    public BeautyConfig getMalePresetConfig() {
        if (malePresetConfig == null) {
            String configPath = "autobeauty/config/male_preset.json";
            String config = EncryptShaderUtil.instance.getShaderStringFromAsset(configPath);
            if (TextUtils.isEmpty(config)) {
                return new BeautyConfig();
            }
            malePresetConfig = JsonUtils.fromJson(config, BeautyConfig.class);
        }
        return malePresetConfig;
    }

    /**
     * Never returns null. An empty list gives a blank bean, and an out-of-range index falls back
     * to the first item, so index 5 on a three-item list returns item 0.
     */
    public AutoBeautyResBean getContourItem(int index) {
        List<AutoBeautyResBean> list = getContourList();
        if (list.size() == 0) {
            return new AutoBeautyResBean();
        }
        if (index < 0 || index >= list.size()) {
            return list.get(0);
        }
        return list.get(index);
    }

    /**
     * Returns a new ArrayList each time, so callers can change it without touching the cache.
     */
    public List<AutoBeautyResBean> getContourList() {
        if (contourCache.size() > 0) {
            return new ArrayList<>(contourCache);
        }
        String configPath = "autobeauty/config/contour.json";
        String config = EncryptShaderUtil.instance.getShaderStringFromAsset(configPath);
        if (TextUtils.isEmpty(config)) {
            return new ArrayList<>();
        }
        List<AutoBeautyResBean> list = JsonUtils.fromJsonGeneric(config, List.class, AutoBeautyResBean.class);
        if (list != null) {
            // Holding the lock across clear and addAll keeps two threads that both found the cache
            // empty from interleaving and leaving every entry in twice.
            synchronized (contourCache) {
                contourCache.clear();
                contourCache.addAll(list);
            }
        }
        return new ArrayList<>(contourCache);
    }

    /**
     * Applies the same fallback rules as getContourItem to the freckles list.
     */
    public AutoBeautyResBean getFrecklesItem(int index) {
        List<AutoBeautyResBean> list = getFrecklesList();
        if (list.size() == 0) {
            return new AutoBeautyResBean();
        }
        if (index < 0 || index >= list.size()) {
            return list.get(0);
        }
        return list.get(index);
    }

    public List<AutoBeautyResBean> getFrecklesList() {
        if (frecklesCache.size() > 0) {
            return new ArrayList<>(frecklesCache);
        }
        String configPath = "autobeauty/config/freckles.json";
        String config = EncryptShaderUtil.instance.getShaderStringFromAsset(configPath);
        if (TextUtils.isEmpty(config)) {
            return new ArrayList<>();
        }
        List<AutoBeautyResBean> frecklesList = JsonUtils.fromJsonGeneric(config, List.class, AutoBeautyResBean.class);
        if (frecklesList != null) {
            synchronized (frecklesCache) {
                frecklesCache.clear();
                frecklesCache.addAll(frecklesList);
            }
        }
        return new ArrayList<>(frecklesCache);
    }

}
