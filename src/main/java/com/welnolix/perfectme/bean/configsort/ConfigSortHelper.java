/*
 * Records a nested ordering of configuration lists and reapplies it later. generateRootSortConfig
 * walks a list with a SortBasisTool and stores each item's basis string, plus its children's bases
 * through the tool's childTool, as a SortBasisBean tree under an empty root. sortList takes such a
 * tree and moves the matching items of a live list to its front in the recorded order, recursing
 * into child lists with the child tool. Each nesting level needs its own tool, linked through
 * childTool.
 */
package com.welnolix.perfectme.bean.configsort;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConfigSortHelper {

    private static final boolean SKIP_SORT = false;

    /**
     * 递归生成排序配置
     *
     * @param tool 排序相关工具
     */
    public static SortBasisBean generateRootSortConfig(List<?> configList, @NonNull SortBasisTool tool) {
        SortBasisBean rootBean = new SortBasisBean();
        rootBean.items = generateSortConfig(configList, tool);
        return rootBean;
    }

    @Nullable
    private static List<SortBasisBean> generateSortConfig(List<?> configList, @NonNull SortBasisTool tool) {
        // Each config item yields exactly one bean, in input order; configList must not be null.
        List<SortBasisBean> sortList = new ArrayList<>(configList.size());
        for (Object child : configList) {
            SortBasisBean bean = new SortBasisBean();
            bean.basis = tool.providerBasis(child);

            sortList.add(bean);
            bean.items = checkGenerateChildList(child, tool);
        }
        return sortList;
    }

    @Nullable
    private static List<SortBasisBean> checkGenerateChildList(Object data, @NonNull SortBasisTool tool) {
        List<?> itemList = tool.providerChild(data);
        // Recursion stops when the item has no child list or this level has no childTool, which
        // leaves the bean's items null.
        if (itemList == null) {
            return null;
        }
        if (tool.childTool == null) {
            return null;
        }
        return generateSortConfig(itemList, tool.childTool);
    }

    /**
     * 递归排序，排序后添加到头部位置
     *
     * @param sourceList           源数据
     * @param sortList             排序数据
     * @param itemSortBasisProvide 排序相关工具
     */
    public static <T> void sortList(List<T> sourceList, List<SortBasisBean> sortList,
                                    @NonNull SortBasisTool itemSortBasisProvide) {
        // Null source or sort data leaves the list untouched.
        if (!SKIP_SORT && sourceList != null && sortList != null) {
            List<T> tempList = new ArrayList<>(sourceList.size());
            for (SortBasisBean sortBean : sortList) {
                // Matched items are removed from sourceList and collected in sort order, while
                // unmatched ones stay in their original order. For example, source [A, B, C] with
                // sort [C, A deprecated] moves C into tempList and drops A, giving [C, B].
                for (Iterator<T> iterator = sourceList.iterator(); iterator.hasNext(); ) {
                    T origin = iterator.next();
                    String obBasic = itemSortBasisProvide.providerBasis(origin);
                    // TextUtils.equals treats two nulls as equal, so a sort entry with a null
                    // basis matches the first item whose basis is null.
                    if (TextUtils.equals(obBasic, sortBean.basis)) {
                        iterator.remove();
                        if (!sortBean.deprecated) {
                            tempList.add(origin);
                            checkSortChildList(origin, sortBean, itemSortBasisProvide);
                        }
                        // Only the first matching item is taken for each entry; later items with
                        // the same basis stay unmatched.
                        break;
                    }
                }
            }
            // The list must be mutable, because items are removed and then reinserted in place.
            sourceList.addAll(0, tempList);
        }
    }

    /**
     * Sorts the item's child list in place, but only when all three are present: the item's
     * children, a child tool and the child order recorded in the sort entry.
     */
    public static void checkSortChildList(Object data, SortBasisBean bean,
                                          @NonNull SortBasisTool host) {
        List<?> itemList = host.providerChild(data);
        List<SortBasisBean> itemSortList = bean.items;
        if (itemList == null) {
            return;
        }
        if (host.childTool == null) {
            return;
        }
        if (itemSortList == null) {
            return;
        }
        sortList(itemList, itemSortList, host.childTool);
    }
}
