/*
 * Chooses the asset folder for region-specific configuration by asking the AreaManager region
 * checks in a fixed order, so the first true check wins.
 */
package com.welnolix.perfectme.helper;

import com.welnolix.perfectme.manager.AreaManager;

import app.util6.Assertions;

public abstract class AreaConfigPaths {

    public static String getAreaConfigPath() {
        if (AreaManager.isEuropean()) {
            return "area_config/european/";
        }
        if (AreaManager.isAsia()) {
            return "area_config/asia/";
        }
        if (AreaManager.isMideast()) {
            return "area_config/mid_east/";
        }
        if (AreaManager.isSouthAmerica()) {
            return "area_config/south_america/";
        }
        if (AreaManager.isOther()) {
            return "area_config/other/";
        }

        // When no region matches, the problem is reported without throwing and the other folder is
        // returned.
        Assertions.reportThrowable(new Throwable("无该国家"));
        return "area_config/other/";
    }
}
