/*
 * Holds the fields of one banner entry, filled once by the constructor.
 */
package com.welnolix.perfectme.data;

public class BannerBean {
    public int index;
    public int level;
    public String title;
    public String subtitle;
    public String imagePath;
    public String thumbnail;
    public boolean pro;

    public BannerBean(int index, int level, String title, String subtitle,  String imagePath, String thumbnail, boolean pro) {
        this.index = index;
        this.level = level;
        this.title = title;
        this.subtitle = subtitle;
        this.imagePath = imagePath;
        // An empty thumbnail falls back to imagePath; a null thumbnail throws NullPointerException
        // here.
        this.thumbnail = thumbnail.length() == 0 ? imagePath : thumbnail;
        this.pro = pro;
    }
}
