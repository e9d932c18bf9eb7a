package com.welnolix.perfectme.bean;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One "quick magic" entry of quick_magic_config.json: the tool it opens, the conditions for
 * offering and popping it, its date windows ("yyyy-MM-dd", compared as strings, both ends
 * included) and the image/video it shows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuickMagicBean {
    public String id;
    public String func;
    public String param;
    /** 1 video, 2 image. */
    public int mediaType;
    public String condition;
    public String popCondition;
    public boolean isFestival;
    public String popStartDate;
    public String popEndDate;
    public String showStartDate;
    public String showEndDate;
    public String imgName;
    public String videoName;
    public String localPath;
    public String urlPath;
    /** Set by QuickMagicManager: 1 pop window, 2 show window, 3 undated. */
    @JsonIgnore
    public int showByType;

    public String getSatisfiedImgName() {
        return imgName;
    }

    public String getSatisfiedVideoName() {
        return videoName;
    }

    /**
     * An entry with no bounds at all is never inside a window, so this is the only test that picks
     * it up.
     */
    public boolean belongNoneDate() {
        return TextUtils.isEmpty(popStartDate) && TextUtils.isEmpty(popEndDate)
                && TextUtils.isEmpty(showStartDate) && TextUtils.isEmpty(showEndDate);
    }

    public boolean isInPopDate(String today) {
        return inWindow(today, popStartDate, popEndDate);
    }

    public boolean isInShowDate(String today) {
        return inWindow(today, showStartDate, showEndDate);
    }

    private static boolean inWindow(String today, String start, String end) {
        // A window with neither end counts as no window, not as an open one; a null today is never
        // inside.
        if (today == null || (TextUtils.isEmpty(start) && TextUtils.isEmpty(end))) {
            return false;
        }
        // String order matches date order only for zero-padded yyyy-MM-dd. A missing start or end
        // leaves that side open.
        return (TextUtils.isEmpty(start) || today.compareTo(start) >= 0)
                && (TextUtils.isEmpty(end) || today.compareTo(end) <= 0);
    }
}
