/*
 * Holds the JSON-mapped fields of one featured entry and builds its resource paths by joining a
 * root folder chosen by each subclass with fixed subfolders and the res or thumb file name. The
 * resType string decides whether the entry counts as an image, a video or a comparison.
 */
package com.welnolix.perfectme.bean.featured;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.bean.Localizable;
import com.fasterxml.jackson.annotation.JsonIgnore;

public abstract class FeaturedItem {
    private static final String IMAGE = "image";
    private static final String VIDEO = "video";
    private static final String COMPARE = "compare";

    private final String IMAGE_PATH = "/image/";
    private final String ORI_PATH = "/ori/";

    public String id;
    public Localizable name;
    public String desc;
    public String condition;

    public String ratio;
    public String resType;
    public String res;
    public String thumb;

    public String func;
    public String param;

    @JsonIgnore
    protected abstract String getRootDirName();

    @JsonIgnore
    public String getImagePath() {
        return getRootDirName() + IMAGE_PATH + res;
    }

    @JsonIgnore
    public String getOriPath() {
        return getRootDirName() + ORI_PATH + res;
    }

    /**
     * Prefixes the relative res path with the app's internal files directory, e.g. a
     * ProFeaturedItem with res "a.mp4" gives <filesDir>/featured/pro_featured/res/a.mp4.
     */
    @JsonIgnore
    public String getResLocal() {
        return MyApplication.appContext.getFilesDir().getAbsolutePath() + "/" + getResRelative();
    }

    @JsonIgnore
    public String getResRelative() {
        return getRootDirName() + "/res/" + res;
    }

    @JsonIgnore
    public String getThumbRelative() {
        return getRootDirName() + "/thumb/" + thumb;
    }

    /**
     * Calls equals on the constant, so a null resType yields false instead of throwing.
     */
    @JsonIgnore
    public boolean isImage() {
        return IMAGE.equals(resType);
    }

    @JsonIgnore
    public boolean isVideo() {
        return VIDEO.equals(resType);
    }

    @JsonIgnore
    public boolean isCompare() {
        return COMPARE.equals(resType);
    }
}
