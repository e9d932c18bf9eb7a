/*
 * Holds the current gallery choice in memory as one shared instance: its path, name, index,
 * whether a gallery was picked and the list of image paths. The values are not persisted and last
 * only as long as the process.
 */
package com.welnolix.perfectme.util;

import java.util.ArrayList;
import java.util.List;

public class ChoosePhotoUtils {
   //保存路径，名称，下标，是否选择
    private static final ChoosePhotoUtils ourInstance = new ChoosePhotoUtils();
    private String GalleryPath;
    private String GalleryName;
    private int    position;
    private boolean selectGallery;
    private List<String> pathList;

    public static ChoosePhotoUtils getInstance() {
        return ourInstance;
    }

    private ChoosePhotoUtils() {

    }

    public String getGalleryPath() {
        return GalleryPath;
    }

    public void setGalleryPath(String galleryPath) {
        GalleryPath = galleryPath;
    }

    public String getGalleryName() {
        return GalleryName;
    }

    public void setGalleryName(String galleryName) {
        GalleryName = galleryName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSelectGallery() {
        return selectGallery;
    }

    public void setSelectGallery(boolean selectGallery) {
        this.selectGallery = selectGallery;
    }

    public List<String> getPathList() {
        // When no list was set, each call returns a new empty list, so items added to it are not
        // kept.
        return pathList == null ? new ArrayList<>() : pathList;
    }

    public void setPathList(List<String> pathList) {
        this.pathList = pathList;
    }

}
