/*
 * A fixed-name .dat resource kept in the enhance directory both locally and remotely. Every path
 * method except the name and directory getters passes this resource to a different DownloadPaths
 * method.
 */
package com.welnolix.perfectme.bean.downloadres;

import download2.DownloadPaths;

public class HdDatRes implements DownloadRes {

    @Override
    public String getFileName() {
        return "c407d010c46c3ea9.dat";
    }

    @Override
    public String getLocalFilePath() {
        return DownloadPaths.getLocalFullPath(this);
    }

    @Override
    public String getUrlFilePath() {
        return DownloadPaths.getUrlFullPath(this);
    }

    @Override
    public String getLocalDirPath() {
        // The local and remote directories are the same name, so the local layout mirrors the
        // remote one.
        return "enhance";
    }

    @Override
    public String getUrlDirPath() {
        return "enhance";
    }

    @Override
    public String getFullLocalFilePath() {
        // The full local and remote paths come from separate DownloadPaths methods, not from
        // combining the dir and name getters here.
        return DownloadPaths.getLocalFile(this);
    }

    @Override
    public String getFullUrlFilePath() {
        return DownloadPaths.getUrlFileHash(this);
    }

    @Override
    public String getLocalCompatPath() {
        return DownloadPaths.getResFilePath(this);
    }
}
