/*
 * Loads and caches StickerBean lists from a JSON resource file, with one cached manager per path,
 * and keeps a per-file list of recently used items in shared preferences. getInstance creates a
 * manager and calls switchResource, which sets the path and the static thumbnailPrefix and clears
 * every cached list. The getters then load lazily: getStickers reads the internal file if there is
 * one and otherwise the asset, localizes titles and sets categories, and getAllResources flattens
 * the result. getTabs and getTitles rebuild on each call and put a history entry first when used
 * items exist, while addUsedResource moves an item to the front of the stored list.
 */
package com.welnolix.perfectme.data;

import app.util6.FileUtils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.StickerBean;
import app.util6.ResourcePaths;
import com.welnolix.perfectme.util.PerfectMePrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerManager {
    /**
     * Keyed by resource path and filled only by getInstance; nothing here removes entries, so each
     * path keeps one manager.
     */
    private static final Map<String, StickerManager> instancesByPath = new HashMap<>();
    /**
     * Static, so all managers share it, and each switchResource call overwrites it for every
     * instance.
     */
    public static String thumbnailPrefix = ResourcePaths.stickerPath + "thumbnail_";
    /**
     * switchResource is never called on this instance, so its path stays empty and getResourcePath
     * falls back to sticker2.json.
     */
    private static final StickerManager defaultInstance = new StickerManager();
    private String resourcePath;
    private List<StickerBean> stickers;
    private List<StickerBean.ResourceBean> usedResources;
    private List<String> tabs;
    private List<StickerBean.ResourceBean> resources;
    private List<String> titles;

    private StickerManager() {}

    public static StickerManager getInstance(String path) {
        // The unlocked check skips locking once a path is cached. The second check inside the lock
        // stops two threads from both creating a manager for the same path.
        if (!instancesByPath.containsKey(path)) {
            synchronized (instancesByPath) {
                if (!instancesByPath.containsKey(path)) {
                    StickerManager newInstance = new StickerManager();
                    newInstance.switchResource(path);
                    instancesByPath.put(path, newInstance);
                }
            }
        }
        return instancesByPath.get(path);
    }

    @Deprecated
    public static StickerManager getDefault() {
        return defaultInstance;
    }

    // Preference key under which the recently used items of the current resource file are stored.
    private String getUsedKey() {
        // Paths with no case fall to the default and use the path string itself as the key, so
        // "resource/other.json" would store under "resource/sticker2.json".
        switch (getResourcePath()) {
            case "resource/sticker2.json":
                return "used_sticker";
            case "resource/dress_up.json":
                return "used_dress_up";
            case "resource/abs.json":
                return "used_abs";
            case "resource/tattoo.json":
                return "used_tattoo";
            case "resource/cleavage.json":
                return "used_cleavage";
            case "resource/filter.json":
                return "used_filter";
            case "resource/backdrop.json":
                return "used_backdrop";
            case "resource/clavicle.json":
                return "used_clavicle";
            default:
                return "resource/sticker2.json";
        }
    }

    private void loadUsedResources() {
        usedResources = new ArrayList<>();
        String shaderFromAsset = PerfectMePrefs.preferences.getString(getUsedKey(), "");
        // An empty stored string leaves the list empty, so hasUsedResources returns false.
        if (!TextUtils.isEmpty(shaderFromAsset)) {
            usedResources = JSON.parseArray(shaderFromAsset, StickerBean.ResourceBean.class);
        }
    }

    private void loadStickers() {
        // Returns early once loaded; switchResource sets stickers back to null to force a reload.
        if (stickers != null) {
            return;
        }
        String shaderFromAsset = null;
        // Strips the folder to get the internal file name, so "resource/abs.json" becomes
        // "abs.json".
        String jsonFileName = getResourcePath().replace("resource/", "");
        try {
            if (FileUtils.assetOrFileExists(jsonFileName)) {
                shaderFromAsset = FileUtils.readInternalFileText(MyApplication.appContext, jsonFileName);
                stickers = JSON.parseArray(shaderFromAsset, StickerBean.class);
            }
            // Falls back to the asset copy when the internal file is missing, its text is empty,
            // or it parsed to null. Any exception while reading or parsing takes the same
            // fallback.
            if (TextUtils.isEmpty(shaderFromAsset) || stickers == null) {
                stickers = JSON.parseArray(FileUtils.loadShaderString(getResourcePath()), StickerBean.class);
            }
        } catch (Exception ex) {
            stickers = JSON.parseArray(FileUtils.loadShaderString(getResourcePath()), StickerBean.class);
        }

        if (stickers != null) {
            String val = MyApplication.appContext.getString(R.string.val);
            for (StickerBean bean : stickers) {
                // Keeps the untranslated title before a language-specific one may overwrite it.
                bean.setOriTitle(bean.getTitle());
                // R.string.val selects the translation; any other value keeps the original title.
                switch (val) {
                    case "pt":
                        bean.setTitle(bean.getPt());
                        break;
                    case "es":
                        bean.setTitle(bean.getEs());
                        break;
                    case "ch":
                        bean.setTitle(bean.getCh());
                        break;
                    case "hk":
                        bean.setTitle(bean.getHk());
                        break;
                    default:
                        break;
                }
                for (StickerBean.ResourceBean resourceBean : bean.getResource()) {
                    switch (getResourcePath()) {
                        case "resource/dress_up.json":
                            // Category is the tab name with its prefix removed, so
                            // "dress_up_icon_hat" becomes "hat". Other resource files leave the
                            // category untouched.
                            resourceBean.setCategory(bean.getTab().replace("dress_up_icon_", ""));
                            break;
                        case "resource/sticker2.json":
                            resourceBean.setCategory(bean.getTab().replace("sticker_icon_", ""));
                            break;
                    }
                    // Items whose unlock key equals the one saved under "click_ins_unlock_key" are
                    // shown as free.
                    if (!TextUtils.isEmpty(resourceBean.getInsUnlock())) {
                        String shaderFromAsset2 = PerfectMePrefs.preferences.getString("click_ins_unlock_key", "");
                        if (resourceBean.getInsUnlock().equals(shaderFromAsset2)) {
                            resourceBean.setPro(false);
                        }
                    }
                }
            }
        }
    }

    private void flattenResources() {
        resources = new ArrayList<>();
        if (stickers != null) {
            for (StickerBean bean : stickers) {
                resources.addAll(bean.getResource());
            }
        }
    }

    public List<StickerBean.ResourceBean> getUsedResources() {
        if (usedResources == null) {
            loadUsedResources();
        }
        return usedResources;
    }

    public String getResourcePath() {
        if (TextUtils.isEmpty(resourcePath)) {
            resourcePath = "resource/sticker2.json";
        }
        return resourcePath;
    }

    public List<String> getTitles() {
        // Rebuilt on every call, so it always follows the current stickers and used list.
        titles = new ArrayList<>();
        List<StickerBean> list = getStickers();
        for (StickerBean bean : list) {
            titles.add(bean.getTitle());
        }
        if (hasUsedResources()) {
            titles.add(0, "sticker_icon_history");
        }
        return titles;
    }

    public List<StickerBean.ResourceBean> getAllResources() {
        // Keyed on resources rather than stickers: if stickers are already loaded, loadStickers
        // returns at once and only the flattening runs.
        if (resources == null) {
            loadStickers();
            flattenResources();
        }
        return resources;
    }

    @NonNull
    public List<StickerBean> getStickers() {
        if (stickers == null) {
            loadStickers();
        }
        // When both sources fail to parse, an empty list is returned without being cached, so the
        // next call tries loading again.
        if (stickers == null) {
            return new ArrayList<>();
        }
        return stickers;
    }

    public boolean hasUsedResources() {
        return getUsedResources().size() > 0;
    }

    public void switchResource(String resourcePath) {
        setResourcePath(resourcePath);
        thumbnailPrefix = ResourcePaths.stickerPath + "thumbnail_";
        if (resourcePath.equals("resource/tattoo.json")) {
            thumbnailPrefix = ResourcePaths.stickerPath;
        }
        if (resourcePath.equals("resource/abs.json") || resourcePath.equals("resource/cleavage.json") ||
                resourcePath.equals("resource/filter.json") || resourcePath.equals("resource/clavicle.json")) {
            thumbnailPrefix = ResourcePaths.thumbnailPath;
        }
        // Clearing every cache makes the next getter reload from the new path.
        tabs = null;
        titles = null;
        usedResources = null;
        resources = null;
        stickers = null;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public static void unlockMatchingResources(StickerBean.ResourceBean unlockItem) {
        // Walks only the default manager's items, whose path is sticker2.json unless changed
        // through setResourcePath. An item matches only when both unlock keys are non-empty and
        // equal.
        for (StickerBean.ResourceBean resourceBean : getDefault().getAllResources()) {
            if (!TextUtils.isEmpty(resourceBean.getInsUnlock()) && !TextUtils.isEmpty(unlockItem.getInsUnlock())) {
                if (resourceBean.getInsUnlock().equals(unlockItem.getInsUnlock())) {
                    resourceBean.setPro(false);
                }
            }
        }
    }

    public List<String> getTabs() {
        tabs = new ArrayList<>();
        List<StickerBean> list = getStickers();
        for (StickerBean bean : list) {
            tabs.add(bean.getTab());
        }
        // Same test as hasUsedResources, adding the history tab first.
        if (getUsedResources().size() > 0) {
            tabs.add(0, "sticker_icon_history");
        }
        return tabs;
    }

    public void addUsedResource(StickerBean.ResourceBean bean) {
        // Reads the stored list fresh from preferences instead of using the cached one.
        String preference = PerfectMePrefs.preferences.getString(getUsedKey(), "");
        List<StickerBean.ResourceBean> list;
        if (!TextUtils.isEmpty(preference)) {
            list = JSON.parseArray(preference, StickerBean.ResourceBean.class);
        } else {
            list = new ArrayList<>();
        }
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            // For filter.json, entries are matched by thumbnail; for every other file they are
            // matched by imageName. A match is removed so the item moves to the front instead of
            // appearing twice.
            if ((!getResourcePath().equals("resource/filter.json") && list.get(i).getImageName().equals(bean.getImageName())) ||
                    (getResourcePath().equals("resource/filter.json") && list.get(i).getThumbnail().equals(bean.getThumbnail()))) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            list.remove(index);
        }
        list.add(0, bean);
        // Caps history at 20: with 21 entries, the oldest one at the end is dropped.
        if (list.size() > 20) {
            list = list.subList(0, 20);
        }
        PerfectMePrefs.editor.putString(getUsedKey(), JSON.toJSONString(list)).apply();
        // Refills the cached list in place, loading it first if it is null, so callers that hold
        // the returned list see the update.
        getUsedResources().clear();
        getUsedResources().addAll(list);
    }
}
