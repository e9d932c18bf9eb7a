/*
 * Featured entry whose resource and thumbnail paths sit under featured/pro_featured.
 */
package com.welnolix.perfectme.bean.featured;

public class ProFeaturedItem extends FeaturedItem {

    @Override
    protected String getRootDirName() {
        return "featured/pro_featured";
    }
}
