package com.welnolix.perfectme.bean;

/**
 * An undo/redo stack entry of ReshapeHistory: the file holding the state and its freeze flag.
 */
public class ReshapeHistoryInfoBean {
    public boolean hasFreeze;
    /**
     * Only a file name; the state itself is read from that file.
     */
    public String filename;
}
