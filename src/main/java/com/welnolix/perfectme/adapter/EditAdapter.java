/*
 * Shows a row of edit tools from CommonBean items, with a badge image from getInt1 and a title
 * from getString1. mode chooses whether AdjustType or TouchUpMask decides, by position, if an
 * item's icon is shown as used. A tap on an item other than the selected one calls the listener
 * and redraws all rows. Only mode 0 moves the selection itself; in other modes it changes only
 * when set from outside.
 */
package com.welnolix.perfectme.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.bean.CommonBean;
import com.welnolix.perfectme.edit.AdjustType;
import com.welnolix.perfectme.edit.TouchUpMask;
import com.welnolix.perfectme.editplate.adapter.MarginHolder;
import com.weltetec.moledetect.R;

import java.util.List;

public class EditAdapter extends RecyclerView.Adapter {

    public int selectedPosition;
    /**
     * Icon view of the selected row. It is set each time that row is bound and is not cleared when
     * other rows bind.
     */
    public ImageView selectedImage;

    private List<CommonBean> items;
    private EditSelectListener listener;

    private Activity activity;

    /**
     * 0 means adjust items, checked against AdjustType; any other value uses TouchUpMask.
     */
    private int mode;

    public EditAdapter(Activity activity, List<CommonBean> items, int mode, EditSelectListener listener) {
        selectedPosition = 0;
        this.activity = activity;
        this.items = items;
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Holder viewHolder = (Holder) holder;
        viewHolder.applyMargins(position, items.size() - 1);

        viewHolder.badgeView.setImageResource(items.get(position).getInt1());
        viewHolder.titleView.setText(items.get(position).getString1());
        viewHolder.itemView.setSelected(selectedPosition == position);

        viewHolder.itemLayout.setOnClickListener(v -> {
            // Taps are ignored when there is no listener or when the tapped item is already
            // selected.
            if (listener != null && selectedPosition != position) {
                // Outside mode 0 the selection stays where it is, although all rows are still
                // rebound.
                if (mode == 0) {
                    selectedPosition = position;
                }
                listener.onItemSelected(position);
                notifyDataSetChanged();
            }
        });

        if (selectedPosition == position) {
            selectedImage = viewHolder.iconView;
        }

        // INVISIBLE rather than GONE keeps the icon's space, so unused items line up with used
        // ones.
        viewHolder.iconView.setVisibility(mode == 0 ? (AdjustType.isUsed(position) ? View.VISIBLE : View.INVISIBLE)
                : (TouchUpMask.isUsed(position) ? View.VISIBLE : View.INVISIBLE));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_adjust, parent, false);
        return new Holder(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so a holder is never reused for a different position.
        return position;
    }

    public interface EditSelectListener {
        void onItemSelected(int position);
    }

    public class Holder extends MarginHolder {
        private final ImageView badgeView;
        private final TextView titleView;
        public final ImageView iconView;
        private final ConstraintLayout itemLayout;

        public Holder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            badgeView = itemView.findViewById(R.id.iv_badge);
            titleView = itemView.findViewById(R.id.tv_title);
            itemLayout = itemView.findViewById(R.id.action_area);
            setMargins(20, 10, 0, 30);
        }
    }
}
