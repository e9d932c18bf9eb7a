/*
 * Loads grouped sticker-style resources from a JSON file chosen by path, localizes group titles,
 * drops items whose condition fails, and keeps a per-path history of recently used items in shared
 * preferences. forPath gives one repository per path, and a separate default instance uses the
 * sticker file. setResourcePath fixes the path and clears every cache. The getters then load
 * lazily from that path, while addToHistory writes through to preferences and to the in-memory
 * history.
 */
package com.welnolix.perfectme.data;

import android.text.TextUtils;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.StickerBean;
import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.util6.ConditionParser;
import app.util6.PreferenceStore;
import app.util6.FileUtils;
import app.util6.ResourcePaths;

public class StickerRepository {
    /**
     * Never configured through setResourcePath, so its path is the default sticker file;
     * unlockSameInsResources always works on this instance.
     */
    private final static StickerRepository INSTANCE = new StickerRepository();

    public static StickerRepository getInstance() {
        return INSTANCE;
    }

    private StickerRepository() {
    }

    private static final Map<String, StickerRepository> instances = new HashMap<>();

    /**
     * Creates each path's repository at most once under the map lock and configures it through
     * setResourcePath before storing it, so later calls for the same path share its caches.
     */
    public static StickerRepository forPath(String path) {
        if (!instances.containsKey(path)) {
            synchronized (instances) {
                if (!instances.containsKey(path)) {
                    StickerRepository repository = new StickerRepository();
                    repository.setResourcePath(path);
                    instances.put(path, repository);
                }
            }
        }
        return instances.get(path);
    }

    // static fields
    public static String thumbnailPrefix;

    static {
        thumbnailPrefix = ResourcePaths.stickerPath + "thumbnail_";
    }


    private String resourcePath;

    private List tabs;

    private List titles;

    private List history;

    private List flatResources;

    /**
     * Maps each known file to its own preferences key so histories stay separate; any other path,
     * such as beard or pectoralis, uses the string "resource/sticker2.json" itself as the key.
     */
    private String getHistoryKey() {
        switch (getResourcePath()) {
            case "resource/tattoo.json":
                return "used_tattoo";
            case "resource/backdrop.json":
                return "used_backdrop";
            case "resource/filter2.json":
                return "used_filter";
            case "resource/sticker2.json":
                return "used_sticker";
            case "resource/male_tattoo.json":
                return "used_male_tattoo";
            case "resource/male_abs.json":
                return "used_male_abs";
            case "resource/dress_up.json":
                return "used_dress_up";
            case "resource/abs.json":
                return "used_abs";
            case "resource/cleavage.json":
                return "used_cleavage";
            case "resource/clavicle.json":
                return "used_clavicle";
            default:
                return "resource/sticker2.json";
        }
    }

    private List resources;

    /**
     * With no stored JSON, history stays an empty, modifiable list.
     */
    private void loadHistory() {
        history = new ArrayList();
        String json = PreferenceStore.prefs.getString(getHistoryKey(), "");
        if (!TextUtils.isEmpty(json)) {
            history = JSON.parseArray(json, StickerBean.ResourceBean.class);
        }
    }

