/*
 * Describes a pro feature video or image item: a tag, an icon id and a URL. Its banner form adds a
 * function id, title and description resource ids, and a background URL. isVideo treats a URL
 * ending in ".mp4" as a video and anything else, including null or empty, as an image.
 */
package com.welnolix.perfectme.bean;

import android.text.TextUtils;

public class ProVideoBean {
    private int tag;
    private int iconId;
    //视频：.mp4结尾，图片：其他的
    private String url;

    public ProVideoBean(int tag, int iconId, String url) {
        this.tag = tag;
        this.iconId = iconId;
        this.url = url;
    }

    // Banner form: function id, name (tag), title and description strings, thumbnail icon, the
    // text background image and the banner image or video.
    private int id;
    private int title;
    private int desc;
    private String bgUrl;

    public ProVideoBean(int id, int tag, int title, int desc, int iconId, String bgUrl, String url) {
        // Chains to the short constructor, so tag, icon and url are set the same way. Objects
        // built with the short form keep id, title and desc at 0 and bgUrl null.
        this(tag, iconId, url);
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.bgUrl = bgUrl;
    }

    public int getId() {
        return id;
    }

    public int getTitle() {
        return title;
    }

    public int getDesc() {
        return desc;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public int getIconId() {
        return iconId;
    }

    public int getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    //视频：.mp4  图片：其他的
    public boolean isVideo() {
        // The match is case-sensitive, so "a.MP4" counts as an image.
        return !TextUtils.isEmpty(url) && url.endsWith(".mp4");
    }

}
