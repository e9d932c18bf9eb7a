/*
 * Shows a menu of named entries with one selected row. Position 0 holds a blank entry added by the
 * adapter. When the list contains sticker_icon_history, row 1 is treated as the history row and
 * drawn as an icon. A tap reports either the blank entry, a switch onto or off the history row, or
 * a plain item click, then moves the selection and redraws every row.
 */
package com.welnolix.perfectme.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.Localizable;
import com.welnolix.perfectme.editplate.adapter.MarginHolder;

import java.util.List;
import java.util.Map;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.Holder> {
    private Context context;
    private List<String> items;
    private MenuListener listener;
    public int selectedPosition;

    /**
     * The blank entry is inserted into the caller's own list, so the caller sees it too. The first
     * selection is row 2 when a history entry exists, else row 1.
     */
    public MenuAdapter(Context context, List<String> items, MenuListener listener) {
        items.add(0, "");
        this.context = context;
        this.items = items;
        this.listener = listener;
        updateHistoryFlag();
        selectedPosition = hasHistory() ? 2 : 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private Map<String, Localizable> localizables;

    public void setData(List<String> data) {
        // The blank entry is added only if the list has no blank entry anywhere. selectedPosition
        // is kept from before.
        if (!data.contains("")) {
            data.add(0, "");
        }
        this.items = data;
        updateHistoryFlag();
        notifyDataSetChanged();
    }

    private boolean hasHistory;

    /**
     * A history entry anywhere in items counts, though the click logic always treats row 1 as the
     * history row.
     */
    private void updateHistoryFlag() {
        hasHistory = items.contains("sticker_icon_history");
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(position);
    }

    /**
     * Falls back to the raw name when there is no map, no key, or a null value.
     */
    private String localize(String name) {
        if (localizables != null && localizables.containsKey(name)) {
            Localizable localizable = localizables.get(name);
            if (localizable == null)
                return name;
            return localizable.localize();
        }
        return name;
    }

    private boolean hasHistory() {
        return hasHistory;
    }

    public class Holder extends MarginHolder {

        private ImageView selectedMark;
        private TextView label;

        private ImageView historyIcon;


        public Holder(View itemView) {
            super(itemView);
            selectedMark = itemView.findViewById(R.id.selected_mark);
            label = itemView.findViewById(R.id.tv_name);
            historyIcon = itemView.findViewById(R.id.iv_history);
            setMargins(10, 5, 5, 10);
            // Row 0 reports onNoneClicked and leaves the selection unchanged. With history
            // present, leaving row 1 for another row reports onItemModeChanged(false, position),
            // and entering row 1 from elsewhere reports true. Every other tap reports
            // onItemClicked. For example, with row 1 selected, tapping row 3 reports (false, 3)
            // and not onItemClicked. Tapping row 1 while it is already selected reports nothing.
            itemView.setOnClickListener(v -> {
                if (position == 0) {
                    listener.onNoneClicked();
                    return;
                }
                if (selectedPosition == 1 && hasHistory() && position != 1) {
                    listener.onItemModeChanged(false, position);
                } else if (selectedPosition != 1 && hasHistory() && position == 1) {
                    listener.onItemModeChanged(true, position);
                } else if (position != 1 || !hasHistory()) {
                    listener.onItemClicked(position);
                }
                selectedPosition = position;
                notifyDataSetChanged();
            });
        }

        /**
         * Set by bind and read by the click handler, so a tap refers to the row this holder last
         * bound.
         */
        private int position;

        public void bind(int position) {
            applyMargins(position, getItemCount() - 1);
            this.position = position;
            String name = items.get(this.position);
            // Row 0 and the history row show only an icon, with the none drawable on row 0. Every
            // other row shows only its localized label.
            historyIcon.setVisibility((this.position == 0 || !TextUtils.isEmpty(name) && name.equals("sticker_icon_history")) ? View.VISIBLE : View.GONE);
            historyIcon.setImageResource(this.position == 0 ? R.drawable.function_none_history : R.drawable.function_history);
            selectedMark.setVisibility(this.position == selectedPosition ? View.VISIBLE : View.GONE);
            label.setText(!TextUtils.isEmpty(items.get(this.position)) && items.get(this.position).equals("sticker_icon_history") ? context.getString(R.string.func_history) : localize(items.get(this.position)));
            itemView.setSelected(this.position == selectedPosition);
            label.setVisibility((this.position == 0 || !TextUtils.isEmpty(name) && name.equals("sticker_icon_history")) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only ever reused for the same
        // position.
        return position;
    }

    public interface MenuListener {
        void onNoneClicked();

        void onItemModeChanged(boolean standard, int position);

        void onItemClicked(int position);
    }
}
