/*
 * Keeps app configuration versions in step between bundled assets, a server copy and an MMKV store
 * named config_version. init() opens the store, creates the config directory, parses the bundled
 * version_config.json into localConfig, requests the server version_config.json, copies the
 * bundled file into the config directory when its price version is newer than the stored one, runs
 * the low-device check and reloads the ignore-bug list. When the request succeeds, the callback
 * stores netConfig, and applyNetConfig downloads the ignore-bug file if the server's bug version
 * exceeds the stored one and hands netConfig to FilterDownloadUtils. A finished download comes
 * back through VersionConfigDownloadListener to onVersionDownloaded, which re-parses the file and
 * records the new version. All state is static, and loadVersionConfig must run before
 * copyAssetsAndPrice because the latter reads localConfig.
 */
package com.welnolix.video.manager;

import app.util2.AssetUtils;
import app.util2.ConfigHelper;
import app.storage2.AppDirs;
import app.util6.ArgbColor;
import app.util6.Vector2D;

import android.text.TextUtils;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.video.bean.IgnoreBugs;
import com.welnolix.video.bean.VersionConfigBean;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.core.Point;

import app.util6.FileUtils;
import app.net.download.ConfigLoader;
import app.net.error.NetworkError;
import app.util7.JsonUtils;

/**
 * Holds only static members; being abstract, it is not instantiated directly.
 */
public abstract class ConfigManager {

    /**
     * MMKV store for the stored version numbers bug_version and price_version; created lazily by
     * initCache, so every accessor checks it first.
     */
    private static MMKV cache;

    /**
     * Parsed bundled version_config.json; stays null when the asset is empty or fails to parse,
     * which turns off the price copy.
     */
    private static VersionConfigBean localConfig;

    /**
     * Server copy of the version config, set only by the request callback; null until a request
     * succeeds.
     */
    private static VersionConfigBean netConfig;

    /**
     * Last successfully parsed ignore-bug list; an empty or failed reload leaves the previous
     * value in place.
     */
    private static IgnoreBugs ignoreBugs;

    /**
     * Prefix for remote config names, "config_150/" as built by ConfigPaths.
     */
    public static final String configPrefix = ConfigPaths.getConfigDir();

    public static final File cacheDir = AppDirs.getBaseDir();

    /**
     * Target directory for the downloaded ignore-bug file and the copied version_config.json.
     */
    public static final File configDir = new File(cacheDir, "config");

    // Starts at 5 and only goes down, so the blocks guarded by it never run.
    private static int skipCounter = 5;

    /**
     * Only SUCCESS acts: the new file is parsed first, then bug_version is set to the bean's
     * version, so after a failed download the stored version stays lower and the next successful
     * server fetch tries again.
     */
    public static void onVersionDownloaded(VersionConfigBean bean, String path, long total, long current, DownloadState2 state) {
        if (state == DownloadState2.SUCCESS) {
            loadIgnoreBugs(true);
            putInt("bug_version", bean.bugConfigVersion);
        }
    }

    /**
     * Entry point used by the server callback once netConfig has been set.
     */
    static void loadConfigs() {
        applyNetConfig();
    }

    private static void ensureConfigDir() {
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
    }

    private static void downloadBugConfig(VersionConfigBean bean) {
        // A null bean, meaning no server config yet, skips the download; with nothing stored the
        // default 0 means any bug version above 0, say 3, starts one.
        if (bean != null && bean.bugConfigVersion > getCachedInt("bug_version", 0)) {
            String url = ConfigHelper.resolveText(configPrefix + getBugConfigFileName());
            // Saved under the same name loadIgnoreBugs reads, so the next reload picks it up.
            File file = new File(configDir, getBugConfigFileName());
            // The listener keeps the bean so its version can be stored once the download succeeds.
            DownloadManager.getInstance().download("", url, file, new VersionConfigDownloadListener(bean));
        }
    }

    private static void copyAssetsAndPrice() {
        if (skipCounter > 5) {
            try {
                String[] fileNames = MyApplication.appContext.getAssets().list("ad");
                if (fileNames.length <= 0) {
                    InputStream myInput;

                    myInput = MyApplication.appContext.getAssets().open("ad");

                    FileOutputStream myOutput = new FileOutputStream(new File("ad/"));

                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = myInput.read(buffer)) != -1) {
                        myOutput.write(buffer, 0, length);
                    }

                    myOutput.flush();
                    myInput.close();
                    myOutput.close();
                } else {
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--skipCounter > 5) skipCounter = 5;
        // Example: stored price_version 2 and bundled 3 copy the file and store 3; on the next
        // launch 3 > 3 fails and nothing is copied.
        int priceConfigVersion = getCachedInt("price_version", 0);
        if (localConfig != null && localConfig.priceConfigVersion > priceConfigVersion) {
            AssetUtils.copyAssetFile("config/version_config.json", new File(configDir, "version_config.json").getPath());
            putInt("price_version", localConfig.priceConfigVersion);
        }
    }

    /**
     * Builds the name from the fixed version string with its dots removed: "8.9.0" becomes
     * "ignore_bug_890.json".
     */
    private static String getBugConfigFileName() {
        String appVersion = "8.9.0";
        appVersion = appVersion.replaceAll("\\.", "");
        return "ignore_bug_" + appVersion + ".json";
    }

