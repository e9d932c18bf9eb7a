/*
 * Describes one beauty preset: per-key intensities, a localized name, a thumbnail, a display
 * condition and a flag bit set.
 */
package com.welnolix.perfectme.bean.beauty;

import com.welnolix.perfectme.bean.Localizable;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

public class BeautyPreset {

    public static final int PRO_FLAG = 1; //1
    public static final int FOR_IMAGE_FLAG = 1 << 1; //2
    public static final int FOR_VIDEO_FLAG = 1 << 2; //4


    public String id; //资源id
    public Localizable name; //资源名称
    public Map<String, Float> intensities; //美型参数

    public String img; //显示缩略图
    public String condition; //显示条件
    // 按位组合 PRO_FLAG / FOR_IMAGE_FLAG / FOR_VIDEO_FLAG
    public int flag;

    @JsonIgnore
    public boolean isPro() {
        // Tests only bit 1, so flag 5 (pro plus video) is pro and flag 6 (image plus video) is
        // not.
        return (flag & PRO_FLAG) == PRO_FLAG;
    }
}
