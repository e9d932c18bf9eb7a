/*
 * Shows a row of shape icons in a RecyclerView; each item is an IntPair whose first value is an id
 * and whose second is a drawable resource. ItemHolder binds the drawable and marks the row
 * selected when its position equals selectedIndex. A click sends the id to
 * ShapeModeListener.onItemClick. selectById or selectPosition moves the selection, notifies the
 * listener and rebinds the old and new rows.
 */
package com.welnolix.perfectme.blur.adapter;

import model.IntPair;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;

import java.util.ArrayList;
import java.util.List;

import app.util7.DensityUtil;

public class ShapeModeAdapter extends RecyclerView.Adapter<ShapeModeAdapter.ItemHolder> {

    /**
     * Protected so subclasses such as BokehModeAdapter can create their own views.
     */
    protected Context context;
    private List items = new ArrayList<>();
    /**
     * Defaults to 0, so the first entry shows as selected until another one is chosen.
     */
    private int selectedIndex;
    private ShapeModeListener listener;

    public ShapeModeAdapter(Context context) {
        this.context = context;
        // Ids 1 to 8 are what selectById matches against and what clicks report.
        items.add(new IntPair(1, R.drawable.ic_blur_mode_circle));
        items.add(new IntPair(2, R.drawable.ic_blur_mode_two_circle));
        items.add(new IntPair(3, R.drawable.ic_blur_mode_ellipse));
        items.add(new IntPair(4, R.drawable.ic_blur_mode_two_ellipse));
        items.add(new IntPair(5, R.drawable.ic_blur_mode_rectangle));
        items.add(new IntPair(6, R.drawable.ic_blur_mode_two_rectangle));
        items.add(new IntPair(7, R.drawable.ic_blur_mode_whole_circle));
        items.add(new IntPair(8, R.drawable.ic_blur_mode_reverse_whole_circle));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(itemSizePx, itemSizePx));
        return new ItemHolder(imageView);
    }

    public void setListener(ShapeModeListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * With no match, position stays -1: selectedIndex becomes -1, the listener receives -1, and no
     * row binds as selected.
     */
    public void selectById(int id, boolean fromUser) {
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            if (((IntPair) items.get(i)).first == id) {
                position = i;
                break;
            }
        }
        selectPosition(position, fromUser);
    }

    /**
     * Unlike in BlurModeAdapter, the listener runs before the rows are rebound. It already sees
     * the new value through getSelectedIndex while the views still show the old one.
     */
    public void selectPosition(int position, boolean fromUser) {
        int preIndex = selectedIndex;
        selectedIndex = position;
        if (listener != null) {
            listener.onItemSelected(position, fromUser);
        }
        notifyItemChanged(preIndex);
        notifyItemChanged(position);
    }


    /**
     * selectedIndex is not reset, so it keeps pointing at the same position in the new list.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    private static final int itemSizePx = DensityUtil.dpToPx(20);

    public interface ShapeModeListener {
        void onItemClick(int type);

        void onItemSelected(int position, boolean fromUser);
    }

    /**
     * Inner class so it can read the adapter's items, listener and selectedIndex.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        /**
         * Set on every bind. The click listener, attached once in the constructor, uses it to look
         * up the id of the item currently bound.
         */
        int position;

        public ItemHolder(ImageView itemView) {
            super(itemView);
            imageView = itemView;
            imageView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(((IntPair) items.get(position)).first);
                }
            });
        }

        /**
         * Selected state follows selectedIndex: with selectedIndex 2, only the holder bound at
         * index 2 calls setSelected(true).
         */
        private void bind(int index) {
            position = index;
            imageView.setImageResource(((IntPair) items.get(index)).second);
            imageView.setSelected(index == selectedIndex);
        }
    }

}
