/*
 * Adds a vip flag and a tag to BannerBean's fields.
 */
package com.welnolix.perfectme.data;

public class ExtendedBannerBean extends BannerBean {
    public boolean vip;
    public String tag;

    /**
     * Note that tag comes before title in this argument order.
     */
    public ExtendedBannerBean(int index, int level, String tag,String title, String subtitle, String imagePath, String thumbnail, boolean vip, boolean pro) {
        super(index, level, title,subtitle, imagePath, thumbnail, pro);
        this.vip = vip;
        this.tag = tag;
    }
}
