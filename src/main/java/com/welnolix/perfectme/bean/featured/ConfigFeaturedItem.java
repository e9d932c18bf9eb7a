/*
 * Featured item whose asset folder is set at runtime: rootDir defaults to "config" and is kept out
 * of JSON, giving "featured/config" until ThemeFeatures.get overwrites it.
 */
package com.welnolix.perfectme.bean.featured;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ConfigFeaturedItem extends FeaturedItem {

    @JsonIgnore
    private String rootDir = "config";

    @JsonIgnore
    public String getRootDir() {
        return rootDir;
    }

    @JsonIgnore
    public void setRootDir(String rootDir) {
        this.rootDir = rootDir;
    }

    @Override
    @JsonIgnore
    protected String getRootDirName() {
        return "featured/" + rootDir;
    }
}
