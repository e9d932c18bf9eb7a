/*
 * Fixes the asset folder for these items to featured/halloween_featured.
 */
package com.welnolix.perfectme.bean.featured;

public class HalloweenFeaturedItem extends FeaturedItem{
    @Override
    protected String getRootDirName() {
        return "featured/halloween_featured";
    }
}
