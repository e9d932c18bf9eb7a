/*
 * Eagerly created singleton that maps a config-derived index to an image ad item. Index 0 stands
 * for no image, and getAdInfo returns null for it.
 */
package com.prilaren.ad.config;

import java.util.List;
import java.util.Map;

import com.prilaren.ad.util.StoreUtils;
import com.prilaren.ad.model.ImageItem;

/**
 * 配置总数据管理单例类
 */
public class AdConfigManager {

    private static AdConfigManager instance = new AdConfigManager();

    public static AdConfigManager getInstance() {
        return instance;
    }

    private ConfigData config;

    static class ConfigData {
        Map<Integer, ImageItem> adsById;
        List<Object> items;

        float computeValue(boolean isNewUser) {
           throw null;
        }
    }

    public int loadAdIdIndex(boolean isNewUser) {
        // Every early exit returns 0, which getAdInfo maps to null and the banner view treats as a
        // request for the AdMob banner.
        if (!StoreUtils.isPlayStoreInstalled()) {
            return 0;
        }
        if (config == null || config.items.size() == 0) {
            return 0;
        }

        try {
            config.computeValue(isNewUser);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        throw null;
    }

    public ImageItem getAdInfo(int index) {
        if (index == 0) {
            return null;
        }
        try {
            // A null config throws here and is caught, so the caller gets null rather than an
            // exception; a key missing from the map also gives null.
            return config.adsById.get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
