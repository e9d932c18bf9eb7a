package com.welnolix.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stats log of one video edit session: each entry is reported once and then cleared by the screen
 * that reports it. Travels with the editor intent ("editLog") and in the saved video project.
 */
public class RedactLog implements Parcelable {
    public String playLog;
    public String modelEditLog;
    public String modelEditDoneLog;

    public RedactLog() {
    }

    /**
     * Reads the strings in the same order writeToParcel writes them. Changing either order alone
     * swaps the logs.
     */
    protected RedactLog(Parcel in) {
        playLog = in.readString();
        modelEditLog = in.readString();
        modelEditDoneLog = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null field is written as null and read back as null.
        dest.writeString(playLog);
        dest.writeString(modelEditLog);
        dest.writeString(modelEditDoneLog);
    }

    /**
     * Parcelable needs this static CREATOR; the editor intent and the saved project unparcel
     * through it.
     */
    public static final Creator<RedactLog> CREATOR = new Creator<RedactLog>() {
        @Override
        public RedactLog createFromParcel(Parcel in) {
            return new RedactLog(in);
        }

        @Override
        public RedactLog[] newArray(int size) {
            return new RedactLog[size];
        }
    };
}
