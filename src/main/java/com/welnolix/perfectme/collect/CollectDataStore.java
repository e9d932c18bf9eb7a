/*
 * Persists per-function selection lists as JSON files under the app's collect directory, one file
 * per kind and handler key, and merges them back with local data on load. A handler looked up by
 * function number converts selections to CollectData on save and resolves stored data against
 * local items on load. All file work runs on one shared background executor, so reads and writes
 * are handled one at a time, in submission order. Saving also marks the collect guide as shown.
 */
package com.welnolix.perfectme.collect;

import androidx.core.util.Consumer;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.CollectData;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import collection.CollectConfigs;
import app.collect.CollectHandler;

import app.util6.FileUtils;
import app.util7.JsonUtils;
import app.util6.Assertions;
import app.util6.ToastUtil;
import app.storage2.AppDirs;

public abstract class CollectDataStore {
    /**
     * With zero core threads, at most one thread, and an unbounded queue, tasks run serially in
     * FIFO order on a single worker that exits after 5 seconds idle.
     */
    private static final ExecutorService executor = new ThreadPoolExecutor(0, 1,
            5L, TimeUnit.SECONDS,
            new LinkedBlockingDeque<Runnable>());

    private static boolean isNotEmpty(List list) {
        return list != null && !list.isEmpty();
    }

    private static CollectHandler getConfig(int function) {
        return CollectConfigs.getHandler(function);
    }

    /**
     * For example, kind "filter" and key "beauty" give <collect dir>/filter/beauty_collect.json.
     */
    private static String buildFilePath(String kindName, String functionName) {
        return getDirPath(kindName) + File.separator + getFileName(functionName);
    }

    private static String getDirPath(String kindName) {
        return getRootDir() + File.separator + kindName;
    }

    /**
     * 根据功能名，拼接保存 json 的文件名
     */
    private static String getFileName(String functionName) {
        return functionName + "_collect.json";
    }

    private static String getRootDir() {
        return AppDirs.getCollectDir().getAbsolutePath();
    }

    /**
     * Returns without calling the consumer when localData is null or empty, when no handler exists
     * for the function, or, inside the read, when the file is missing. When it is called, the
     * consumer runs on the executor thread.
     */
    public static void load(String kind, int function, List localData, Consumer consumer) {
        if (!isNotEmpty(localData)) {
            return;
        }
        CollectHandler config = getConfig(function);
        if (config == null) {
            return;
        }
        readFileAsync(kind, config.getKey(), it -> consumer.accept(config.resolve(it, localData)));
    }

    private static void readFileAsync(String kind, String functionName, Consumer<List<CollectData>> onRead) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(buildFilePath(kind, functionName));
                    // A missing file is not an error; the callback is simply skipped.
                    if (file.exists()) {
                        List<CollectData> collect = JsonUtils.readJsonFile(file, new TypeReference<List<CollectData>>() {
                        });
                        onRead.accept(collect);
                    }
                } catch (Throwable e) {
                    Assertions.assertTrueMsg(false, e);
                    ToastUtil.showRes(R.string.data_error);
                }
            }
        });
    }

    private static void writeFileAsync(List<CollectData> collect, String kind, String functionName) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(buildFilePath(kind, functionName));
                    // Prepares the file before writing so the kind directory can be created on
                    // first save.
                    FileUtils.prepareFile(file);
                    JsonUtils.writeJsonFile(file, collect);
                } catch (Throwable e) {
                    Assertions.assertTrueMsg(false, e);
                    ToastUtil.showRes(R.string.data_error);
                }
            }
        });
    }

    /**
     * A null list is ignored, but an empty list still writes an empty JSON list and so overwrites
     * earlier data.
     */
    public static void save(String kind, int function, List selected) {
        if (selected == null) {
            return;
        }
        CollectHandler config = getConfig(function);
        if (config == null) {
            return;
        }
        List<CollectData> collectData = config.toCollectData(selected);
        writeFileAsync(collectData, kind, config.getKey());
        // 保存后顺便把引导标记为已显示
        CollectGuideHelper.markGuideShown();
    }
}
