/*
 * Decides which features show a "new" badge. Tag entries are read from newTag.json and filtered by
 * the app version code. Entries whose version is not higher than the one stored in
 * SharedPreferences for their key are also dropped. The remaining entries are held in a static map
 * keyed mode_funcType_funcId. initialize must run first: it wipes prefs older than config version
 * 1, then loads. setMode must be called before queries, because the mode is part of every lookup
 * key. consumeNewTag removes an entry and records its version, so the badge stays hidden until a
 * higher version appears.
 */
package com.welnolix.perfectme.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.bean.NewTagBean;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.List;

import version.AppVersionHelper;
import app.util6.Assertions;
import app.util6.FileUtils;
import app.util6.ThreadUtil;

public abstract class NewTagManager {

    private static SharedPreferences prefs;
    /**
     * Prefix for every lookup key. While it is null, string concatenation yields keys starting
     * with "null_", which loaded tags never use.
     */
    private static String mode;

    /**
     * Tags still to be shown, keyed as built by buildKey. Entries are removed as they are
     * consumed.
     */
    private static final HashMap<String, NewTagBean> pendingTags = new HashMap<>();

    private static SharedPreferences.Editor getEditor() {
        ensurePrefs();
        return prefs.edit();
    }

    private static String getConfigPath() {
        return "resource/newTag.json";
    }

    private static String buildKey(String mode, String funcType, String funcId) {
        // The empty key never matches a loaded tag, because loadTags skips beans with empty
        // fields. Queries with a null part therefore report no tag.
        if (funcType == null || funcId == null) {
            return "";
        }
        return mode + "_" + funcType + "_" + funcId;
    }

    public static void initialize() {
        // 1. 清理旧数据
        migrateConfig();
        // 2. 加载数据
        loadTags(false);
    }

    private static void migrateConfig() {
        try {
            // A stored config version below 1 clears every pref once, including consumed-tag
            // versions, then records version 1 so later runs skip this.
            if (getPrefs().getInt("newtag_config_version", 0) < 1) {
                getEditor()
                        .clear()
                        .putInt("newtag_config_version", 1)
                        .apply();
            }
        } catch (Throwable t) {
            Assertions.reportThrowable(t);
        }
    }

    /**
     * Synchronized so concurrent first calls create the prefs object only once.
     */
    private static synchronized void ensurePrefs() {
        if (prefs == null) {
            prefs = MyApplication.appContext.getSharedPreferences("NewTagManager", Context.MODE_PRIVATE);
        }
    }

    private static SharedPreferences getPrefs() {
        ensurePrefs();
        return prefs;
    }

    public static void reloadAsync() {
        ThreadUtil.runOnWorker(() -> loadTags(true));
    }

    private static synchronized void loadTags(boolean forceReload) {
        // An already populated map is kept unless forceReload is set, which reloadAsync does on a
        // worker thread.
        if (!pendingTags.isEmpty() && !forceReload) {
            return;
        }
        try {
            List<NewTagBean> tagBeanList = FileUtils.readJsonOrFallback(
                    "newTag.json",
                    getConfigPath(),
                    new TypeReference<List<NewTagBean>>() {
                    }
            );
            HashMap<String, NewTagBean> freshTags = new HashMap<>();
            int versionCode = AppVersionHelper.getInstance().getVersionCode();
            for (NewTagBean bean : tagBeanList) {
                if (TextUtils.isEmpty(bean.funcType) || TextUtils.isEmpty(bean.funcId) || TextUtils.isEmpty(bean.mode)) {
                    // Incomplete entries are reported and skipped.
                    Assertions.assertTrueMsg(false, "为空");
                    continue;
                }
                if (!bean.satisfy(versionCode))
                    continue;
                String key = buildKey(bean.mode, bean.funcType, bean.funcId);
                NewTagBean uniqueTag = freshTags.get(key);
                // For duplicate keys the higher version wins. Example: v3 then v2 keeps v3, while
                // v2 then v3 replaces it with v3. With equal versions, the later entry wins.
                if (uniqueTag != null && uniqueTag.version > bean.version) {
                    continue;
                }
                // A stored version of -1 means never consumed, so any version of 0 or more passes.
                // Example: stored 2 skips a bean with version 2 but keeps one with version 3.
                if (getPrefs().getInt(key, -1) >= bean.version)
                    continue;
                freshTags.put(key, bean);
            }
            // The map is built separately and swapped in only on success. An exception while
            // reading or filtering leaves the previous tags intact.
            pendingTags.clear();
            pendingTags.putAll(freshTags);
        } catch (Exception e) {
            Assertions.reportThrowable(e);
        }
    }

    public static boolean hasNewTag(String funcType, String funcId) {
        String key = buildKey(NewTagManager.mode, funcType, funcId);
        return pendingTags.containsKey(key);
    }

    public static boolean consumeNewTag(String funcType, String funcId) {
        String key = buildKey(NewTagManager.mode, funcType, funcId);
        return consumeKey(key);
    }

    private static boolean consumeKey(String key) {
        if (pendingTags.containsKey(key)) {
            NewTagBean newTagBean = pendingTags.remove(key);
            if (newTagBean != null) {
                // Persists the consumed version so the next load filters this tag out until a
                // higher version arrives.
                getEditor()
                        .putInt(key, newTagBean.version)
                        .apply();
                return true;
            }
        }
        return false;
    }

    public static void setMode(String mode) {
        NewTagManager.mode = mode;
    }
}
