/*
 * Describes a video by name, with a list of VideoFeatureState entries and a ClickParam target.
 */
package com.welnolix.perfectme.bean.theme;

import com.welnolix.perfectme.bean.ClickParam;

import java.util.List;

public class VideoConfig {
    public String videoName;
    public List<VideoFeatureState> config;
    public ClickParam to;
}
