/*
 * Groups beauty presets into separate lists for images and for videos.
 */
package com.welnolix.perfectme.bean.beauty;

import java.util.List;

public class BeautyConfig {

    public List<BeautyPreset> image;
    public List<BeautyPreset> video;
}
