/*
 * Holds the activity name and captured stack frames of an ANR. It can compare two such records
 * field by field and render the frames as plain text.
 */
package com.prilaren.crash.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class AnrLog {
    public AnrLog() {}

    public AnrLog(String activity, StackTraceElement[] stackTracks) {
        this.activity = activity;
        this.stackTracks = stackTracks;
    }

    public String activity;
    public StackTraceElement[] stackTracks;

    /**
     * Activity names are compared null-safely, but the argument itself must not be null. The
     * arrays match when both are null or when every index holds equal frames; if only one array is
     * null, they do not match.
     */
    @JsonIgnore
    public boolean equalsObj(AnrLog anrLog) {
        if (activity == null) {
            if (anrLog.activity != null) return false;
        } else if (!activity.equals(anrLog.activity)) return false;

        if (stackTracks == null || anrLog.stackTracks == null) return stackTracks == anrLog.stackTracks;
        if (stackTracks.length != anrLog.stackTracks.length) return false;
        for (int i = 0; i < stackTracks.length; i++) {
            if (!stackTracks[i].equals(anrLog.stackTracks[i])) return false;
        }
        return true;
    }

    /**
     * Returns "" for a null array; otherwise it returns one tab-indented "at" line per frame, so
     * frames A and B give "\tat A\n\tat B\n".
     */
    @JsonIgnore
    public String getStackTraceContent() {
        if (stackTracks == null) {
            return "";
        }

        String st = "";
        for (StackTraceElement stackTrace : stackTracks) {
            st = st + "\tat " + stackTrace + "\n";
        }
        return st;
    }
}
