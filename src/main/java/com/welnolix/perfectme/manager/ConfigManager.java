/*
 * Downloads the remote "config/config.json" through HttpClientManager and keeps the parsed Config
 * in the singleton. load only starts the request. getConfig returns null until a response has
 * parsed, and it keeps the last good value after a failed parse or download.
 */
package com.welnolix.perfectme.manager;

import android.util.Log;

import com.welnolix.perfectme.bean.Config;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.TimeZone;

import app.download2.DeviceInfoManager;
import api.UploadError;

public class ConfigManager {

    private static ConfigManager instance;

    private Config config;

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public void load() {
        fetchConfig();
    }

    public void fetchConfig() {
        String urlPath = configPath();
        String configUrl = buildConfigUrl(urlPath);
        // The result arrives through the callback, so fetchConfig can return before config is set.
        HttpClientManager.getInstance().requestString(configUrl, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                ObjectMapper mapper;
                try {
                    mapper = new ObjectMapper();
                    // Dates in the parsed Config use the device's default time zone.
                    mapper.setTimeZone(TimeZone.getDefault());
                    config = mapper.readValue(result, Config.class);
                } catch (IOException e) {
                    // A parse failure is logged and leaves config as it was.
                    Log.e("ConfigManager", "onResponse: loadConfig->", e);
                }
            }

            @Override
            public void onError(UploadError errorCode, String url) {
                Log.e("ConfigManager", "download config file error:" + configUrl);
            }
        });
    }

    private String configPath() {
        String fileName = "config.json";
        return "config/" + fileName;
    }

    private String buildConfigUrl(String urlPath) {
        // The URL comes from DeviceInfoManager.buildUrl, given false as its first argument and the
        // relative path.
        return DeviceInfoManager.getInstance().buildUrl(false, urlPath);
    }

}
