/*
 * Drives a strip of category names in which row 0 is a blank entry acting as a clear button,
 * optionally followed by the "sticker_icon_history" entry at row 1. selectedIndex marks the
 * checked row. It starts at the first group after those special rows, and it shifts by one when
 * the history entry appears or disappears, so it keeps pointing at the same group. Taps go to
 * MenuCallback as cancel, history or group events, and display names come from an optional map of
 * Localizable values.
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

import com.welnolix.perfectme.bean.Localizable;
import com.welnolix.perfectme.editplate.adapter.MarginHolder;
import com.weltetec.moledetect.R;

import java.util.List;
import java.util.Map;

public class PosterMenuAdapter extends RecyclerView.Adapter<PosterMenuAdapter.Holder> {

    private Context context;
    private List<String> items;
    public int selectedIndex;
    private MenuCallback listener;
    private Map<String, Localizable> localizedNames;

    public PosterMenuAdapter(Context context, List<String> items, MenuCallback listener) {
        // The blank entry is inserted into the caller's own list, which the adapter then keeps.
        // For ["sticker_icon_history", "a"] the list becomes ["", "sticker_icon_history", "a"] and
        // selectedIndex starts at 2; without history it starts at 1.
        items.add(0, "");
        this.context = context;
        this.items = items;
        this.listener = listener;
        updateHistoryFlag();
        selectedIndex = hasHistory() ? 2 : 1;

    }

    private String localize(String item) {
        // Falls back to the raw key when there is no map, no entry or a null entry.
        if (localizedNames != null && localizedNames.containsKey(item)) {
            Localizable localizable = localizedNames.get(item);
            if (localizable != null) {
                item = localizable.localize();
            }
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are never reused across positions.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectedIndex(int selectedIndex) {
        // Row 0 is the clear entry and cannot be selected through this method. Only the old and
        // new rows are rebound, and no callback fires.
        if (selectedIndex == 0) {
            return;
        }
        int last = this.selectedIndex;
        this.selectedIndex = selectedIndex;
        notifyItemChanged(last);
        notifyItemChanged(selectedIndex);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_poster_menu, viewGroup, false);
        return new Holder(view);
    }

    public void setGroupNameMap(Map<String, Localizable> items) {
        this.localizedNames = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(position);
    }


    private boolean hasHistory;

    private void updateHistoryFlag() {
        // Searches the whole list, while the click handling treats position 1 as the history row.
        hasHistory = items.contains("sticker_icon_history");
    }

    private boolean hasHistory() {
        return hasHistory;
    }

    public void setGroupIds(List<String> mItems) {
        // The constructor always inserts the blank entry, but here it is added only when none is
        // present.
        if (!mItems.contains("")) {
            mItems.add(0, "");
        }
        boolean lastHasHistory = hasHistory();
        items = mItems;
        updateHistoryFlag();
        boolean newHasHistory = hasHistory();
        // For example, with ["", "a", "b"] and "b" selected at 2, the new list ["",
        // "sticker_icon_history", "a", "b"] moves the selection to 3.
        if (lastHasHistory && !newHasHistory) {
            selectedIndex--;
        } else if (!lastHasHistory && newHasHistory) {
            selectedIndex++;
        }
        notifyDataSetChanged();
    }

    public class Holder extends MarginHolder {

        private int position;
        private TextView titleView;
        private ImageView checkIcon;
        private ImageView clearIcon;

        public Holder(View itemView) {
            super(itemView);
            checkIcon = itemView.findViewById(R.id.check_btn);
            titleView = itemView.findViewById(R.id.category_name);
            clearIcon = itemView.findViewById(R.id.clear_btn);
            setMargins(20, 10, 10, 20);
            itemView.setOnClickListener(v -> {
                // The "none" entry fires onCancel and leaves selectedIndex unchanged.
                if (position == 0) {
                    listener.onCancel();
                    return;
                }
                // Moving away from the history entry reports onHistorySelected(false, ...).
                // Moving onto it reports onHistorySelected(true, ...). Tapping history while it
                // is already selected calls no callback but still updates the selection.
                if (selectedIndex == 1 && hasHistory() && position != 1) {
                    listener.onHistorySelected(false, position);
                } else if (selectedIndex != 1 && hasHistory() && position == 1) {
                    listener.onHistorySelected(true, position);
                } else if (!(position == 1 && PosterMenuAdapter.this.hasHistory())) {
                    listener.onGroupClick(position);
                }
                // Any tap on a non-zero row selects it, whichever callback fired, and every row is
                // rebound.
                PosterMenuAdapter.this.selectedIndex = position;
                PosterMenuAdapter.this.notifyDataSetChanged();
            });
        }

        public void bind(int position) {
            applyMargins(position, PosterMenuAdapter.this.items.size() - 1);
            this.position = position;
            // Row 0 shows only the clear icon. Its title is INVISIBLE rather than GONE, so the row
            // keeps its text space, and a hidden check icon also keeps its place in the layout.
            clearIcon.setVisibility(this.position == 0 ? View.VISIBLE : View.GONE);
            clearIcon.setImageResource(this.position == 0 ? R.drawable.poster_delete_btn : R.drawable.poster_confirm_btn);
            checkIcon.setVisibility(this.position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
            // The history key shows the poster_history string instead of a localized name.
            titleView.setText(!TextUtils.isEmpty(PosterMenuAdapter.this.items.get(this.position)) && PosterMenuAdapter.this.items.get(this.position).equals("sticker_icon_history") ? PosterMenuAdapter.this.context.getString(R.string.poster_history) : PosterMenuAdapter.this.localize(PosterMenuAdapter.this.items.get(this.position)));
            itemView.setSelected(this.position == selectedIndex);
            titleView.setVisibility(this.position == 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public interface MenuCallback {
        void onHistorySelected(boolean clear, int pos);

        void onGroupClick(int position);

        void onCancel();
    }

}
