/*
 * Holds one device photo as the picker sees it: file path, content URI string, MediaStore id and
 * size. Equality and hashing go by url alone, and parceling carries only url and isSelect.
 */
package com.welnolix.perfectme.activity.alximageloader;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SelectPhotoEntity implements Serializable, Parcelable {

    public String url;
    public int isSelect;

    public String uri;

    //MediaStore.Images.Media._ID
    public int id = -1;

    public int width;
    public int height;
    public Uri buildUri() {
        return Uri.parse(uri);
    }

    public SelectPhotoEntity() {

    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof SelectPhotoEntity) {
            // Two entities are equal when their hashes match, which means the same url whatever
            // their id or uri; with a null url, the identity hash is used.
            return obj.hashCode() == hashCode();
        }

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        if (url != null) {
            return url.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // uri, id, width and height are not written, so an unparceled copy has id -1 and a null
        // uri.
        dest.writeString(this.url);
        dest.writeInt(this.isSelect);
    }

    protected SelectPhotoEntity(Parcel in) {
        this.url = in.readString();
        this.isSelect = in.readInt();
    }

    public static final Creator<SelectPhotoEntity> CREATOR = new Creator<SelectPhotoEntity>() {
        @Override
        public SelectPhotoEntity createFromParcel(Parcel source) {
            return new SelectPhotoEntity(source);
        }

        @Override
        public SelectPhotoEntity[] newArray(int size) {
            return new SelectPhotoEntity[size];
        }
    };
}
