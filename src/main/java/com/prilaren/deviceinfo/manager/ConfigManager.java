/*
 * Loads per-vendor lists of CpuBean entries, choosing between bundled assets and local files by
 * the version in config.json. Each getter loads its list once and caches it in a field.
 * loadCpuList picks the source and records the chosen Config in the shared config field. When
 * DeviceRank.enabled is set, it also asks the server for a newer config.json, which is saved
 * locally along with downloads of all eleven vendor files, so later loads prefer the local copies.
 */
package com.prilaren.deviceinfo.manager;

import download.DownloadHelper;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.deviceinfo.config.Config;
import com.prilaren.deviceinfo.cpu.CpuBean;
import com.prilaren.deviceinfo.http.JsonHttpUtil;
import com.prilaren.utils.EncryptShaderUtil;

import common.JsonUtil;
import common.PathProvider;
import app.device2.DeviceRank;
import callback2.ObjectCallback;
import app.util6.FileUtils;
import app.download2.DeviceInfoManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ConfigManager {

    /**
     * Config the lists were loaded from. Every loadCpuList call overwrites it, and the server
     * callback compares against whatever it holds when the reply arrives.
     */
    private Config config;
    /**
     * Each list stays null until its getter first runs. A null result is loaded again on the next
     * call, while an empty list is cached and kept.
     */
    private List qualcommList, mediatekList, spreadtrumList, samsungList, rockchipList, amlogicList;
    private List hisiliconList, broadcomList, tiList, marvellList, allwinnerList;

    private ConfigManager() {

    }

    public List getAllwinnerCpus() {
        if (allwinnerList == null) {
            allwinnerList = loadCpuList("allwinner.json");
        }
        return allwinnerList;
    }

    public List getAmlogicCpus() {
        if (amlogicList == null) {
            amlogicList = loadCpuList("amlogic.json");
        }
        return amlogicList;
    }

    public List getBroadcomCpus() {
        if (broadcomList == null) {
            broadcomList = loadCpuList("broadcom.json");
        }
        return broadcomList;
    }

    public List getHisiliconCpus() {
        if (hisiliconList == null) {
            hisiliconList = loadCpuList("hisilicon.json");
        }
        return hisiliconList;
    }

    public List getMarvellCpus() {
        if (marvellList == null) {
            marvellList = loadCpuList("marvell.json");
        }
        return marvellList;
    }

    public List getMediatekCpus() {
        if (mediatekList == null) {
            mediatekList = loadCpuList("mediatek.json");
        }
        return mediatekList;
    }

    public List getQualcommCpus() {
        if (qualcommList == null) {
            qualcommList = loadCpuList("qualcomm.json");
        }
        return qualcommList;
    }

    public List getRockchipCpus() {
        if (rockchipList == null) {
            rockchipList = loadCpuList("rockchip.json");
        }
        return rockchipList;
    }

    public List getSamsungCpus() {
        if (samsungList == null) {
            samsungList = loadCpuList("samsung.json");
        }
        return samsungList;
    }

    public List getSpreadtrumCpus() {
        if (spreadtrumList == null) {
            spreadtrumList = loadCpuList("spreadtrum.json");
        }
        return spreadtrumList;
    }

    public List getTiCpus() {
        if (tiList == null) {
            tiList = loadCpuList("ti.json");
        }
        return tiList;
    }

    /**
     * Both configs are read on every call. If the bundled config.json cannot be read, an empty
     * list is returned before any server check.
     */
    private List loadCpuList(String fileName) {
        List cpuList = new ArrayList<>();

        String configPath =getFilePath( "config.json");
        Config assetConfig = (Config) loadAssetConfig("config.json", new TypeReference<Config>() {
        });
        Config localConfig = (Config) loadLocalConfig(configPath, new TypeReference<Config>() {
        });
        if (assetConfig == null) {
            return cpuList;
        }

        String filePath = getFilePath(fileName);

        // Local files win only with a strictly higher version: asset version 3 with local version
        // 5 selects the local list, while equal versions keep the asset copy.
        if (localConfig != null && localConfig.getVersion() > assetConfig.getVersion()) {
            config = localConfig;
            cpuList = (List) loadLocalConfig(filePath, new TypeReference<List<CpuBean>>() {
            });
        } else {
            config = assetConfig;
            cpuList = (List) loadAssetConfig(fileName, new TypeReference<List<CpuBean>>() {
            });
        }

        // A local list that is missing, unreadable or empty falls back to the asset file of the
        // same name.
        if (cpuList == null ||cpuList.size() ==0) {
            cpuList = (List) loadAssetConfig(fileName, new TypeReference<List<CpuBean>>() {
            });
        }

        // 下载更新文件
        if (DeviceRank.enabled) {
            // The first call of each getter starts its own server check, so loading several
            // vendors sends one request per vendor.
            String configUrl = buildConfigUrl("config.json");
            fetchServerConfig(configUrl, new TypeReference<Config>() {
            }, result -> {
                Config resultConfig = (Config) result;
                // A null result means a network or parse failure and leaves the files untouched.
                if (resultConfig != null && resultConfig.getVersion() > config.getVersion()) {
                    String path = getFilePath("config.json");
                    File file = new File(path);
                    // The config is written to a temp file and renamed, so a failed write never
                    // leaves a partial config.json. The vendor files download only after the
                    // rename succeeds.
                    String tempPath = getFilePath("config.json") + "temp";
                    File tempFile = new File(tempPath);
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    boolean writeOk = FileUtils.writeString(JsonUtil.toJson(resultConfig), tempPath);
                    if (writeOk && tempFile.renameTo(file)) {
                        config = resultConfig;
                        // The new lists are only written to disk; the cached lists in memory are
                        // not refreshed until the next process start.
                        for (String name : new String[]{"qualcomm.json", "mediatek.json", "spreadtrum.json",
                                "samsung.json", "rockchip.json", "amlogic.json", "hisilicon.json",
                                "broadcom.json", "ti.json", "marvell.json", "allwinner.json"}) {
                            String url = buildConfigUrl(name);
                            // The downloads run with no callback, so config and the on-disk
                            // config.json already show the new version whether or not these files
                            // arrive. A vendor file that never arrives falls back to the asset
                            // copy on the next load.
                            DownloadHelper.getInstance().download("ConfigManager", url, getFilePath(name), null);
                        }
                    }
                }
            });
        }
        return cpuList;
    }

    private String getFilePath(String fileName) {
        return PathProvider.get().getDir() + fileName;
    }

    /**
     * Replaces the text "null", the device id and the device name with a fixed placeholder, so
     * neither identifier stays in the address.
     */
    private String buildConfigUrl(String fileName) {
        String configUrl = DeviceInfoManager.getInstance().buildUrl(true, fileName);
        if (!TextUtils.isEmpty(configUrl)) {
            configUrl = configUrl.replace("null", "a_deviceinfo");
            String deviceId = DeviceInfoManager.getInstance().getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                configUrl = configUrl.replace(deviceId, "a_deviceinfo");
            }
            String deviceName = DeviceInfoManager.getInstance().getDeviceName();
            if (!TextUtils.isEmpty(deviceName)) {
                configUrl = configUrl.replace(deviceName, "a_deviceinfo");
            }
            // v is the current time divided by a million milliseconds, so it changes about every
            // 16.7 minutes; 5,250,000 ms gives v=5. A URL that already has ?v= is left alone.
            if (!configUrl.contains("?v=")) {
                return configUrl + "?v=" + System.currentTimeMillis() / 1000000;
            }
        }
        return configUrl;
    }

    public static ConfigManager getInstance() {
        return ConfigManagerHolder.INSTANCE;
    }

    /**
     * The single instance is created when getInstance first touches this class.
     */
    private static abstract class ConfigManagerHolder {
        private static final ConfigManager INSTANCE = new ConfigManager();
    }

    /**
     * Any exception while reading or mapping the asset is logged and gives null.
     */
    public Object loadAssetConfig(String file, TypeReference type) {
        String configJson = null;

        try {
            configJson = EncryptShaderUtil.instance.getShaderStringFromAsset(file);
            return JsonUtil.fromJson(configJson, type);
        } catch (Exception e) {
            Log.e("ConfigManager", "loadAssetConfig: ", e);
        }
        return null;
    }

    public Object loadLocalConfig(String fullPath, TypeReference type) {
        String configJson = null;

        try {
            // If reading throws or the text is empty, null is returned. The bytes are decoded with
            // the platform default charset.
            byte[] bytes = EncryptShaderUtil.instance.getBinFromFullPath(fullPath);
            configJson = new String(bytes);
            if (!TextUtils.isEmpty(configJson)) {
                return JsonUtil.fromJson(configJson, type);
            }
        } catch (Exception e) {
            Log.d("ConfigManager", "loadLocalConfig: ", e);
        }
        return null;
    }

    /**
     * Without a callback, no request is made. A null or empty body, or an IOException while
     * mapping, reaches the callback as null.
     */
    public void fetchServerConfig(String url, TypeReference type, ObjectCallback callback) {
        if (callback == null) {
            return;
        }

        JsonHttpUtil.getString(url, raw -> {
            String json = (String) raw;
            if (TextUtils.isEmpty(json)) {
                callback.accept(null);
            } else {
                try {
                    callback.accept(JsonUtil.fromJson(json, type));
                } catch (IOException e) {
                    Log.e("ConfigManager", "loadServerConfig: ", e);
                    callback.accept(null);
                }
            }
        });
    }

}
