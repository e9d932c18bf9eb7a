/*
 * Builds the home screen configuration (top banners, display groups, function lists and
 * translations) from JSON read through FileUtils.readJsonOrFallback, keeps entries whose condition
 * passes ConditionParser, and orders them through SortConfigManager. Banners, groups and
 * translations are loaded the first time they are asked for and then cached in fields until
 * saveMainItems or saveTopItems replaces them. The two function lists are read and filtered again
 * on every call. The filter methods change the caller's list in place through iterator removal, so
 * that list must be mutable, and they may rewrite an item's editType to "Media".
 */
package com.welnolix.perfectme.manager;

import app.util2.DeviceTier;

import android.text.TextUtils;

import com.welnolix.perfectme.ai.aiprofile.AiProfileManager;
import com.welnolix.perfectme.bean.FunctionBean;
import com.welnolix.perfectme.bean.Localizable;
import com.welnolix.perfectme.bean.MainDisplayGroup;
import com.welnolix.perfectme.bean.MainDisplayItem;
import com.welnolix.perfectme.bean.MainFunctionBean;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.navigation.ActionRouter;
import app.util2.ConfigHelper;
import app.util6.ConditionParser;
import app.util6.FileUtils;
import app.util6.ShaderDownloader;
import com.welnolix.video.download.DownloadManager;
import app.util7.JsonUtils;

public class MainConfigManager {

    private Map translations;
    private List topBanners;
    private List groups;

    /**
     * True means the camera edit should be downgraded to "Media": under 4 GB of RAM it is always
     * true; from 4 GB up to 6 GB it is true only when item.func is non-empty; at 6 GB or more it
     * is false.
     */
    private boolean isCameraEditAllowed(MainDisplayItem item) {
        if (!DeviceTier.hasAtLeast4GbRam()) {
            return true;
        }
        return !TextUtils.isEmpty(item.func) && !DeviceTier.hasAtLeast6GbRam();
    }

    /**
     * A resource found in assets counts as ready; otherwise the item needs its previously
     * downloaded local file.
     */
    private boolean isResourceReady(MainDisplayItem item) {
        if (!FileUtils.existsInAssets(item.getResRelativeIgnoreAsia())) {
            return new File(item.getResLocalPath()).exists();
        }
        return true;
    }

    /**
     * The download is keyed by item.id, uses the URL resolved from the relative resource path, and
     * passes no listener, so completion is only noticed on a later filtering pass.
     */
    private void downloadResource(MainDisplayItem item) {
        File dest = new File(item.getResLocalPath());
        if (!dest.exists()) {
            String url = ConfigHelper.resolveText(item.getResRelative());
            DownloadManager.getInstance().download(item.id, url, dest, null);
        }
    }

