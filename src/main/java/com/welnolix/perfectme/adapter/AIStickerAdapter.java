/*
 * Lists AI face stickers after a leading "none" cell, loads each thumbnail from the aiFace folder,
 * and reports taps to an OnStickerClickListener. Position 0 stands for no sticker; position p
 * shows stickers.get(p - 1), so the count is the list size plus one. A tap moves the selection
 * mark and passes the listener the bean, or null for position 0. For a real sticker it also logs a
 * resource event first.
 */
package com.welnolix.perfectme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.AIEditActivity;
import com.welnolix.perfectme.data.AIStickerBean;
import com.welnolix.perfectme.data.StickerBean;
import com.welnolix.perfectme.util.AiFaceNameMapper;
import com.welnolix.perfectme.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AIStickerAdapter extends RecyclerView.Adapter {

    private AIEditActivity activity;
    private List<AIStickerBean> stickers;
    private OnStickerClickListener listener;

    public int selectedPosition = 0;

    public AIStickerAdapter(AIEditActivity activity, OnStickerClickListener listener) {
        this.activity = activity;
        stickers = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list don't
     * show here until this is called again. A null argument makes addAll throw
     * NullPointerException.
     */
    public void setStickers(List<AIStickerBean> stickers) {
        this.stickers.clear();
        this.stickers.addAll(stickers);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_ai_sticker, null);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
        Holder holder = (Holder) holder0;
        holder.selectMark.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
        if (position == 0) {
            holder.icon.setImageResource(R.drawable.no_buffing_default);
        } else {
            StickerBean sticker = stickers.get(position - 1);
            // The stored image name is mapped to a file name by AiFaceNameMapper, and the result
            // is loaded relative to the aiFace folder.
            ImageLoader.load(holder.icon, "aiFace/" + AiFaceNameMapper.getInstance().getFileName(sticker.imageName), activity);
        }
        holder.mainLayout.setOnClickListener(v -> {
            // Taps are ignored while the activity's multiFaceText2 view is visible.
            if (activity.multiFaceText2.getVisibility() == View.VISIBLE) {
                return;
            }
            // The selection changes only when a listener is set; with no listener a tap does
            // nothing.
            if (listener != null) {
                this.selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    if (position == 0) {
                        // Position 0 reports a null bean, meaning no sticker.
                        listener.onStickerSelected(position, null);
                    } else {
                        AIStickerBean sticker = stickers.get(position - 1);
                        // Logs the tap with the sticker's group and image names before the
                        // listener runs.
                        analytics.events.EventLogger.logResourceEvent("click", "ai", sticker.groupName, sticker.imageName);
                        listener.onStickerSelected(position, stickers.get(position - 1));
                    }
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return stickers.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private final ImageView selectMark;
        private LinearLayout mainLayout;

        public Holder(View v) {
            super(v);
            icon = v.findViewById(R.id.iv_icon);
            selectMark = v.findViewById(R.id.iv_select);
            mainLayout = v.findViewById(R.id.ll_main);
        }
    }

    public interface OnStickerClickListener {
        void onStickerSelected(int position, AIStickerBean bean);
    }
}