    /**
     * Runs once per path: later calls return early. The file name without its folder, such as
     * "abs.json" for "resource/abs.json", is passed to FileUtils.readJsonOrFallback together with
     * the full path.
     */
    private void loadResources() {
        if (resources != null) {
            return;
        }
        // 从json文件里读取
        String version = getResourcePath().replace("resource/", "");
        List<StickerBean> list = (List<StickerBean>) FileUtils.readJsonOrFallback(version, getResourcePath(),
                new TypeReference<List<StickerBean>>() {
                });
        if (list != null) {
            String language = MyApplication.appContext.getString(R.string.language);
            Iterator<StickerBean> beanIterator = list.listIterator();
            while (beanIterator.hasNext()) {
                StickerBean bean = beanIterator.next();
                // The original title is kept before localizing, so the fallbacks below can restore
                // it.
                bean.setOriTitle(bean.getTitle());
                switch (language) {
                    case "ch":
                        bean.setTitle(bean.getCh());
                        break;
                    case "ko":
                        bean.setTitle(bean.getKo());
                        break;
                    case "jp":
                        bean.setTitle(bean.getJp());
                        break;
                    case "es":
                        bean.setTitle(bean.getEs());
                        break;
                    case "pt":
                        bean.setTitle(bean.getPt());
                        break;
                    case "de":
                        bean.setTitle(bean.getDe());
                        break;
                    case "fr":
                        bean.setTitle(bean.getFr());
                        break;
                    case "hk":
                        bean.setTitle(bean.getHk());
                        break;
                }
                // Fallback order is localized title, then original title, then the Chinese field;
                // for language "ko" with an empty ko field, the original title is used.
                if (TextUtils.isEmpty(bean.getTitle())) {
                    bean.setTitle(bean.getOriTitle());
                }
                if (TextUtils.isEmpty(bean.getTitle())) {
                    bean.setTitle(bean.getCh());
                }

                Iterator<StickerBean.ResourceBean> resourceBeanIterator = bean.getResource().listIterator();
                while (resourceBeanIterator.hasNext()) {
                    StickerBean.ResourceBean item = resourceBeanIterator.next();
                    if (!isResourceValid(item)) {
                        // 不支持本地解析condition的资源剔除
                        resourceBeanIterator.remove();
                        continue;
                    }
                    // Category is the tab name without its icon prefix, so tab "sticker_icon_love"
                    // gives category "love"; other files skip this step.
                    switch (getResourcePath()) {
                        case "resource/sticker2.json":
                            item.setCategory(bean.getTab().replace("sticker_icon_", ""));
                            break;
                        case "resource/dress_up.json":
                            item.setCategory(bean.getTab().replace("dress_up_icon_", ""));
                            break;
                        default:
                            break;
                    }

                    // An item whose insUnlock matches the key stored under click_ins_unlock_key
                    // loads as free.
                    if (!TextUtils.isEmpty(item.getInsUnlock()) && item.getInsUnlock().equals(
                            PreferenceStore.prefs.getString("click_ins_unlock_key", ""))) {
                        item.setPro(false);
                    }
                }
                // A group whose items were all filtered out is removed, so no empty tab appears.
                if (bean.getResource().isEmpty()) {
                    beanIterator.remove();
                }
            }
        }

        // A null list leaves resources null, so the next call reads the file again.
        resources = list;
    }

    /**
     * Concatenates every group's items, in group order, into one list; with no resources the list
     * is empty.
     */
    private void flattenResources() {
        flatResources = new ArrayList();
        if (resources != null) {
            for (StickerBean item : (List<StickerBean>) resources) {
                flatResources.addAll(item.getResource());
            }
        }
    }

    /**
     * A null item is invalid; otherwise ConditionParser decides from the item's condition string.
     */
    private boolean isResourceValid(StickerBean.ResourceBean bean) {
        if (bean != null) {
            String condition = bean.getCondition();
            return ConditionParser.evaluate(condition);
        }
        return false;
    }

    // other methods
    public static void unlockSameInsResources(StickerBean.ResourceBean resourceBean) {
        List<StickerBean.ResourceBean> dest = getInstance().getResources();
        for (StickerBean.ResourceBean bean : dest) {
            if (!TextUtils.isEmpty(bean.getInsUnlock())) {
                if (!TextUtils.isEmpty(resourceBean.getInsUnlock())) {
                    if (bean.getInsUnlock().equals(resourceBean.getInsUnlock())) {
                        bean.setPro(false);
                    }
                }
            }
        }
    }

    /**
     * Returns the same list that addToHistory clears and refills, so callers holding it see
     * updates.
     */
    public List getHistory() {
        if (history == null) {
            loadHistory();
        }
        return history;
    }

    /**
     * A null or empty path is replaced by the sticker file and stored.
     */
    public String getResourcePath() {
        if (TextUtils.isEmpty(resourcePath)) {
            resourcePath = "resource/sticker2.json";
        }
        return resourcePath;
    }

