package com.welnolix.perfectme.bean;

/**
 * One collected (favorited) item as stored in the collect JSON files: just the item's id.
 */
public class CollectData {
    public String id;

    /**
     * The empty constructor lets JSON parsing create the object before setting id.
     */
    public CollectData() {
    }

    public CollectData(String id) {
        this.id = id;
    }
}
