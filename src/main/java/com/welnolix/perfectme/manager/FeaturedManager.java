/*
 * Loads the featured groups for the pro and save screens from JSON config files, drops items ruled
 * out by type or condition, and caches the result in the singleton. Pro groups are read from the
 * downloaded resource config directory, and any group left empty is removed. The save group is
 * read from the relative "config" path.
 */
package com.welnolix.perfectme.manager;

import com.welnolix.perfectme.bean.featured.FeaturedGroup;
import com.welnolix.perfectme.bean.featured.FeaturedGroupList;
import com.welnolix.perfectme.bean.featured.FeaturedItem;
import com.welnolix.perfectme.bean.featured.ProFeaturedItem;
import com.welnolix.perfectme.bean.featured.SaveFeaturedItem;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util6.ConditionParser;
import app.util6.FileUtils;
import app.util6.ShaderDownloader;

public class FeaturedManager {

    private static FeaturedManager instance;
    /**
     * Null until a group list loads. After that, every caller gets the same list.
     */
    private List<FeaturedGroup<ProFeaturedItem>> lists;
    private FeaturedGroup<SaveFeaturedItem> group;

    public static FeaturedManager getInstance() {
        if (instance == null) {
            synchronized (FeaturedManager.class) {
                if (instance == null) {
                    instance = new FeaturedManager();
                }
            }
        }
        return instance;
    }

    private FeaturedManager() {
    }

    public List<FeaturedGroup<ProFeaturedItem>> getProGroups() {
        if (lists == null) {
            TypeReference<FeaturedGroupList<ProFeaturedItem>> ref = new TypeReference<FeaturedGroupList<ProFeaturedItem>>() {
            };
            FeaturedGroupList<ProFeaturedItem> featuredGroupList = readJsonFile(ShaderDownloader.getResourcePath("config"), "pro_featured.json", ref);
            List<FeaturedGroup<ProFeaturedItem>> groups = featuredGroupList == null ? null : featuredGroupList.lists;
            // A missing group list is not cached, so the file is read again on the next call; the
            // caller gets an empty list.
            if (groups == null) {
                return new ArrayList<>();
            }
            // Filtering runs before the emptiness check, so a group whose items all fail their
            // conditions is removed too.
            Iterator<FeaturedGroup<ProFeaturedItem>> iterator = groups.iterator();
            while (iterator.hasNext()) {
                FeaturedGroup<ProFeaturedItem> featuredItemFeaturedGroup = iterator.next();
                filterItems(featuredItemFeaturedGroup);
                if (featuredItemFeaturedGroup.items == null || featuredItemFeaturedGroup.items.isEmpty()) {
                    iterator.remove();
                }
            }
            lists = groups;
        }
        return lists;
    }

    public FeaturedGroup<SaveFeaturedItem> getSaveGroup() {
        if (group == null) {
            TypeReference<FeaturedGroup<SaveFeaturedItem>> ref = new TypeReference<FeaturedGroup<SaveFeaturedItem>>() {
            };
            // If the file yields null, group stays null and the next call reads the file again.
            // filterItems returns at once for null.
            FeaturedGroup<SaveFeaturedItem> featuredGroup = readJsonFile("config", "save_featured2.json", ref);
            group = featuredGroup;
            filterItems(group);
        }

        return group;
    }

    // Drops items that are not featured items or whose condition does not hold
    public void filterItems(FeaturedGroup<? extends FeaturedItem> featuredGroup) {
        if (featuredGroup == null) {
            return;
        }
        // The instanceof check removes entries that are not FeaturedItem instances, even though
        // the generic type says they are. Each remaining item stays only if
        // ConditionParser.evaluate accepts its condition.
        Iterator<? extends FeaturedItem> iterator = featuredGroup.items.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (!(item instanceof FeaturedItem)) {
                iterator.remove();
            } else if (!ConditionParser.evaluate(((FeaturedItem) item).condition)) {
                iterator.remove();
            }
        }
    }

    public static <T> T readJsonFile(String relativePath, String fileName, TypeReference<T> typeReference) {
        // Example: "config" and "save_featured2.json" give "config/save_featured2.json" on
        // Android. That path is passed, with the bare file name, to FileUtils.readJsonOrFallback.
        String targetDir = relativePath + File.separator + fileName;
        return FileUtils.readJsonOrFallback(fileName, targetDir, typeReference);
    }

}
