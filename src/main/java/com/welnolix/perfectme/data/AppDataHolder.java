package com.welnolix.perfectme.data;

import android.content.Context;

import com.google.gson.Gson;
import com.welnolix.perfectme.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's resource config as the older AI face screen reads it: the config groups (an AI face
 * sticker group has type 21) and the stickers, which name their group by groupId.
 */
public class AppDataHolder {
    private static final AppDataHolder INSTANCE = new AppDataHolder();

    public final List<ConfigItem> configItems = new ArrayList<>();
    public final List<StickerBean> stickers = new ArrayList<>();

    public static AppDataHolder getInstance() {
        return INSTANCE;
    }

    /** Loads the groups and their AI face stickers from the assets' aiFace/config.json, once. */
    public void init(Context context) {
        // Loaded state is judged by configItems alone, so a call after a load returns at once.
        if (!configItems.isEmpty()) return;
        Config config = new Gson().fromJson(FileUtil.getStringFromAsset(context, "aiFace/config.json"), Config.class);
        // Gson returns null for empty input. In that case nothing is loaded and a later call tries
        // again.
        if (config == null) return;
        stickers.addAll(config.stickers);
        configItems.addAll(config.configItems);
    }

    private static class Config {
        List<ConfigItem> configItems;
        /**
         * Declared as AIStickerBean so Gson builds the subclass with its image fields.
         */
        List<AIStickerBean> stickers;
    }

    public static class ConfigItem {
        public int id;
        public int type;

        public ConfigItem(int id, int type) {
            this.id = id;
            this.type = type;
        }
    }
}
