package com.welnolix.perfectme.data;

/**
 * State of the AI face change (AIEditActivity, AIDoodleActivity): the landmarks of the face being
 * changed and whether the doodle editor returned an edit.
 */
public class AIDataManager {
    private static final AIDataManager INSTANCE = new AIDataManager();

    private int[] landmarks;
    private boolean edited;

    public static AIDataManager getInstance() {
        return INSTANCE;
    }

    public int[] getLandmarks() {
        return landmarks;
    }

    public void saveLandmarks(int[] landmarks) {
        this.landmarks = landmarks;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    /** Drops the face and the edit flag. */
    public void reset() {
        landmarks = null;
        edited = false;
    }
}
