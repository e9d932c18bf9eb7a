/*
 * Fixes the asset folder for these items to featured/worldcup_featured.
 */
package com.welnolix.perfectme.bean.featured;

public class WorldCupFeaturedItem extends FeaturedItem{
    @Override
    protected String getRootDirName() {
        return "featured/worldcup_featured";
    }
}
