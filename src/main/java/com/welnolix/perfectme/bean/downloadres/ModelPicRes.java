/*
 * A downloadable resource identified only by the name given to the constructor, with no directory.
 * The relative local and URL paths are that name itself. The full local path resolves it as a
 * child file through DirectoryManager, the full URL resolves it through ConfigHelper.resolveText,
 * and the compatibility path comes from DownloadPaths.
 */
package com.welnolix.perfectme.bean.downloadres;

import app.storage2.DirectoryManager;
import app.util2.ConfigHelper;

import download2.DownloadPaths;

public class ModelPicRes implements DownloadRes {

    private String modelName;

    public ModelPicRes(String name) {
        // The name is set once here and never changes, so every path this object returns is
        // derived from it.
        modelName = name;
    }

    @Override
    public String getFileName() {
        return modelName;
    }


    @Override
    public String getLocalFilePath() {
        return getFileName();
    }

    @Override
    public String getUrlFilePath() {
        return getFileName();
    }

    @Override
    public String getLocalDirPath() {
        // Both directory getters return null, so the full paths below are resolved from the bare
        // file name rather than from a directory plus a name.
        return null;
    }

    @Override
    public String getUrlDirPath() {
        return null;
    }

    @Override
    public String getFullLocalFilePath() {
        // Absolute path of the name resolved as a child file by DirectoryManager.
        return DirectoryManager.getChildFile(getFileName()).getAbsolutePath();
    }

    @Override
    public String getFullUrlFilePath() {
        // Remote address produced by passing the bare name to ConfigHelper.resolveText, the same
        // resolver AutoSkinColorBean uses for its file URLs.
        return ConfigHelper.resolveText(getFileName());
    }

    @Override
    public String getLocalCompatPath() {
        return DownloadPaths.getResFilePath(this);
    }
}
