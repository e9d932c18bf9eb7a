/*
 * One node of a saved order tree: an item's basis string, the nodes for its children and a
 * deprecated mark that makes sortList remove the matching item instead of moving it. Null fields
 * are left out of JSON, and keys are written as basis, deprecated, items.
 */
package com.welnolix.perfectme.bean.configsort;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * deprecated is a primitive, so NON_NULL still writes it, even when false.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"basis", "deprecated", "items"})
public class SortBasisBean {

    /**
     * 排序基础值
     */
    @Nullable
    public String basis;

    /**
     * 子列表排序数据
     */
    @Nullable
    public List<SortBasisBean> items;

    /**
     * 是否已弃用
     */
    public boolean deprecated;

    @Override
    public String toString() {
        return "SortBasisBean{" +
                "basis='" + basis + '\'' +
                ", items=" + items +
                ", deprecated=" + deprecated +
                '}';
    }
}
