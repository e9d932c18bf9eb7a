/*
 * Loads the detail items for one function from the JSON asset "detail/<func lowercased>.json",
 * keeps only the items whose condition passes, and caches that filtered list in a process-wide
 * singleton. Each call returns a new list built from the cached one, so a caller that edits the
 * result leaves the cache unchanged.
 */
package com.welnolix.perfectme.manager;

import android.text.TextUtils;

import com.welnolix.perfectme.bean.FuncDetailItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.util7.JsonUtils;
import app.util6.ConditionParser;
import app.util6.FileUtils;

public class FuncDetailManager {

    private static volatile FuncDetailManager instance;
    /**
     * Keyed by the func string exactly as passed, so "Slim" and "slim" read the same file but get
     * separate entries; a load that throws before put is not cached and is retried on the next
     * call.
     */
    private final Map cache = new ConcurrentHashMap<>();

    private FuncDetailManager() {
    }

    public static FuncDetailManager getInstance() {
        if (instance == null) {
            synchronized (FuncDetailManager.class) {
                if (instance == null) {
                    instance = new FuncDetailManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null or empty func returns an empty list without touching the cache; for example, func
     * "Slim" reads "detail/slim.json" and caches under "Slim".
     */
    public List loadDetailItems(String func) {
        List result = new ArrayList<>();
        if (TextUtils.isEmpty(func)) {
            return result;
        }

        List cached = (List) cache.get(func);
        if (cached == null) {
            try {
                String content = FileUtils.loadShaderString("detail/" + func.toLowerCase() + ".json");
                cached = (List) JsonUtils.fromJsonGeneric(content, ArrayList.class, FuncDetailItem.class);
                if (cached != null) {
                    // Filtering happens before caching, so later calls reuse the already-filtered
                    // list rather than evaluating the conditions again.
                    cached = ConditionParser.filterByKey(cached, item -> ((FuncDetailItem) item).condition);
                    cache.put(func, cached);
                }
            } catch (Exception e) {
                // whatever was loaded before the failure is still returned
            }
        }

        if (cached != null) {
            // The copy keeps callers from adding to or removing from the list held in the cache.
            result.addAll(cached);
        }
        return result;
    }

    public String getThumbPath(FuncDetailItem item) {
        return "detail/image/" + item.thumb;
    }

    public String getOriThumbPath(FuncDetailItem item) {
        return "detail/ori/" + item.oriThumb;
    }
}
