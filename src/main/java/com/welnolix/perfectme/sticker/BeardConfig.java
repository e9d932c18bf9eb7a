/*
 * A lazily created singleton that loads the beard group list from JSON once and then hands out
 * copies of it.
 */
package com.welnolix.perfectme.sticker;

import com.welnolix.perfectme.bean.BeardGroup;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;

import app.util6.FileUtils;

public class BeardConfig {
    private static volatile BeardConfig instance;
    private List<BeardGroup> cachedBeards;

    /**
     * Double-checked locking; the volatile field keeps another thread from seeing a partly built
     * instance.
     */
    public static BeardConfig getInstance() {
        if (instance == null) {
            synchronized (BeardConfig.class) {
                if (instance == null) {
                    instance = new BeardConfig();
                }
            }
        }
        return instance;
    }

    public List<BeardGroup> getBeards() {
        if (cachedBeards != null) {
            // A new ArrayList is returned each time, so callers can reorder or remove entries
            // without changing the cache; the groups themselves are shared.
            return new ArrayList<>(cachedBeards);
        }

        List<BeardGroup> loaded = FileUtils.readJsonOrFallback(
                "beard_config.json",
                "resource/beard_config.json",
                new TypeReference<List<BeardGroup>>() {}
        );
        if (loaded != null) {
            cachedBeards = loaded;
            return new ArrayList<>(cachedBeards);
        }
        // A failed load is not cached, so the next call tries again.
        return null;
    }

}
