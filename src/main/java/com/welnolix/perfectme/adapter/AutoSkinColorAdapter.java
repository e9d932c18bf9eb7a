/*
 * Shows skin-colour presets and tracks one selected colour by its colour string. Matches use
 * ColorUtils.isSameColor, and a separate hasSelection flag decides whether the frame is drawn at
 * all. selectColor refreshes the rows of the previous and new colour with a -1 payload and reports
 * each new match through onColorSelected. A tap reports the row's colour parsed to an int through
 * onColorPicked. The -1 payload is not handled specially, so those rows get a full bind.
 */
package com.welnolix.perfectme.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.device2.TabUnlocks;

import com.welnolix.perfectme.bean.autoskin.AutoSkinColorBean;
import com.welnolix.perfectme.databinding.ItemAutoSkinColorBinding;
import com.welnolix.perfectme.editplate.adapter.MarginHolder;
import com.welnolix.perfectme.util.ColorUtils;
import app.util7.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.weltetec.moledetect.R;

import java.util.ArrayList;
import java.util.List;

public class AutoSkinColorAdapter extends RecyclerView.Adapter<AutoSkinColorAdapter.ItemHolder> {

    public Context context;
    /**
     * setColors copies the entries into this final list, so later changes to the caller's list do
     * not reach the adapter.
     */
    public final List<AutoSkinColorBean> colors = new ArrayList<>();
    private OnSkinColorListener listener;
    /**
     * When false, no frame is drawn even if a row's colour equals selectedColor.
     */
    private boolean hasSelection = false;
    private String selectedColor;

    static {
        RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(10.0F)));
    }

    public AutoSkinColorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return colors == null ? 0 : colors.size();
    }

    public void setListener(OnSkinColorListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        ItemHolder itemHolder = new ItemHolder(view);
        return itemHolder;
    }

    public void setColors(List<AutoSkinColorBean> colors) {
        this.colors.clear();
        if (colors != null) {
            this.colors.addAll(colors);
        }
        notifyDataSetChanged();
    }

    /**
     * Every row matching the new colour is refreshed and reported. A row matching both the old and
     * the new colour takes only the first branch, so reselecting the current colour refreshes it
     * without calling onColorSelected.
     */
    public void selectColor(String color) {
        String preColor = this.selectedColor;
        this.selectedColor = color;
        hasSelection = true;
        for (int i = 0; i < colors.size(); i++) {
            AutoSkinColorBean colorBean = colors.get(i);
            if (ColorUtils.isSameColor(colorBean.color, preColor)) {
                notifyItemChanged(i, -1);
            } else if (ColorUtils.isSameColor(colorBean.color, color)) {
                notifyItemChanged(i, -1);
                if (listener != null) {
                    listener.onColorSelected(i);
                }
            }
        }
    }

    /**
     * Keeps selectedColor and only hides its frame. The next selectColor call still refreshes
     * those rows as the previous colour.
     */
    public void clearSelection() {
        hasSelection = false;
        for (int i = 0; i < colors.size(); i++) {
            AutoSkinColorBean colorBean = colors.get(i);
            if (ColorUtils.isSameColor(colorBean.color, selectedColor)) {
                notifyItemChanged(i, -1);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_auto_skin_color;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.bind(colors.get(position));
        holder.applyMargins(position, colors.size() - 1);
    }

    public interface OnSkinColorListener {
        void onColorPicked(int color);

        void onColorSelected(int position);
    }

    public class ItemHolder extends MarginHolder {
        ItemAutoSkinColorBinding binding;
        AutoSkinColorBean bean;

        public ItemHolder(View itemView) {
            super(itemView);
            binding = ItemAutoSkinColorBinding.bind(itemView);
            binding.getRoot().setOnClickListener(v -> {
                if (listener != null && bean != null) {
                    // Color.parseColor throws IllegalArgumentException if the bean's colour string
                    // cannot be parsed.
                    listener.onColorPicked(Color.parseColor(bean.color));
                }
            });
            setMargins(12, 4, 0, 10);
        }

        public void bind(AutoSkinColorBean bean) {
            this.bean = bean;
            // The VIP icon is shown on every row until all tabs are unlocked.
            if (!TabUnlocks.isAllUnlocked()) {
                binding.vipIcon.setVisibility(View.VISIBLE);
            } else {
                binding.vipIcon.setVisibility(View.INVISIBLE);
            }

            // Thumbnails are read from the auto_skin/thumbnail asset folder, with a loading
            // placeholder shown until each one arrives.
            Glide.with(context).load("file:///android_asset/auto_skin/thumbnail/" + bean.tb).placeholder(R.drawable.auto_reshape_placeholder_loading).into(binding.imageView);
            binding.selectFrame.setVisibility(ColorUtils.isSameColor(bean.color, selectedColor) && hasSelection ? View.VISIBLE : View.INVISIBLE);
            binding.nameText.setText(bean.name);
        }
    }
}
