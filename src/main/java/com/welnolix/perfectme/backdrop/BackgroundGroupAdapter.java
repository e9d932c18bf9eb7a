/*
 * Shows a list of StickerBean group titles with one selected row, marked through the row view's
 * selected state. Tapping a row reports its bean through onStickerClick without changing the
 * selection. setSelectedIndex moves the highlight and reports the new index through onSelect.
 */
package com.welnolix.perfectme.backdrop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.StickerBean;

import java.util.List;

public class BackgroundGroupAdapter extends RecyclerView.Adapter<BackgroundGroupAdapter.GroupHolder> {

    private final Context context;
    private List<StickerBean> items;
    private SelectListener selectListener;
    /**
     * Starts at 0, so the first row shows as selected before any call.
     */
    private int selectedIndex;

    public BackgroundGroupAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_background_group, parent, false);
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Only an actual change does anything. Example: going from 2 to 5 rebinds rows 2 and 5 and
     * then reports 5 to the listener.
     */
    public void setSelectedIndex(int index) {
        if (selectedIndex != index) {
            int oldIndex = selectedIndex;
            selectedIndex = index;
            // A payload is passed, but only the two-argument onBindViewHolder is overridden, so
            // the row is fully rebound.
            notifyItemChanged(oldIndex, -1);
            notifyItemChanged(selectedIndex, -1);
            if (selectListener != null) {
                selectListener.onSelect(index);
            }
        }
    }

    /**
     * Replaces the whole list and rebinds every row; null shows no rows.
     */
    public void setItems(List<StickerBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface SelectListener {
        void onSelect(int index);

        void onStickerClick(StickerBean bean);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class GroupHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        /**
         * Set on every bind, so a click reports the bean currently shown in this recycled row.
         */
        private StickerBean bean;

        public GroupHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            itemView.setOnClickListener(v -> {
                if (selectListener != null) {
                    selectListener.onStickerClick(bean);
                }
            });
        }

        private void bind(int position) {
            bean = items.get(position);
            titleView.setText(bean.getTitle());
            itemView.setSelected(selectedIndex == position);
        }
    }
}
