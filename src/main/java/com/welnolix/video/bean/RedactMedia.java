/*
 * Carries a media item's original URI and the URI to use, which may point to a compressed copy,
 * plus two flags, and passes them between Android components as a Parcelable.
 */
package com.welnolix.video.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class RedactMedia implements Parcelable {
    public String originalUri;
    public String uri;
    public boolean presetVideo;
    public boolean trialing;

    private RedactMedia() {
    }

    public RedactMedia(String originalUri, String compressedUri, boolean presetVideo, boolean trialing) {
        this.originalUri = originalUri;

        // A null compressedUri makes uri equal originalUri, so isCompressed then returns false.
        this.uri = compressedUri != null ? compressedUri : originalUri;

        this.presetVideo = presetVideo;

        this.trialing = trialing;
    }


    public Uri buildUri() {
        return Uri.parse(uri);
    }

    public Uri buildOriginalUri() {
        return Uri.parse(originalUri);
    }

    /**
     * True only when uri is set and differs from originalUri, for example a compressed path versus
     * the source path.
     */
    public boolean isCompressed() {
        return uri != null && !uri.equals(originalUri);
    }

    public boolean valid() {
        return !TextUtils.isEmpty(originalUri)
                && !TextUtils.isEmpty(uri);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other misreads every later field.
     */
    protected RedactMedia(Parcel in) {
        originalUri = in.readString();
        uri = in.readString();
        // Each boolean travels as one byte: 1 is written for true, and any nonzero byte reads back
        // as true.
        presetVideo = in.readByte() != 0;
        trialing = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originalUri);
        dest.writeString(uri);
        dest.writeByte((byte) (presetVideo ? 1 : 0));
        dest.writeByte((byte) (trialing ? 1 : 0));
    }

    public static final Creator<RedactMedia> CREATOR = new Creator<RedactMedia>() {
        @Override
        public RedactMedia createFromParcel(Parcel in) {
            return new RedactMedia(in);
        }

        @Override
        public RedactMedia[] newArray(int size) {
            return new RedactMedia[size];
        }
    };
}
