/*
 * Carries album options as public fields whose defaults mean images only, multiple selection,
 * folders shown and one to nine picks. It crosses screens as a Parcelable, and a parcel holds no
 * field names. For that reason, writeToParcel and the Parcel constructor must list the fields in
 * exactly the same order and with the same types.
 */
package com.welnolix.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Album settings, built by {@link com.welnolix.photo.Photo} and passed to the album screen in the
 * "albumConfig" extra.
 */
public class PhotoConfig implements Parcelable {
    public MediaType mediaType = MediaType.IMAGE;
    public boolean singleSelect;
    public boolean forResult;
    public boolean canPreview;
    public boolean useCamera;
    public boolean showFolder = true;
    public int maxSelectPhoto = 9;
    public int minSelectPhoto = 1;
    /** The edit function the pick is for; -1 when none. */
    public int editFuncCode = -1;
    public int eventCode;
    public String modelFunc;

    public PhotoConfig() {
    }

    /**
     * Returns a new object on each call, so a caller can change its fields without touching
     * another caller's config.
     */
    public static PhotoConfig getDefaultInstance() {
        return new PhotoConfig();
    }

    protected PhotoConfig(Parcel in) {
        int type = in.readInt();
        // A negative int stands for a null mediaType, and any other value is an ordinal, so
        // reordering MediaType changes which constant a number names.
        mediaType = type < 0 ? null : MediaType.values()[type];
        singleSelect = in.readByte() != 0;
        forResult = in.readByte() != 0;
        canPreview = in.readByte() != 0;
        useCamera = in.readByte() != 0;
        showFolder = in.readByte() != 0;
        maxSelectPhoto = in.readInt();
        minSelectPhoto = in.readInt();
        editFuncCode = in.readInt();
        eventCode = in.readInt();
        modelFunc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediaType == null ? -1 : mediaType.ordinal());
        dest.writeByte((byte) (singleSelect ? 1 : 0));
        dest.writeByte((byte) (forResult ? 1 : 0));
        dest.writeByte((byte) (canPreview ? 1 : 0));
        dest.writeByte((byte) (useCamera ? 1 : 0));
        dest.writeByte((byte) (showFolder ? 1 : 0));
        dest.writeInt(maxSelectPhoto);
        dest.writeInt(minSelectPhoto);
        dest.writeInt(editFuncCode);
        dest.writeInt(eventCode);
        dest.writeString(modelFunc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this public static field named CREATOR to rebuild the object on the
     * receiving side.
     */
    public static final Creator<PhotoConfig> CREATOR = new Creator<PhotoConfig>() {
        @Override
        public PhotoConfig createFromParcel(Parcel in) {
            return new PhotoConfig(in);
        }

        @Override
        public PhotoConfig[] newArray(int size) {
            return new PhotoConfig[size];
        }
    };
}
