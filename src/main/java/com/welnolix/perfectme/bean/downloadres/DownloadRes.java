/*
 * Contract for where a downloadable resource lives locally and remotely, split into file name,
 * directory, combined paths, full paths and a compatibility path.
 */
package com.welnolix.perfectme.bean.downloadres;

public interface DownloadRes {
    /**
     * 文件名
     */
    String getFileName();

    /**
     * 本地路径
     */
    String getLocalFilePath();

    /**
     * 资源目录+名字
     */
    String getUrlFilePath();

    /**
     * 本地目录路径
     */
    String getLocalDirPath();

    /**
     * 下载目录路径
     */
    String getUrlDirPath();

    /**
     * 获取本地的全路径+名字
     */
    String getFullLocalFilePath();

    /**
     * 获取远程 url的全路径+名字
     */
    String getFullUrlFilePath();

    /**
     * 兼容老框架的
     */
    String getLocalCompatPath();
}
