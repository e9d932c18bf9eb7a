/*
 * Describes one blur thumbnail by type code, index and name, and derives its asset path and two
 * checks from them.
 */
package model;

import app.util6.ShaderDownloader;

import com.welnolix.perfectme.data.ProManager;

import effect.BokehTypes;

public class ThumbItem {
    public int index;
    public String name;
    public int type;

    public ThumbItem(int type, int index, String name) {
        this.type = type;
        this.index = index;
        this.name = name;
    }

    public String getThumbPath() {
        // The name is appended after the region-adjusted folder prefix.
        return ShaderDownloader.appendRegionSuffix("blur/thumb/") + name;
    }

    public boolean isBlurType() {
        return type == 22096;
    }

    public boolean canUseThumb() {
        return BokehTypes.isMotionOrRadial(type) && !ProManager.isPro();
    }
}
