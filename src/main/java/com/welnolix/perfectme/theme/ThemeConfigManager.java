/*
 * Keeps theme configs in one process-wide map keyed by theme id. loadConfigs parses the JSON on a
 * worker thread and prunes configs, groups and items that fail their conditions or end up empty.
 * Then, on the main thread, it swaps the map contents and starts an archive download for each
 * config whose resources are not all ready. Download progress returns through
 * ThemeDownloadCallback to unzipDownloadedTheme.
 */
package com.welnolix.perfectme.theme;

import com.welnolix.perfectme.bean.theme.ThemeConfig;
import com.welnolix.perfectme.bean.theme.ThemeGroup;
import com.welnolix.perfectme.bean.theme.ThemeItem;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

import app.util2.ConfigHelper;
import app.util6.FileUtils;
import app.storage2.DirectoryManager;
import app.theme.layout.ThemeManager;
import app.util6.ConditionParser;
import app.util6.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ThemeConfigManager {
    private static volatile ThemeConfigManager instance;
    private final Map configs = new ConcurrentHashMap<>();

    private ThemeConfigManager() {}

    /**
     * An unknown id gives false, as does a config whose resources are not all ready.
     */
    public boolean isThemeUsable(String id) {
        return isConfigUsable((ThemeConfig) configs.get(id));
    }
    
    public static boolean isConfigUsable(ThemeConfig config) {
        if (config == null) return false;
        ThemeManager manager = new ThemeManager(config);
        return manager.areAllResourcesReady();
    }

    public ThemeConfig getConfig(String id) {
        return (ThemeConfig) this.configs.get(id);
    }
    
    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static ThemeConfigManager getInstance() {
        if (instance == null) {
            synchronized (ThemeConfigManager.class) {
                if (instance == null) {
                    instance = new ThemeConfigManager();
                }
            }
        }
        return instance;
    }

    public void loadConfigs() {
        ThreadUtil.runOnWorker(() -> {
            // The token carries the Map<String, ThemeConfig> type for the parse; the result may be
            // null, and pruning happens here on the worker before publishing.
            Map map = (Map) FileUtils.readJsonOrFallback("theme_config_v2.json", "theme/theme_config_v2.json", new ThemeConfigTypeToken(this));
            removeUnusableConfigs(map);
            ThreadUtil.runOnMain(() -> {
                // Clearing and refilling both run on the main thread, so main-thread callers of
                // getConfig never see the gap between them; a null map leaves no configs at all.
                configs.clear();
                if (map != null) {
                    configs.putAll(map);
                }
                downloadMissingThemes();
            });
        });
    }

    /**
     * Drops a config that is null, whose condition fails, that has no group list, or whose groups
     * are all removed. A group is removed when its item list is null or no item passes. Example:
     * two groups, one with null items and one whose three items all fail, leave an empty list, so
     * the id goes. Ids are removed after the loop so the key set is not changed while it is
     * iterated.
     */
    private void removeUnusableConfigs(Map map) {
        if (map == null) return;
        List removedIds = new ArrayList();
        for (String id : (Set<String>) map.keySet()) {
            ThemeConfig config = (ThemeConfig) map.get(id);
            if (config == null) {
                removedIds.add(id);
                continue;
            }
            if (!ConditionParser.evaluate(config.condition)) {
                removedIds.add(id);
                continue;
            }
            if (config.themeGroups != null) {
                Iterator iterator = config.themeGroups.iterator();
                while (iterator.hasNext()) {
                    ThemeGroup group = (ThemeGroup) iterator.next();
                    if (group.items == null) {
                        iterator.remove();
                    } else {
                        group.items = (List) ConditionParser.filterByKey(group.items, item -> ((ThemeItem) item).condition);
                        if (group.items.isEmpty()) {
                            iterator.remove();
                        }
                    }
                }
                if (config.themeGroups.isEmpty()) {
                    removedIds.add(id);
                }
            } else {
                removedIds.add(id);
            }
        }
        Iterator iterator2 = removedIds.iterator();
        while (iterator2.hasNext()) {
            map.remove((String) iterator2.next());
        }
    }

    private void downloadMissingThemes() {
        // Iterates a snapshot of the values rather than the live map.
        for (ThemeConfig config : new ArrayList<ThemeConfig>(this.configs.values())) {
            ThemeManager manager = new ThemeManager(config);
            if (!manager.areAllResourcesReady()) {
                downloadTheme(config);
            }
        }
    }

    private void downloadTheme(ThemeConfig config) {
        // Example: dir "abc" and id "7" give the local file theme/abc/abc.zip, a remote path
        // resolved from theme/abc.zip, and the task id "theme_7".
        String name = config.dir + ".zip";
        File file = DirectoryManager.getChildFile("theme/" + config.dir + "/" + name);
        String relative = ConfigHelper.resolveText("theme/" + name);
        DownloadManager.getInstance().download(new StringBuilder().append("theme_").append(config.id).toString(), relative, file, new ThemeDownloadCallback(file));
    }
    public static void unzipDownloadedTheme(File file, String themeId, long bytes, long total, DownloadState2 state) {
        // Progress updates do nothing. On SUCCESS the archive path and its parent folder go to
        // FileUtils.moveFile and the archive is deleted; any other state leaves the file in place.
        if (state == DownloadState2.ING) return;
        if (state == DownloadState2.SUCCESS) {
            FileUtils.moveFile(file.getPath(), file.getParent());
            FileUtils.deleteFile(file);
        }
    }
}
