/*
 * Stores an exception's class name, message and stack frames, checks two records for equal fields,
 * and formats the message followed by the frames as text.
 */
package com.prilaren.crash.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ExceptionLog {
    public ExceptionLog() {}

    public ExceptionLog(String exceptionClass, String message, StackTraceElement[] stackTracks) {
        this.exceptionClass = exceptionClass;
        this.message = message;
        this.stackTracks = stackTracks;
    }

    public String exceptionClass;
    public String message;
    public StackTraceElement[] stackTracks;

    /**
     * A null frame array returns "" even when a message exists. Otherwise the result is the
     * message, a blank line, then one "\tat" line per frame, so message "boom" with frame F gives
     * "boom\n\n\tat F\n". A null message is written as the text null.
     */
    @JsonIgnore
    public String getStackTraceContent() {
        if (stackTracks == null) {
            return "";
        }

        String st = message + "\n\n";
        for (StackTraceElement stackTrace : stackTracks) {
            st = st + "\tat " + stackTrace + "\n";
        }
        return st;
    }

    /**
     * Compares the class name and the message null-safely, then the frames: both arrays null
     * match, exactly one null does not, and otherwise the lengths and every index must match. The
     * argument must not be null.
     */
    @JsonIgnore
    public boolean equalsObj(ExceptionLog exceptionLog) {
        if (exceptionClass == null) {
            if (exceptionLog.exceptionClass != null) return false;
        } else if (!exceptionClass.equals(exceptionLog.exceptionClass)) return false;

        if (message == null) {
            if (exceptionLog.message != null) return false;
        } else if (!message.equals(exceptionLog.message)) return false;

        if (stackTracks == null || exceptionLog.stackTracks == null) return stackTracks == exceptionLog.stackTracks;
        if (stackTracks.length != exceptionLog.stackTracks.length) return false;
        for (int i = 0; i < stackTracks.length; i++) {
            if (!stackTracks[i].equals(exceptionLog.stackTracks[i])) return false;
        }
        return true;
    }
}
