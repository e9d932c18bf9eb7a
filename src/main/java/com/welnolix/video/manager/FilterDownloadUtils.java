/*
 * Manages filter assets: each FilterBean may need a LUT file and a blend file, found by name under
 * DirectoryManager and fetched through DownloadManager when absent. downloadFilterFiles,
 * isFilterDownloaded and refreshDownloadState share one existence rule: a bean with no file name
 * for a slot counts as having that file. refreshDownloadState also writes the result back into the
 * bean. checkFilterConfigVersion compares the cached filter config version with the server's and
 * downloads filter_config.json; VersionDownloadListener then calls onFilterVersionDownloaded,
 * which stores the new version only after success.
 */
package com.welnolix.video.manager;

import app.util2.ConfigHelper;

import android.text.TextUtils;

import com.welnolix.video.bean.FilterBean;
import com.welnolix.video.bean.FilterSet;
import com.welnolix.video.bean.VersionConfigBean;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

import java.io.File;
import java.util.List;

import org.opencv.core.Point;

import app.util6.ArgbColor;
import app.util6.Vector2D;
import app.util6.ResourcePaths;

import app.storage2.DirectoryManager;

public abstract class FilterDownloadUtils {
    private static final File configDir = ConfigManager.configDir;
    private static final File filterDir = new File(ConfigManager.cacheDir, "filter");
    private static final File coversDir = new File(filterDir, "covers");
    private static final File materialsDir = new File(filterDir, "materials");

    /**
     * Base location that the config file name is appended to before ConfigHelper resolves it.
     */
    private static final String serverUrl = ConfigManager.configPrefix;

    /**
     * Acts only on SUCCESS; failed or in-progress callbacks leave the stored version unchanged, so
     * the next version check downloads again. downloadIndex carries the target version from
     * VersionDownloadListener.
     */
    public static void onFilterVersionDownloaded(int downloadIndex, String filePath, long fileSize, long downloadedBytes, DownloadState2 downloadState) {
        if (downloadState == DownloadState2.SUCCESS) {
            ConfigManager.putInt("filterVersion", downloadIndex);
            versionSynced = true;
        }
    }

    public static File getLutFile(FilterBean bean) {
        return getFileForName(bean.lutName);
    }

    public static File getBlendFile(FilterBean bean) {
        return getFileForName(bean.blendName);
    }

    /**
     * A null or empty name returns null, which callers read as "no file needed" rather than as a
     * missing file.
     */
    public static File getFileForName(String name) {
        if (TextUtils.isEmpty(name))
            return null;
        return DirectoryManager.getChildFile(name);
    }

    /**
     * Each missing file starts its own download with the same listener, so when both are missing
     * the listener receives callbacks from two downloads.
     */
    public static void downloadFilterFiles(FilterBean bean, DownloadManager.DownloadListener listener) {
        File lutFile = getLutFile(bean);
        File blendFile = getBlendFile(bean);
        // A null file means the bean has no such file, so it counts as present.
        boolean hasLut = lutFile == null || lutFile.exists();
        boolean hasBlend = blendFile == null || blendFile.exists();

        if (!hasLut || !hasBlend) {
            //未全部下载
            bean.downloadState = DownloadState2.ING;
            if (!hasLut) {
                String lutUrl = lutUrl(bean);
                DownloadManager.getInstance().download("", lutUrl, lutFile, listener);
            }
            if (!hasBlend) {
                String blendUrl = blendUrl(bean);
                DownloadManager.getInstance().download("", blendUrl, blendFile, listener);
            }
        } else {
            // With both files present, the listener gets one immediate SUCCESS call with an empty
            // tag and zero sizes; the bean's state is set in the same expression.
            listener.onProgress("", 0, 0, bean.downloadState = DownloadState2.SUCCESS);
        }
    }

    /**
     * The remote location is the filter path plus the LUT name, passed through
     * ConfigHelper.resolveText; blendUrl does the same with the blend name.
     */
    private static String lutUrl(FilterBean bean) {
        return ConfigHelper.resolveText(ResourcePaths.filterPath+bean.lutName);
    }

    private static String blendUrl(FilterBean bean) {
        return ConfigHelper.resolveText(ResourcePaths.filterPath+bean.blendName);
    }

    /**
     * 是否全部下载
     */
    public static boolean isFilterDownloaded(FilterBean bean) {
        File lutFile = getLutFile(bean);
        File blendFile = getBlendFile(bean);
        boolean hasLut = lutFile == null || lutFile.exists();
        boolean hasBlend = blendFile == null || blendFile.exists();
        return hasLut && hasBlend;
    }

