/*
 * Holds featured groups keyed by theme name, filled in through setMap during deserialization, and
 * hands out one key's groups with each item's rootDir set to that key.
 */
package com.welnolix.perfectme.bean.featured;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThemeFeatures {
    private Map<String, List<FeaturedGroup<ConfigFeaturedItem>>> map;

    @JsonIgnore
    public List<FeaturedGroup<ConfigFeaturedItem>> get(String key) {
        List<FeaturedGroup<ConfigFeaturedItem>> featuredGroupList = map.get(key);
        // An unknown key gives a new empty list rather than null; map itself must already be set.
        if (featuredGroupList == null) {
            return new ArrayList<>();
        }
        for (FeaturedGroup<ConfigFeaturedItem> featuredGroup: featuredGroupList){
            // The stored items are changed in place, so the returned list is the map's own and
            // repeat calls rewrite the same value.
            for (ConfigFeaturedItem item: featuredGroup.items){
                item.setRootDir(key);
            }
        }
        return featuredGroupList;
    }

    public Map<String, List<FeaturedGroup<ConfigFeaturedItem>>> getMap() {
        return map;
    }

    public void setMap(Map<String, List<FeaturedGroup<ConfigFeaturedItem>>> map) {
        this.map = map;
    }
}
