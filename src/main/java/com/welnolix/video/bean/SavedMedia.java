/*
 * Records a saved photo or video: its size, its duration and the paths of the watermarked and
 * unwatermarked outputs. Android passes it between components through Parcel.
 */
package com.welnolix.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SavedMedia implements Parcelable {
    public boolean isVideo;
    public int width;
    public int height;
    /**
     * Path of the output without a watermark; hasWatermarkMedia holds the watermarked one.
     */
    public String noWatermarkMedia;
    public String hasWatermarkMedia;
    /**
     * Has no getter or setter; it is set directly and still travels through the parcel.
     */
    public long duration;


    public SavedMedia() {

    }

    /**
     * Field order mirrors writeToParcel: the flag byte, width, height, the two paths, then
     * duration; both sides must change together.
     */
    protected SavedMedia(Parcel in) {
        isVideo = in.readByte() != 0;
        width = in.readInt();
        height = in.readInt();
        noWatermarkMedia = in.readString();
        hasWatermarkMedia = in.readString();
        duration = in.readLong();
    }

    /**
     * Android uses this to rebuild instances and arrays when unparcelling.
     */
    public static final Creator<SavedMedia> CREATOR = new Creator<SavedMedia>() {
        @Override
        public SavedMedia createFromParcel(Parcel in) {
            return new SavedMedia(in);
        }

        @Override
        public SavedMedia[] newArray(int size) {
            return new SavedMedia[size];
        }
    };

    public String getHasWatermarkMedia() {
        return hasWatermarkMedia;
    }

    public int getHeight() {
        return height;
    }

    public String getNoWatermarkMedia() {
        return noWatermarkMedia;
    }

    public int getWidth() {
        return width;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setHasWatermarkMedia(String hasWatermarkMedia) {
        this.hasWatermarkMedia = hasWatermarkMedia;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setNoWatermarkMedia(String noWatermarkMedia) {
        this.noWatermarkMedia = noWatermarkMedia;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // isVideo is written as one byte, 1 or 0, and a nonzero byte reads back as true.
        dest.writeByte((byte) (isVideo ? 1 : 0));
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(noWatermarkMedia);
        dest.writeString(hasWatermarkMedia);
        dest.writeLong(duration);
    }
}
