/*
 * Drives a row of eye-colour swatches: the constructor builds a fixed list of a NONE entry, a
 * PALETTE entry and thirteen preset APP colours, and the holder binds them into item_eye_color
 * views. The selected position lives in SelectPosAdapter and is set from outside, for example
 * through selectByColor. The holder only reports clicks and never changes the selection itself.
 * Each click is routed by item type to one of the three ColorSelectListener callbacks, and
 * getSelectedItem maps the current selection back to its ColorItem.
 */
package com.welnolix.perfectme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.MenuBean;
import com.welnolix.perfectme.databinding.ItemEyeColorBinding;
import com.welnolix.perfectme.editplate.adapter.MarginHolder;

import java.util.ArrayList;
import java.util.List;

public class GlEyeColorsAdapter extends SelectPosAdapter<GlEyeColorsAdapter.ItemHolder> {
    private final Context context;
    private List<ColorItem> colorItems;

    public GlEyeColorsAdapter(Context context) {
        this.context = context;
        initColors();
    }

    /**
     * Positions follow this order: NONE is 0, PALETTE is 1 and the preset colours fill 2 to 14.
     * selectByColor and the holder's binding rely on these positions.
     */
    private void initColors() {
        colorItems = new ArrayList<>();
        colorItems.add(new ColorItem("NONE"));
        colorItems.add(new ColorItem("PALETTE"));
        colorItems.add(new ColorItem("APP", 0xFF79D7F1));
        colorItems.add(new ColorItem("APP", 0xFFB3CCDE));
        colorItems.add(new ColorItem("APP", 0xFFC2EAB5));
        colorItems.add(new ColorItem("APP", 0xFF8EC6A1));
        colorItems.add(new ColorItem("APP", 0xFFCAAD95));
        colorItems.add(new ColorItem("APP", 0xFFF6F1A0));
        colorItems.add(new ColorItem("APP", 0xFFE8A9EF));
        colorItems.add(new ColorItem("APP", 0xFFB77EC2));
        colorItems.add(new ColorItem("APP", 0xFFDD5F60));
        colorItems.add(new ColorItem("APP", 0xFFF7BE93));
        colorItems.add(new ColorItem("APP", 0xFFFFFFFF));
        colorItems.add(new ColorItem("APP", 0xFFB1B1B1));
        colorItems.add(new ColorItem("APP", 0xFF000000));
    }

    /**
     * Maps a colour value back to a position. A value of 0 selects NONE, any other value selects
     * the first APP or CUSTOM entry with an identical ARGB value, and no match sets the selection
     * to -1. For example 0xFF000000 is not 0, so it selects the black entry at 14 rather than
     * NONE; the PALETTE entry is never matched.
     */
    public void selectByColor(int color) {
        for (int i = 0; i < colorItems.size(); i++) {
            ColorItem item = colorItems.get(i);
            if (item.isNone()) {
                if (color == 0) {
                    setSelectedPosition(0);
                    return;
                }
                // NONE only matches colour 0, so for any other colour the scan moves on to the
                // next entry.
                continue;
            }
            if (item.isCustom() || item.isApp()) {
                if (item.color == color) {
                    setSelectedPosition(i);
                    return;
                }
            }
        }
        setSelectedPosition(-1);
    }

    @Override
    protected boolean areItemsEqual(Object oldItem, Object newItem) {
        if (oldItem == newItem) return true;
        return ((MenuBean) oldItem).id == ((MenuBean) newItem).id;
    }

    @Override
    public int getItemCount() {
        return colorItems != null ? colorItems.size() : 0;
    }

    private ColorSelectListener listener;

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    public interface ColorSelectListener {
        void onPaletteClick();

        void onNoneClick(int pos);

        void onColorSelected(int pos, int color);
    }

    /**
     * Returns null when nothing is selected (-1) or the stored position is out of range, so
     * callers must check for null.
     */
    public ColorItem getSelectedItem() {
        int selectedPosition = getSelectedPosition();
        if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
            return getItem(getSelectedPosition());
        }
        return null;
    }

    @Override
    public ColorItem getItem(int position) {
        return colorItems.get(position);
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_eye_color, parent, false);
        ItemHolder holder = new ItemHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.bind(position, getItem(position));
    }

    protected class ItemHolder extends MarginHolder {
        ItemEyeColorBinding binding;

        public ItemHolder(View itemView) {
            super(itemView);
            binding = ItemEyeColorBinding.bind(itemView);
        }

        /**
         * Each item type shows exactly one of the three images: NONE the border, PALETTE the check
         * image, and preset colours the colour image tinted with the item's value.
         */
        public void bind(int position, ColorItem colorItem) {
            if (colorItem.isNone()) {
                binding.borderImage.setVisibility(View.VISIBLE);
                binding.colorImage.setVisibility(View.GONE);
                binding.checkImage.setVisibility(View.GONE);
            } else if (colorItem.isPalette()) {
                binding.borderImage.setVisibility(View.GONE);
                binding.colorImage.setVisibility(View.GONE);
                binding.checkImage.setVisibility(View.VISIBLE);
            } else {
                binding.borderImage.setVisibility(View.GONE);
                binding.colorImage.setVisibility(View.VISIBLE);
                binding.checkImage.setVisibility(View.GONE);
                binding.colorImage.setColor(colorItem.color);
            }
            // The selection marker is drawn over every type, NONE and PALETTE included.
            binding.selectedImage.setVisibility(position == getSelectedPosition() ? View.VISIBLE : View.GONE);
            // The click listener is replaced on every bind, so the lambda captures this bind's
            // position and item. The adapter's listener field is read at click time, so a listener
            // set after binding still receives clicks.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    if (colorItem.isNone()) {
                        listener.onNoneClick(position);
                    } else if (colorItem.isPalette()) {
                        listener.onPaletteClick();
                    } else {
                        listener.onColorSelected(position, colorItem.color);
                    }
                }
            });
        }
    }

    /**
     * type is one of the four strings compared below; an item built with only a type keeps color
     * 0.
     */
    public static class ColorItem {
        public String type;

        public int color;

        public ColorItem(String type) {
            this.type = type;
        }

        public ColorItem(String type, int color) {
            this.type = type;
            this.color = color;
        }

        public boolean isApp() {
            return "APP".equals(type);
        }

        public boolean isCustom() {
            return "CUSTOM".equals(type);
        }

        public boolean isNone() {
            return "NONE".equals(type);
        }

        public boolean isPalette() {
            return "PALETTE".equals(type);
        }

    }

}
