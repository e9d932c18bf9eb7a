/*
 * Plain record for one catalogue item, built by DataManager and tied to its pack by type.
 */
package com.welnolix.perfectme.data;

public class Sticker {
    public int type;
    public int id;
    public String categoryTag;
    public String imageName;
    public String thumbnail;

    public Sticker(int type, int id, String categoryTag, String imageName, String thumbnail) {
        this.type = type;
        this.id = id;
        this.categoryTag = categoryTag;
        this.imageName = imageName;
        // An empty thumbnail falls back to imageName.
        this.thumbnail = thumbnail.length() == 0 ? imageName : thumbnail;
    }
}