    private static volatile MainConfigManager instance;
    public static MainConfigManager getInstance() {
        if (instance == null) {
            synchronized (MainConfigManager.class) {
                if (instance == null) {
                    instance = new MainConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first group with id "Featured" is changed; its items are drawn at random without
     * replacement, which gives every order the same chance.
     */
    private void shuffleFeaturedGroup(List groups) {
        if (groups == null || groups.isEmpty()) {
            return;
        }
        for (MainDisplayGroup group : (List<MainDisplayGroup>) groups) {
            if ("Featured".equals(group.groupId)) {
                List shuffled = new ArrayList<>();
                List pool = new ArrayList(group.items);
                Random random = new Random();
                while (!pool.isEmpty()) {
                    int index = random.nextInt(pool.size());
                    shuffled.add((MainDisplayItem) pool.remove(index));
                }
                group.items = shuffled;
                return;
            }
        }
    }

    /**
     * The checks run in order and the first match wins: null items, items with no action for their
     * editType, func and param, and items whose condition fails are removed. An item whose
     * resource is missing starts a download and is also removed, so it only shows after a later
     * pass finds the file.
     */
    public void filterDisplayItems(List items) {
        if (items == null) {
            return;
        }
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            MainDisplayItem item = (MainDisplayItem) iterator.next();
            if (item == null) {
                iterator.remove();
            } else if (!ActionRouter.hasActionNoExtra(item.editType, item.func, item.param)) {
                iterator.remove();
            } else if (!ConditionParser.evaluate(item.condition)) {
                iterator.remove();
            } else if (!isResourceReady(item)) {
                downloadResource(item);
                iterator.remove();
            } else if (item.isCameraEdit() && isCameraEditAllowed(item)) {
                item.editType = "Media";
            }
        }
    }

    public void filterFunctions(List functions) {
        if (functions == null) {
            return;
        }
        Iterator iterator = functions.iterator();
        while (iterator.hasNext()) {
            FunctionBean bean = (FunctionBean) iterator.next();
            if (!ConditionParser.evaluate(bean.getCondition())) {
                iterator.remove();
            }
        }
    }

    /**
     * A group is removed when it is null, when its condition fails, or when filterItems leaves it
     * with no items. filterItems does not check actions or resources the way filterDisplayItems
     * does.
     */
    public void filterGroups(List groups) {
        if (groups == null) {
            return;
        }
        Iterator iterator = groups.iterator();
        while (iterator.hasNext()) {
            MainDisplayGroup group = (MainDisplayGroup) iterator.next();
            if (group == null || !ConditionParser.evaluate(group.condition)) {
                iterator.remove();
            } else {
                filterItems(group.items);
                if (group.items == null || group.items.size() == 0) {
                    iterator.remove();
                }
            }
        }
    }

    public void filterItems(List items) {
        if (items == null) {
            return;
        }
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            MainDisplayItem item = (MainDisplayItem) iterator.next();
            if (item == null || !ConditionParser.evaluate(item.condition)) {
                iterator.remove();
            } else if (item.isCameraEdit() && isCameraEditAllowed(item)) {
                item.editType = "Media";
            } else if (item.isAiFunc() && !AiProfileManager.isAiProfileAvailable()) {
                iterator.remove();
            }
        }
    }

    public void filterModuleFunctions(List functions) {
        if (functions == null) {
            return;
        }
        Iterator iterator = functions.iterator();
        while (iterator.hasNext()) {
            MainFunctionBean bean = (MainFunctionBean) iterator.next();
            if (!ConditionParser.evaluate(bean.getCondition())) {
                iterator.remove();
            }
        }
    }

    /**
     * The list is read fresh, filtered, sorted, and then each bean's title is set from getNameLc,
     * so the titles follow that value rather than any title in the JSON.
     */
    public List getMainFunctions() {
        List list = (List) FileUtils.readJsonOrFallback("main_functions.json", "main/config/main_functions.json", new TypeReference<List<FunctionBean>>() {
        });
        if (list == null) {
            list = new ArrayList();
        }
        filterFunctions(list);
        SortConfigManager.getInstance().sortMainFunctionList(list);
        for (FunctionBean bean : (List<FunctionBean>) list) {
            bean.setTitle(bean.getNameLc());
        }
        return list;
    }

    public List getMainGroups() {
        if (this.groups == null) {
            // Unlike the other files, the fallback path here comes from
            // ShaderDownloader.getResourcePath.
            List groups = (List) FileUtils.readJsonOrFallback("main_groups_v3.json", ShaderDownloader.getResourcePath("main/config/") + "main_groups_v3.json", new TypeReference<List<MainDisplayGroup>>() {
            });
            if (groups == null) {
                groups = new ArrayList();
            }
            List<MainDisplayGroup> mainGroups = groups;
            // The shuffle happens once per load, so the Featured order stays the same until the
            // cache is replaced; the groups are then sorted by SortConfigManager, and groups are
            // not condition-filtered here.
            shuffleFeaturedGroup(mainGroups);
            SortConfigManager.getInstance().sortMainGroupList(mainGroups);
            this.groups = mainGroups;
        }
        return this.groups;
    }

    public List getModuleFunctions() {
        List list = (List) FileUtils.readJsonOrFallback("main_module_functions.json", "main/config/main_module_functions.json", new TypeReference<List<MainFunctionBean>>() {
        });
        if (list == null) {
            list = new ArrayList();
        }
        filterModuleFunctions(list);
        return list;
    }

    public List getTopBanners() {
        if (this.topBanners == null) {
            List list = (List) FileUtils.readJsonOrFallback("main_top_banner.json", "main/config/" + "main_top_banner.json", new TypeReference<List<MainDisplayItem>>() {
            });
            if (list == null) {
                list = new ArrayList();
            }
            List<MainDisplayItem> banners = list;
            // Banners are sorted but not filtered here.
            SortConfigManager.getInstance().sortMainTopList(banners);
            this.topBanners = banners;
        }
        return this.topBanners;
    }

    /**
     * A later getMainGroups returns this list without reading the file; passing null makes the
     * next call load it again.
     */
    public void saveMainItems(List groups) {
        this.groups = groups;
    }

    public void saveTopItems(List items) {
        this.topBanners = items;
    }

    /**
     * An empty file or a parse failure leaves an empty map, which is cached, so the file is not
     * read again; keys are Strings and values are Localizable.
     */
    public Map getTranslations() {
        if (this.translations == null) {
            String jsonStr = FileUtils.loadShaderString("main/config/translate.json");
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    this.translations = (Map) JsonUtils.fromJsonGeneric(jsonStr, HashMap.class, String.class, Localizable.class);
                } catch (Exception e) {
                    this.translations = null;
                }
            }
            if (this.translations == null) {
                this.translations = new HashMap();
            }
        }
        return this.translations;
    }
}
