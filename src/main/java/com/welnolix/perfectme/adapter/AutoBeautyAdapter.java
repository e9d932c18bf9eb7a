/*
 * Shows the auto-beauty tool list and tracks which tool is selected. Each CommonBean supplies a
 * title string resource, an icon resource and a pro flag. A click is filtered in order: repeat
 * taps, an open overlay, and a disabled mole item. A click that passes moves selectedIndex (except
 * for row 0) and reports the position to the listener. A partial rebind with payload 1 refreshes
 * only the icon state, so callers can update the selection or mole state without a full rebind.
 */
package com.welnolix.perfectme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.activity.gledit.GLAutoBeautyActivity;
import com.welnolix.perfectme.bean.CommonBean;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.edit.AutoBeautyType;
import com.welnolix.perfectme.editplate.adapter.MarginHolder;
import app.util6.ToastUtil;
import com.weltetec.moledetect.R;

import java.util.List;

/**
 * Auto-beauty tool list. Index 0 is a special item whose selected look comes from
 * activity.autoEnabled, not from selectedIndex.
 */
public class AutoBeautyAdapter extends RecyclerView.Adapter<AutoBeautyAdapter.Holder> {
    private final GLAutoBeautyActivity activity;
    private final OnBeautyItemClickListener listener;
    private List<CommonBean> data;
    /**
     * Row 0 never becomes selectedIndex. Its selected look comes only from activity.autoEnabled.
     */
    public int selectedIndex = 0;

    /**
     * Enables the mole row when true. Changing it does not notify, so callers must request a
     * rebind, for example with payload 1.
     */
    private boolean moleEnabled = true;

    public class Holder extends MarginHolder {
        /**
         * Set by bind and read by the click listener, so a click always acts on the row this
         * holder last showed.
         */
        int position;

        private final TextView titleView;
        private final ImageView iconView;
        private final ImageView lockView;
        private final View dividerView;
        private final ImageView usedView;

        public Holder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text);
            iconView = itemView.findViewById(R.id.icon);
            lockView = itemView.findViewById(R.id.lock);
            dividerView = itemView.findViewById(R.id.item_divider);
            usedView = itemView.findViewById(R.id.used);
            itemView.setOnClickListener(v -> {
                // Repeat taps on the current row are dropped, but row 0 is exempt and reaches the
                // listener on every tap.
                if (selectedIndex == position && position != 0) {
                    return;
                }

                // Taps are ignored while the activity's no-face overlay is open.
                if (activity.getOverlayView().getVisibility() == View.VISIBLE) {
                    return;
                }

                // The mole row is the one whose index equals AutoBeautyType.MOLE's ordinal. While
                // it is disabled, a tap only shows a hint.
                if (position == AutoBeautyType.MOLE.ordinal() && !moleEnabled) {
                    ToastUtil.showResToast(R.string.mole_release_hint);
                    return;
                }

                // Row 0 is reported without moving the selection. Any other row redraws every item
                // so the old highlight clears.
                if (position != 0) {
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
            // Sets this holder's margin values, which applyMargins later applies according to
            // where the row sits in the list.
            setMargins(20, 10, 0, 10);
        }

        public void bind(int position) {
            this.position = position;
            applyMargins(position, data.size() - 1);
        }
    }

    public AutoBeautyAdapter(GLAutoBeautyActivity activity, List<CommonBean> list, OnBeautyItemClickListener listener) {
        this.activity = activity;
        this.data = list;
        this.listener = listener;
    }

    /**
     * Returning the position gives each row its own view type, so a holder is only ever reused for
     * the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_auto_beauty_panel, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CommonBean item = data.get(position);
        int icon = item.getInt2();

        holder.iconView.setImageResource(icon);
        holder.titleView.setText(activity.getString(item.getInt1()));
        holder.titleView.requestLayout();
        // Only the mole row's enabled state follows moleEnabled; the other rows keep whatever the
        // layout sets.
        if (position == AutoBeautyType.MOLE.ordinal()) {
            holder.iconView.setEnabled(moleEnabled);
        }
        holder.iconView.setSelected(position == selectedIndex);
        // A lock shows when the item is flagged pro and the face-retouch key is still locked.
        holder.lockView.setVisibility(item.isB1() && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.faceretouch") ? View.VISIBLE : View.GONE);
        holder.usedView.setVisibility(AutoBeautyType.isUsed(position) ? View.VISIBLE : View.INVISIBLE);
        // Only row 0 shows a divider, which separates it from the individual tools.
        holder.dividerView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.titleView.setSelected(position == selectedIndex);
        // Overrides the selection state just set, so row 0 reflects the activity's auto flag even
        // when selectedIndex is 0.
        if (position == 0) {
            holder.titleView.setSelected(activity.autoEnabled);
            holder.iconView.setSelected(activity.autoEnabled);
        }
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position, @NonNull List payloads) {
        // An empty payload list triggers a full bind. An Integer payload of 1 updates only the
        // icon's selected and mole-enabled state, leaving the title alone. Any other payload does
        // nothing.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object o : payloads) {
                if (o instanceof Integer) {
                    int payload = (Integer) o;
                    if (payload == 1) {
                        holder.iconView.setSelected(position == selectedIndex);
                        if (position == AutoBeautyType.MOLE.ordinal()) {
                            holder.iconView.setEnabled(moleEnabled);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setMoleEnabled(boolean enable){
        moleEnabled = enable;
    }

    public interface OnBeautyItemClickListener {
        void onItemClick(int position);
    }
}
