/*
 * Featured entry whose resource and thumbnail paths sit under featured/save_featured.
 */
package com.welnolix.perfectme.bean.featured;

public class SaveFeaturedItem extends FeaturedItem {
    @Override
    protected String getRootDirName() {
        return "featured/save_featured";
    }
}
