/*
 * A base adapter that keeps track of one selected position. Subclasses supply getItem, and
 * selection changes notify both the old and the new rows so that each can redraw.
 */
package com.welnolix.perfectme.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public abstract class SelectPosAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    /**
     * 当前选中的条目
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    protected boolean areItemsEqual(Object oldItem, Object newItem) {
        return Objects.equals(oldItem, newItem);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Selects the first position whose item is equal to the one given, using areItemsEqual. If
     * nothing matches, it sets NO_POSITION, which clears the selection.
     */
    public void selectItem(Object item) {
        int size = getItemCount();
        for (int i = 0; i < size; i++) {
            if (areItemsEqual(item, getItem(i))) {
                setSelectedPosition(i);
                return;
            }
        }
        setSelectedPosition(RecyclerView.NO_POSITION);
    }

    public void setSelectedPosition(int selectedPosition) {
        int lastSelectedPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        // Both rows are notified, the old one to draw as unselected and the new one to draw as
        // selected.
        notifyItemChanged(lastSelectedPosition);
        notifyItemChanged(selectedPosition);
    }

    protected abstract Object getItem(int position);
}
