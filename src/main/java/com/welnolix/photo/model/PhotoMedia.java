/*
 * Describes a grid entry as public fields whose meaning depends on mediaType. Media rows use the
 * path, uri, mime and size fields, and TEXT rows use text and preset. The constructors pick the
 * kind, with MEDIA as the default. Entries travel between screens as Parcelables, written and read
 * in one fixed field order. buildUri turns the stored strings into a Uri for loading.
 */
package com.welnolix.photo.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

/**
 * One entry of the album grid: a photo or video from MediaStore (or a preset model file), or a
 * camera, text or permission row.
 */
public class PhotoMedia implements Parcelable {

    /** What kind of grid entry this is. */
    public enum MediaType {
        /**
         * Inside this class MediaType means this nested enum, not the package-level MediaType of
         * images and videos.
         */
        MEDIA,
        CAMERA,
        TEXT,
        PERMISSION
    }

    public MediaType mediaType = MediaType.MEDIA;
    public int id;
    public String path;
    public String uri;
    public String mimeType;
    /** Duration in ms for videos. */
    public long duration;
    public int width;
    public int height;
    public int orientation;
    /** A model file that ships with the app instead of a media row. */
    public boolean model;
    public boolean preset;
    public String presetImg;
    public int presetNum;
    public String modifiedDate;
    /** Label of a TEXT row. */
    public String text;

    public PhotoMedia() {
    }

    public PhotoMedia(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /** A text row; preset marks the header above the preset models. */
    public PhotoMedia(String text, boolean preset) {
        this.mediaType = MediaType.TEXT;
        this.text = text;
        this.preset = preset;
    }

    public PhotoMedia(String path, String uri, long duration, String mimeType, int width,
                      int height, int orientation, int id) {
        // Goes through the model constructor with model set to false, then sets the MediaStore id,
        // which that constructor leaves at 0.
        this(path, uri, duration, mimeType, width, height, orientation, false);
        this.id = id;
    }

    public PhotoMedia(String path, String uri, long duration, String mimeType, int width,
                      int height, int orientation, boolean model) {
        this.path = path;
        this.uri = uri;
        this.duration = duration;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.model = model;
    }

    public boolean isVideo() {
        // Judged by the mime prefix alone: "video/mp4" gives true, while "image/jpeg" or a null
        // mimeType gives false.
        return mimeType != null && mimeType.startsWith("video/");
    }

    public boolean isPreset() {
        return preset;
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return uri;
    }

    public long getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    /** The content uri when known, else a file uri of the path. */
    public Uri buildUri() {
        if (!TextUtils.isEmpty(uri)) {
            return Uri.parse(uri);
        }
        return TextUtils.isEmpty(path) ? null : Uri.fromFile(new File(path));
    }

    protected PhotoMedia(Parcel in) {
        // The enum is read back by ordinal, so its constant order must stay the same between write
        // and read. Every read below must also match writeToParcel in order and type.
        mediaType = MediaType.values()[in.readInt()];
        id = in.readInt();
        path = in.readString();
        uri = in.readString();
        mimeType = in.readString();
        duration = in.readLong();
        width = in.readInt();
        height = in.readInt();
        orientation = in.readInt();
        // Booleans travel as one byte each, written as 1 for true, and any nonzero byte reads back
        // as true.
        model = in.readByte() != 0;
        preset = in.readByte() != 0;
        presetImg = in.readString();
        presetNum = in.readInt();
        modifiedDate = in.readString();
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediaType.ordinal());
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeString(uri);
        dest.writeString(mimeType);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(orientation);
        dest.writeByte((byte) (model ? 1 : 0));
        dest.writeByte((byte) (preset ? 1 : 0));
        dest.writeString(presetImg);
        dest.writeInt(presetNum);
        dest.writeString(modifiedDate);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoMedia> CREATOR = new Creator<PhotoMedia>() {
        @Override
        public PhotoMedia createFromParcel(Parcel in) {
            return new PhotoMedia(in);
        }

        @Override
        public PhotoMedia[] newArray(int size) {
            return new PhotoMedia[size];
        }
    };
}
