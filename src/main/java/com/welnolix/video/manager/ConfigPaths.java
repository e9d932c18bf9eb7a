/*
 * Builds the versioned config folder prefix, here "config_150/".
 */
package com.welnolix.video.manager;

public abstract class ConfigPaths {

    public static String getConfigDir() {
        String configVersion = "150/";
        return "config_" + configVersion;
    }

}
