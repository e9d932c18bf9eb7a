/*
 * Holds one album folder as plain properties plus an ordered list of media. The album fills the
 * list through the addImage overloads and sets the cover path, cover uri and count on their own.
 * None of those three is worked out from the list.
 */
package com.welnolix.photo.model;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One album folder: its media in display order and its cover.
 */
public class PhotoFolder {
    private int id;
    private String name;
    private String path;
    private String firstImagePath;
    private String firstImageUri;
    /** Count shown beside the name; set by the album, not by addImage. */
    private int imageNum;
    private final List<PhotoMedia> images = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getFirstImageUri() {
        return firstImageUri;
    }

    public void setFirstImageUri(String firstImageUri) {
        this.firstImageUri = firstImageUri;
    }

    public int getImageNum() {
        return imageNum;
    }

    public void setImageNum(int imageNum) {
        this.imageNum = imageNum;
    }

    /**
     * Returns the live list, not a copy, so adding to or removing from it changes the folder.
     */
    public List<PhotoMedia> getImages() {
        return images;
    }

    public void addImage(PhotoMedia media) {
        images.add(media);
    }

    /**
     * index must lie between 0 and the current size inclusive, or the list throws
     * IndexOutOfBoundsException; the two-argument list overload keeps the inserted items in their
     * given order.
     */
    public void addImage(int index, PhotoMedia media) {
        images.add(index, media);
    }

    public void addImage(int index, List<PhotoMedia> medias) {
        images.addAll(index, medias);
    }

    /** The cover's uri, or null when the folder has none. */
    public Uri buildUri() {
        // TextUtils treats null and "" alike here; any other string is parsed without checking its
        // form, so a bare path gives a Uri with no scheme.
        return TextUtils.isEmpty(firstImageUri) ? null : Uri.parse(firstImageUri);
    }
}
