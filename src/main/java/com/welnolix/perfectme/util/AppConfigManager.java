package com.welnolix.perfectme.util;

import com.welnolix.perfectme.activity.alximageloader.SelectPhotoEntity;

import java.util.List;

/**
 * The gallery the picker shows: the folder's name, its directory (title) and its photos.
 */
public class AppConfigManager {
    /**
     * The single shared instance. All fields stay null until the picker sets them, and getPhotos
     * returns the stored list itself.
     */
    private static final AppConfigManager INSTANCE = new AppConfigManager();

    private String folder;
    private String title;
    private List<SelectPhotoEntity> photos;
    private boolean flag;

    public static AppConfigManager getInstance() {
        return INSTANCE;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<SelectPhotoEntity> getPhotos() {
        return photos;
    }

    public void setPhotos(List<SelectPhotoEntity> photos) {
        this.photos = photos;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /** The directory of the chosen gallery, set as its title. */
    public String getGalleryPath() {
        // The gallery path and the title are the same field, so setTitle also changes what this
        // returns.
        return title;
    }

    /** The name of the chosen gallery folder. */
    public String getGalleryName() {
        return folder;
    }
}