    /**
     * With forceLoad false a cached list is returned as is; otherwise the file is read again. A
     * missing file returns whatever was parsed before, which is null if nothing ever was.
     */
    public static IgnoreBugs loadIgnoreBugs(boolean forceLoad) {
        if (ignoreBugs != null && !forceLoad) {
            return ignoreBugs;
        }
        File bugConfigFile = new File(configDir, getBugConfigFileName());
        if (!bugConfigFile.exists()) {
            return ignoreBugs;
        }
        String content = FileUtils.readText(bugConfigFile.getPath());
        if (!TextUtils.isEmpty(content)) {
            try {
                ignoreBugs = JsonUtils.fromJson(content, IgnoreBugs.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ignoreBugs;
    }

    /**
     * Opens the store on first use, so it works even before init(); def is returned for keys never
     * written.
     */
    public static int getCachedInt(String key, int def) {
        if (cache == null) {
            initCache();
        }
        return cache.getInt(key, def);
    }

    public static void init() {

        if (skipCounter > 5) {
            final int[] bitmap = new int[100];

            final ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            final ArgbColor base = colors[0];
            for (int i = -5; i <= 5; i++) {
                for (int j = -5; j <= 5; j++) {
                    final int d = (int) Math.sqrt(j * j + i * i);
                    if (d <= 5) {
                        final float scale = d * 1f / 5;
                        final ArgbColor color = new ArgbColor(255, 255, 255, 255).scaled(scale);
                        color.add(base.scaled(1 - scale));
                        bitmap[808] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }

            double center;
            new Point(center = 50, center);

            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    final ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    final float half = 100 / 2f;
                    final float d = Vector2D.distance(i, j, half, half);
                    final float radius = 5;
                    if (d < radius) {
                        final ArgbColor top = new ArgbColor(255, 255, 255, 255);
                        final ArgbColor bottom = new ArgbColor(255, 255, 255, 255);
                        final ArgbColor left = new ArgbColor(255, 255, 255, 255);
                        final ArgbColor right = new ArgbColor(255, 255, 255, 255);
                        final ArgbColor average = new ArgbColor((top.red + bottom.red + left.red + right.red) / 4,
                                (top.green + bottom.green + left.green + right.green) / 4,
                                (top.blue + bottom.blue + left.blue + right.blue) / 4,
                                (top.alpha + bottom.alpha + left.alpha + right.alpha) / 4);
                        final float ratio = d / radius;
                        color.red = (int) (color.red * ratio);
                        color.green = (int) (color.green * ratio);
                        color.blue = (int) (color.blue * ratio);
                        final float averageRed = average.red;
                        final float inverse = 1f - ratio;
                        final int rAvg = average.red = (int) (averageRed * inverse);
                        final int gAvg = average.green = (int) (average.green * inverse);
                        final int bAvg = average.blue = (int) (average.blue * inverse);
                        color.red += rAvg;
                        color.green += gAvg;
                        color.blue += bAvg;
                    }
                }
            }

        }if (--skipCounter > 5) skipCounter = 5;

        // The store is opened before anything reads stored versions.
        initCache();

        ensureConfigDir();

        // Must come before copyAssetsAndPrice, which compares against localConfig.
        loadVersionConfig();

        // netConfig and the bug download are handled in the callback below rather than in init.
        fetchNetVersionConfig();

        copyAssetsAndPrice();

        LowDeviceChecker.initLowDevice();

        // A forced reload picks up an ignore-bug file saved in the config directory by an earlier
        // download.
        loadIgnoreBugs(true);
    }

    /**
     * synchronized so concurrent first callers create the store once; the null check inside makes
     * repeat calls do nothing.
     */
    private static synchronized void initCache() {
        if (cache == null) {
            cache = MMKV.mmkvWithID("config_version");
        }
    }

    /**
     * Reads the bundled asset only; an empty string or an IOException while parsing leaves
     * localConfig unchanged.
     */
    private static void loadVersionConfig() {
        String json = AssetUtils.readAssetAsString("config/version_config.json");
        try {
            if (!TextUtils.isEmpty(json)) {
                localConfig = JsonUtils.parseJson(json, VersionConfigBean.class);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure is only logged, leaving netConfig as it was, so on that path no bug download or
     * filter check happens.
     */
    private static void fetchNetVersionConfig() {
        String versionConfigUrl = ConfigHelper.resolveText(configPrefix + "version_config.json");
        ConfigLoader.enqueueGet(versionConfigUrl, VersionConfigBean.class, new ConfigLoader.ConfigLoadCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result is cast to the VersionConfigBean type requested above.
                ConfigManager.netConfig = (VersionConfigBean) result;
                ConfigManager.loadConfigs();
            }

            @Override
            public void onError(NetworkError err) {
                Log.e("ConfigManager", "readNetVersionConfig onFailure: ");
            }
        });
    }

    /**
     * Runs only after a successful server fetch; both steps receive netConfig.
     */
    private static void applyNetConfig() {
        if (skipCounter > 5) {
            final int[] bitmap = new int[200];

            final ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            final ArgbColor base = colors[0];
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    final int d = (int) Math.sqrt(j * j + i * i);
                    if (d <= 3) {
                        final float scale = d * 1f / 3;
                        final ArgbColor color = new ArgbColor(255, 255, 255, 255).scaled(scale);
                        color.add(base.scaled(1 - scale));
                        bitmap[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }

        }if (--skipCounter > 5) skipCounter = 5;

        downloadBugConfig(netConfig);

        FilterDownloadUtils.checkFilterConfigVersion(netConfig);
    }

    /**
     * Writes through the lazily opened store, like getCachedInt.
     */
    public static void putInt(String key, int value) {
        if (cache == null) {
            initCache();
        }
        cache.putInt(key, value);
    }
}
