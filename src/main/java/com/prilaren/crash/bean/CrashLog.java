/*
 * Wraps either a crash or an ANR record together with a timestamp, a repeat count and a resolved
 * flag, and returns the trace text that matches its type.
 */
package com.prilaren.crash.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class CrashLog {
    public static final int CRASH = 0;
    public static final int ANR = 1;

    public int type;
    public long lastCrashTime;
    public int crashCount;

    public ExceptionLog exception;
    public AnrLog anr;
    public boolean resolved;

    /**
     * CRASH reads exception and ANR reads anr; any other type, or a null record, yields "".
     */
    @JsonIgnore
    public String getStackTraceContent() {
        String st = "";
        if (type == CRASH) {
            if (exception != null) {
                st = exception.getStackTraceContent();
            }
        } else if (type == ANR) {
            if (anr != null) {
                st = anr.getStackTraceContent();
            }
        }
        return st;
    }
}
