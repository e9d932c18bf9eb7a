/*
 * Shows a row of eye-editing menu entries from a MenuBean list supplied through setMenus, each
 * with an icon, a title and a pro badge, and spaces the entries evenly across the screen width.
 * Selection state comes from SelectPosAdapter. A tap forwards the holder's last-bound position and
 * menu to MenuClickListener with isUserClick true and does not change the selection here.
 */
package com.welnolix.perfectme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.MenuBean;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.databinding.ItemEyeMenuBinding;
import com.welnolix.perfectme.editplate.adapter.MarginHolder;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.ScreenUtil;

import java.util.List;

public class GlEyeMenusAdapter extends SelectPosAdapter<GlEyeMenusAdapter.ItemHolder> {
    private final Context context;
    private List<MenuBean> menus;

    public GlEyeMenusAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return menus != null ? menus.size() : 0;
    }

    @Override
    protected Object getItem(int position) {
        return menus.get(position);
    }

    /**
     * Replaces the list reference and redraws every row; a null list gives an empty row because
     * getItemCount checks for null.
     */
    public void setMenus(List<MenuBean> menus) {
        this.menus = menus;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_eye_menu, parent, false);
        ItemHolder holder = new ItemHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    protected boolean areItemsEqual(Object oldItem, Object newItem) {
        if (oldItem == newItem) return true;
        return ((MenuBean) oldItem).id == ((MenuBean) newItem).id;
    }

    private MenuClickListener listener;

    public void setListener(MenuClickListener listener) {
        this.listener = listener;
    }

    public interface MenuClickListener {
        void onMenuClick(int menuPos, MenuBean menu, boolean isUserClick);
    }

    protected class ItemHolder extends MarginHolder {
        ItemEyeMenuBinding binding;
        MenuBean menu;
        int position;

        public ItemHolder(View itemView) {
            super(itemView);
            binding = ItemEyeMenuBinding.bind(itemView);
            // Set once per holder. The click reads the position and menu fields, which bind
            // refreshes each time the holder is reused, so a click reports the most recent
            // binding.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onMenuClick(position, menu, true);
                }
            });
        }

        public void bind(int position) {
            menu = menus.get(position);
            this.position = position;
            binding.iconImage.setImageDrawable(ContextCompat.getDrawable(context, menu.iconId));
            binding.titleText.setText(menu.name);
            // The badge appears only for pro menus while no paid plan is held; INVISIBLE keeps its
            // space so the entries stay aligned.
            binding.badgeImage.setVisibility(!ProPriceManager.hasAnyPaidPlan() && menu.pro ? View.VISIBLE : View.INVISIBLE);
            itemView.setSelected(position == getSelectedPosition());

            //margin
            int margin = (DensityUtil.usableWidth(ScreenUtil.getScreenWidth()) - menus.size() * 50) / (menus.size() + 1);
            // The gap is the width left after n entries of 50 units each, split into n + 1 equal
            // parts. With a usable width of 360 and 5 menus, (360 - 250) / 6 = 18, so the full gap
            // is 18 and the half gap is 9. Both are passed to setMargins, and applyMargins is
            // given this position and the last index.
            setMargins(margin, margin / 2, margin / 2, margin);
            applyMargins(position, menus.size() - 1);
        }
    }
}
