/*
 * Extends a banner entry with a thumbnail URL and a thumbnail key, and passes every other field
 * unchanged to the parent constructor.
 */
package com.welnolix.perfectme.data;

public class ExtendedItem extends BannerBean {
    public String thumbUrl;
    public String thumbKey;

    public ExtendedItem(int type, int pack, String installPath, String subtitle, String title, String subtitle2, String thumbKey, String thumbUrl, boolean isPro) {
        super(type, pack, installPath, subtitle, title, subtitle2, isPro);
        this.thumbUrl = thumbUrl;
        this.thumbKey = thumbKey;
    }
}
