/*
 * Holds a filter's position and bean; set copies another instance, duplicating its bean or
 * clearing it when null.
 */
package com.welnolix.perfectme.camera.data;

import com.welnolix.video.bean.FilterBean;

public class FilterInfo {
    public int position;
    public FilterBean filterBean;

    public void set(FilterInfo info) {
        position = info.position;
        if (info.filterBean != null) {
            filterBean = info.filterBean.copy();
        } else {
            filterBean = null;
        }
    }
}