    /**
     * Checks only the final set: true when the bean sits at the last index of that set's filters,
     * compared with equals. A null or empty list returns false.
     */
    public static boolean isLastFilter(List<FilterSet> filterSets, FilterBean filterBean) {
        if (filterSets == null || filterSets.size() == 0)
            return false;
        FilterSet filterSet = filterSets.get(filterSets.size() - 1);
        return filterSet.filters.indexOf(filterBean) == filterSet.filters.size() - 1;
    }

    private static boolean versionSynced = false;

    private static int pendingRetries = 5;

    public static void checkFilterConfigVersion(VersionConfigBean versionConfigBean) {
        if (pendingRetries > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -5; y <= 5; y++) {
                for (int x = -5; x <= 5; x++) {
                    int dist = (int) Math.sqrt(x * x + y * y);
                    if (dist <= 5) {
                        float ratio = dist * 1.0F / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(base.scale(1.0F - ratio));
                        pixels[808] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
            double center;
            new Point(center = 50, center);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0F;
                    float distance = Vector2D.distance(i, j, half, half);
                    float radius = 5;
                    if (distance < radius) {
                        ArgbColor first = new ArgbColor(255, 255, 255, 255);
                        ArgbColor second = new ArgbColor(255, 255, 255, 255);
                        ArgbColor third = new ArgbColor(255, 255, 255, 255);
                        ArgbColor fourth = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor((first.red + second.red + third.red + fourth.red) / 4,
                                (first.green + second.green + third.green + fourth.green) / 4,
                                (first.blue + second.blue + third.blue + fourth.blue) / 4,
                                (first.alpha + second.alpha + third.alpha + fourth.alpha) / 4);
                        float ratio = distance / radius;
                        color.red = (int) (color.red * ratio);
                        color.green = (int) (color.green * ratio);
                        color.blue = (int) (color.blue * ratio);
                        float averageRed = average.red;
                        float inverse = 1.0F - ratio;
                        int addRed = average.red = (int) (averageRed * inverse);
                        int addGreen = average.green = (int) (average.green * inverse);
                        int addBlue = average.blue = (int) (average.blue * inverse);
                        color.red += addRed;
                        color.green += addGreen;
                        color.blue += addBlue;
                    }
                }
            }
        }
        if (--pendingRetries > 5) {
            pendingRetries = 5;
        }
        // A missing cached value reads as 0, so any positive server version starts the first
        // download. Example: with 3 cached and 4 on the server it downloads; once success stores
        // 4, later calls with version 4 do nothing. A null bean skips the check.
        int filterVersion = ConfigManager.getCachedInt("filterVersion", 0);
        if (versionConfigBean != null && filterVersion < versionConfigBean.filterConfigVersion) {
            File file = new File(configDir, "filter_config.json");
            String url = ConfigHelper.resolveText(serverUrl+"filter_config.json");
            // The listener carries the server's version, so that exact number is what gets stored
            // on success.
            DownloadManager.getInstance().download("", url, file, new VersionDownloadListener(versionConfigBean.filterConfigVersion));
        }
    }

    /**
     * Returns the instance held in filterSets whose name equals the given bean's, taking the first
     * match in set order, so the caller gets the list's own object and its state. A null bean or
     * empty name returns null.
     */
    public static FilterBean findFilterByName(List<FilterSet> filterSets, FilterBean filterBean) {
        if (filterBean == null || TextUtils.isEmpty(filterBean.name))
            return null;
        for (FilterSet filterSet : filterSets) {
            for (FilterBean filterBean1 : filterSet.filters) {
                if (filterBean.name.equals(filterBean1.name))
                    return filterBean1;
            }
        }
        return null;
    }

    /**
     * If a file is missing, an ING state is kept so a running download is not reported as failed;
     * any other state becomes FAIL. With all files present the state becomes SUCCESS. Returns the
     * state now stored in the bean.
     */
    public static DownloadState2 refreshDownloadState(FilterBean bean) {
        File lutFile = getLutFile(bean);
        File blendFile = getBlendFile(bean);
        boolean hasLut = lutFile == null || lutFile.exists();
        boolean hasBlend = blendFile == null || blendFile.exists();

        if (!hasLut || !hasBlend) {
            if (bean.downloadState != DownloadState2.ING) {
                bean.downloadState = DownloadState2.FAIL;
            }
        } else {
            bean.downloadState = DownloadState2.SUCCESS;
        }
        return bean.downloadState;
    }


    /**
     * Returns the first set whose filters contain the bean by equals, or null when none does.
     */
    public static FilterSet findFilterSet(List<FilterSet> filterSets, FilterBean filter) {
        for (FilterSet set : filterSets) {
            if (set.filters.contains(filter))
                return set;
        }
        return null;
    }
}
