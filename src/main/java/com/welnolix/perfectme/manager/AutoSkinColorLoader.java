/*
 * Loads the auto skin colour list from the "auto_skin/color_config.json" asset on a worker thread.
 * It frees the "Cold" entry when VersionHolder enables it, sorts the list through
 * SortConfigManager and hands it to the listener.
 */
package com.welnolix.perfectme.manager;

import androidx.core.util.Consumer;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.bean.autoskin.AutoSkinColorBean;

import java.util.ArrayList;
import java.util.List;

import app.channel.VersionHolder;
import app.util7.JsonUtils;
import app.util6.FileUtils;
import app.util6.ThreadUtil;

public abstract class AutoSkinColorLoader {

    public static void loadAutoSkinColors(Consumer<List<AutoSkinColorBean>> listener) {
        ThreadUtil.runOnWorker(() -> {
            String config = FileUtils.readAssetText(MyApplication.appContext, "auto_skin/color_config.json");
            List<AutoSkinColorBean> autoSkinList = JsonUtils.fromJsonGeneric(config, ArrayList.class, AutoSkinColorBean.class);
            unlockColdColor(autoSkinList);
            SortConfigManager.getInstance().sortAutoSkinList(autoSkinList);
            // The listener is called inside the worker task, so code that touches views must move
            // to the main thread itself.
            listener.accept(autoSkinList);
        });
    }

    private static void unlockColdColor(List<AutoSkinColorBean> autoSkinList) {
        if (VersionHolder.getInstance().isColdEnabled()) {
            for (AutoSkinColorBean autoSkinColorBean : autoSkinList) {
                // Only entries named exactly "Cold" change, and their state becomes "free".
                if ("Cold".equals(autoSkinColorBean.name)) {
                    autoSkinColorBean.state = "free";
                }
            }
        }
    }

}
