/*
 * Tracks recently used collage posters for the current type. Used paths are kept as a JSON string
 * list in preferences under "used_collage" plus the type, and collageList holds the matching items
 * from ResourceManager's posters. load must run first, since addRecentUsed does nothing while
 * collageList is null.
 */
package com.welnolix.perfectme.data;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import app.util6.PreferenceStore;

public class RecentCollageManager {
    private List collageList;
    private int type;
    private static final RecentCollageManager instance = new RecentCollageManager();

    private RecentCollageManager() {
    }

    public static RecentCollageManager getInstance() {
        return instance;
    }

    public List getCollageList() {
        return collageList;
    }

    /**
     * Changes which preference key later calls to load and addRecentUsed use; collageList is not
     * reloaded here.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean hasCollages() {
        return collageList != null && collageList.size() > 0;
    }

    /**
     * Moves path to the front and keeps at most 20 entries. Example: stored [a, b, c] with path b
     * gives [b, a, c]; a new path when 20 are stored drops the oldest.
     */
    public void addRecentUsed(String path) {
        List<String> times;
        if (collageList == null) {
            return;
        }
        String json = PreferenceStore.prefs.getString("used_collage" + getType(), "");
        if (!TextUtils.isEmpty(json)) {
            times = JSON.parseArray(json, String.class);
        } else {
            times = new ArrayList<>();
        }
        int index = -1;
        for (int i = 0; i < times.size(); i++) {
            if (times.get(i).equals(path)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            times.remove(index);
        }
        times.add(0, path);
        if (times.size() > 20) {
            times = times.subList(0, 20);
        }
        PreferenceStore.prefsEditor.putString("used_collage" + getType(), JSON.toJSONString(times)).apply();
        // Rebuilt in recency order; a path matching several posters adds each of them, and paths
        // with no poster are skipped.
        collageList.clear();
        for (String str : times) {
            for (CollectItem effectItem : (List<CollectItem>) ResourceManager.getInstance().getPosters()) {
                if (str.equals(effectItem.path)) {
                    collageList.add(effectItem);
                }
            }
        }
    }

    /**
     * Unlike addRecentUsed, the list follows ResourceManager's poster order, not recency, and
     * posters are loaded first if none are present.
     */
    public void load() {
        this.collageList = new ArrayList<>();
        String json = PreferenceStore.prefs.getString("used_collage" + getType(), "");
        if (ResourceManager.getInstance().getPosters().size() == 0) {
            ResourceManager.getInstance().loadPosters();
        }
        if (!TextUtils.isEmpty(json)) {
            List<String> times = JSON.parseArray(json, String.class);
            for (CollectItem effectItem : (List<CollectItem>) ResourceManager.getInstance().getPosters()) {
                if (times.contains(effectItem.path)) {
                    this.collageList.add(effectItem);
                }
            }
        }
    }
}