    /**
     * Rebuilt on every call from the loaded groups. When history is non-empty, a
     * "sticker_icon_history" tab goes first, keeping positions aligned with getTitles.
     */
    public List getTabs() {
        tabs = new ArrayList();
        for (StickerBean item : (List<StickerBean>) getStickerBeans()) {
            tabs.add(item.getTab());
        }
        if (getHistory().size() > 0)
            tabs.add(0, "sticker_icon_history");
        return tabs;
    }

    public List getTitles() {
        titles = new ArrayList();
        for (StickerBean item : (List<StickerBean>) getStickerBeans()) {
            titles.add(item.getTitle());
        }
        if (hasHistory())
            titles.add(0, "sticker_icon_history");
        return titles;
    }

    /**
     * Loads if needed and flattens once; if getStickerBeans loaded first, loadResources returns
     * early and only the flattening runs.
     */
    public List getResources() {
        if (flatResources == null) {
            loadResources();
            flattenResources();
        }
        return flatResources;
    }

    public List getStickerBeans() {
        if (resources == null) {
            loadResources();
        }
        if (resources == null)
            return new ArrayList();
        return resources;
    }


    public boolean hasHistory() {
        return getHistory().size() > 0;
    }

    /**
     * Picks the thumbnail prefix: stickerPath plus "thumbnail_" by default, bare stickerPath for
     * the two tattoo files, and thumbnailPath for abs, cleavage, beard, filter, clavicle and
     * pectoralis, the last matched ignoring case. All caches are then cleared, so the next getter
     * reloads from the new path.
     */
    public void setResourcePath(String path) {
        setPathField(path);
        //thumbnail
        thumbnailPrefix = ResourcePaths.stickerPath + "thumbnail_";
        if (path.equals("resource/tattoo.json") || path.equals("resource/male_tattoo.json")) {
            thumbnailPrefix = ResourcePaths.stickerPath;
        }
        if (path.equals("resource/abs.json") || path.equals("resource/cleavage.json") || path.equals("resource/beard.json")
                || path.equals("resource/filter2.json") || path.equals("resource/clavicle.json") ||
                path.equalsIgnoreCase("resource/pectoralis.json")) {
            thumbnailPrefix = ResourcePaths.thumbnailPath;
        }

        tabs = null;
        titles = null;
        history = null;
        flatResources = null;
        resources = null;
    }

    /**
     * Only stores the path; unlike setResourcePath, it neither updates the prefix nor clears
     * caches.
     */
    public void setPathField(String path) {
        resourcePath = path;
    }

    /**
     * Reads the stored history fresh rather than the cached list. Duplicates are matched by
     * thumbnail for the filter file and by image name otherwise; a match is removed, so the item
     * moves to the front instead of appearing twice.
     */
    public void addToHistory(StickerBean.ResourceBean resourceBean) {
        String historyJson = PreferenceStore.prefs.getString(getHistoryKey(), "");
        List historyList;
        if (!TextUtils.isEmpty(historyJson)) {
            historyList = JSON.parseArray(historyJson, StickerBean.ResourceBean.class);
        } else {
            historyList = new ArrayList();
        }
        int alreadyExist = -1;
        for (int i = 0; i < historyList.size(); i++) {
            if (!getResourcePath().equals("resource/filter2.json") &&
                    ((StickerBean.ResourceBean) historyList.get(i)).getImageName().equals(resourceBean.getImageName())) {
                alreadyExist = i;
                break;
            } else if (getResourcePath().equals("resource/filter2.json") &&
                    ((StickerBean.ResourceBean) historyList.get(i)).getThumbnail().equals(resourceBean.getThumbnail())) {
                alreadyExist = i;
                break;
            }
        }
        if (alreadyExist != -1) {
            historyList.remove(alreadyExist);
        }
        historyList.add(0, resourceBean);
        // Caps the history at 20: adding a new item to 20 entries gives 21, and the oldest, last
        // one is dropped.
        if (historyList.size() > 20) {
            historyList = historyList.subList(0, 20);
        }
        PreferenceStore.prefsEditor.putString(getHistoryKey(), JSON.toJSONString(historyList)).apply();
        // Saves first, then refreshes the cached list in place, loading it if needed, so earlier
        // references from getHistory see the change.
        getHistory().clear();
        getHistory().addAll(historyList);
    }
}
