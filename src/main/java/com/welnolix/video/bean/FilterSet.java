/*
 * Groups filters under a set with a thumbnail, a colour and a begin value, and picks a display
 * name by locale.
 */
package com.welnolix.video.bean;

import app.device2.LanguageUtil;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class FilterSet {

    public String name;
    public String displayName;
    public String displayNameCn;
    public String displayNameTc;
    public String thumbnail;
    public String color;
    public int begin;
    public List<FilterBean> filters;

    public FilterSet() {
    }

    @JsonIgnore
    public String getDisplayName() {
        // English gets displayName, Chinese gets displayNameCn, and any other locale gets
        // displayNameTc.
        return LanguageUtil.isEnglishLocale() ? displayName : LanguageUtil.isChineseLocale() ? displayNameCn : displayNameTc;
    }

}
