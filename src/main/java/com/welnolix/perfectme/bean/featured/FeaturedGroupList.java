package com.welnolix.perfectme.bean.featured;

import java.util.List;

/**
 * Root of a featured config file: its groups in display order.
 */
public class FeaturedGroupList<T extends FeaturedItem> {
    /**
     * Null until set. T lets each featured config share this one root shape.
     */
    public List<FeaturedGroup<T>> lists;
}
