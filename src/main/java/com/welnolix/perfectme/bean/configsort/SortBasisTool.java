/*
 * Base hooks for ConfigSortHelper: override providerBasis to give each item's sort key and
 * providerChild to give its nested list, and link the next level's tool through childTool.
 */
package com.welnolix.perfectme.bean.configsort;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * 排序时提供每个item的基础值及子列表
 * 若无子列表，不必设置childTool
 */
public class SortBasisTool {

    public SortBasisTool childTool;

    public SortBasisTool(SortBasisTool childTool) {
        this.childTool = childTool;
    }

    public SortBasisTool() {
    }

    /**
     * 提供item中的子列表
     */
    @Nullable
    public List<?> providerChild(Object obj) {
        // The default null means no children, so sorting and generation stop at this level.
        return null;
    }

    /**
     * 提供基础值
     */
    @Nullable
    public String providerBasis(Object obj) {
        // With this default every basis is null, so each sort entry whose basis is null matches
        // the first remaining item.
        return null;
    }
}
