/*
 * A generic list adapter that keeps one selected item, matched by reference, and hands binding to
 * BaseViewHolder.bindItem. setSelectedItem refreshes only the rows whose marked state changes.
 */
package com.welnolix.perfectme.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {

    protected List<T> items;//数据
    protected ItemChangeListener<T> listener;//监听

    protected T selectedItem;//选中

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<T> holder, int position) {
        holder.bindItem(position, items.get(position));
    }

    /**
     * Compares by reference, not equals, so an equal but distinct object yields -1. A null list or
     * a null item also yields -1.
     */
    protected int indexOfItem(T item) {//获取某个位置
        if (items != null && item != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) == item) {
                    return i;
                }
            }
        }
        return -1;
    }


    public boolean isSelectedItem(T item) {//是否为选中的item
        return selectedItem == item;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Keeps the caller's list object itself and leaves selectedItem untouched; a selection missing
     * from the new list simply finds no row to refresh.
     */
    public void setData(List<T> data) {
        this.items = data;
        notifyDataSetChanged();
    }

    public void setListener(ItemChangeListener<T> listener) {
        this.listener = listener;
    }

    public void setSelectedItem(T item) {//设置选中的item
        int oldIndex = indexOfItem(selectedItem);
        // Picking the already selected item again skips the second refresh. For example, with B
        // selected at 1, choosing D at 3 refreshes rows 1 and 3, while choosing B again refreshes
        // only row 1.
        int newIndex = selectedItem == item ? -1 : indexOfItem(item);
        selectedItem = item;

        if (oldIndex != -1) {
            notifyItemChanged(oldIndex);
        }
        if (newIndex != -1) {
            notifyItemChanged(newIndex);
        }
    }


    public interface ItemChangeListener<T> {
        boolean onItemChanged(int position, T item, boolean selected);
    }
}
