package com.welnolix.perfectme.bean;

import java.io.File;

/**
 * A file with the sort key FileUtil.getSdImages orders it by.
 */
public class TimeComparator {

    private File file;

    /**
     * Holds no ordering itself; the sorting code compares these values.
     */
    private long time;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
