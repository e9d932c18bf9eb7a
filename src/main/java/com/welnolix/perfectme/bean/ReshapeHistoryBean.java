package com.welnolix.perfectme.bean;

/**
 * One reshape state that ReshapeHistory writes to and reads from a JSON file: the mesh vertices
 * data and whether a freeze mask was on.
 */
public class ReshapeHistoryBean {
    private boolean hasFreeze;
    /**
     * The array is stored as given, not copied; changing it after setting it changes the saved
     * state.
     */
    private byte[] verticesData;

    public boolean isHasFreeze() {
        return hasFreeze;
    }

    public void setHasFreeze(boolean hasFreeze) {
        this.hasFreeze = hasFreeze;
    }

    public byte[] getVerticesData() {
        return verticesData;
    }

    public void setVerticesData(byte[] verticesData) {
        this.verticesData = verticesData;
    }
}
