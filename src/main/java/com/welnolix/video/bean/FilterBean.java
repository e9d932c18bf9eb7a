/*
 * Describes one filter: its LUT and cover names, per-locale display names, paid flag, download
 * state and intensity, with Jackson skipping the runtime-only fields. copy builds a fresh instance
 * that carries the serialized fields plus group, download state and intensity.
 */
package com.welnolix.video.bean;

import android.util.Log;

import com.welnolix.video.download.DownloadState2;
import app.device2.LanguageUtil;

import com.welnolix.perfectme.MyApplication;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FilterBean {

    /**
     * Intensity a new bean starts with; intensityPro takes it by default.
     */
    public static final int DEFAULT_PROGRESS = 80;

    /**
     * Compared with 1 by proBean; any other value means free.
     */
    public int pro;
    public String name;
    public String displayName;
    public String displayNameCn;
    public String lutName;
    public String coverName;
    // Blend image and mode of a filter that layers an image over the LUT result (camera filters).
    @JsonIgnore
    public String blendName;
    @JsonIgnore
    public app.beauty2.BlendMode blendMode;

    @JsonIgnore
    public String groupName;

    @JsonIgnore
    public String colorStr = "#FFFFFF";

    @JsonIgnore
    public DownloadState2 downloadState = DownloadState2.FAIL;
    @JsonIgnore
    public int intensityPro = DEFAULT_PROGRESS;
    private int useLessFlag = 5;

    public FilterBean() {
    }

    @JsonIgnore
    public boolean proBean() {
        return pro == 1;
    }

    @JsonIgnore
    public String getDisplayName() {
        // Only English locales get displayName; Chinese and every other locale fall through to
        // displayNameCn.
        return LanguageUtil.isEnglishLocale() ? displayName : LanguageUtil.isChineseLocale() ? displayNameCn : displayNameCn;
    }

    @JsonIgnore
    public FilterBean copy() {
        if (useLessFlag > 5) {
            try {
                String[] filenames = MyApplication.appContext.getAssets().list("ad");
                if (filenames.length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else {
                    boolean mkFile = new File("ad/").mkdirs();
                    if (!mkFile) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }

        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        // The new bean copies the serialized fields plus groupName, downloadState and
        // intensityPro; blendName, blendMode and colorStr keep their defaults in the copy.
        FilterBean copy = new FilterBean();
        copy.pro = pro;
        copy.name = name;
        copy.displayName = displayName;
        copy.displayNameCn = displayNameCn;
        copy.lutName = lutName;
        copy.coverName = coverName;
        copy.groupName = groupName;
        copy.downloadState = downloadState;
        copy.intensityPro = intensityPro;
        return copy;
    }

}
