package com.welnolix.perfectme.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.norrimex.RegionItem;

import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.view.MenuView;

import java.util.List;

/**
 * Region list of the face plump tool (photo screen and video plate). The auto item (region type
 * -1) is lit while auto is on; every other item while it is the selected one. A dot marks the
 * regions the callback reports as used.
 */
public class PlumpAdapter extends SelectPosAdapter<PlumpAdapter.ItemHolder> {
    private final Context context;
    /**
     * Null until setData is called; getItemCount reports 0 until then.
     */
    private List<RegionItem> items;
    private boolean useAuto;
    private Callback callback;

    public PlumpAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<RegionItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setUseAuto(boolean useAuto) {
        // Does not notify; the caller must refresh the list for the auto item to redraw.
        this.useAuto = useAuto;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    protected Object getItem(int position) {
        return items.get(position);
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(new MenuView(parent.getContext(), true));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.bind(position);
    }

    protected class ItemHolder extends RecyclerView.ViewHolder {
        private final MenuView menuView;
        private RegionItem item;

        public ItemHolder(@NonNull MenuView menuView) {
            super(menuView);
            this.menuView = menuView;
            // The position is read at tap time; getAdapterPosition is -1 while the item is being
            // removed or laid out anew.
            menuView.setOnClickListener(v -> {
                if (callback != null && item != null) {
                    callback.onSelect(getAdapterPosition(), item, true);
                }
            });
        }

        void bind(int position) {
            item = items.get(position);
            menuView.setText(context.getString(item.labelRes));
            menuView.setDrawable(item.iconRes);
            // The auto item follows only useAuto, and the other items follow only the selected
            // position.
            menuView.setSelected(item.regionType == -1 ? useAuto : position == getSelectedPosition());
            // The callback is asked by region type, not by list position.
            menuView.setDotVisible(callback != null && callback.isUsed(item.regionType));
            // The whole tool is pro, so every item carries the badge until a plan is owned.
            menuView.setProVisible(!ProPriceManager.hasAnyPaidPlan());
        }
    }

    public interface Callback {
        void onSelect(int position, RegionItem item, boolean clicked);

        /** index is the item's region type (-1 for auto). */
        boolean isUsed(int index);
    }
}
