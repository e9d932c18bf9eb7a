/*
 * A RecyclerView adapter that shows beard stickers from its own list, marks one position as
 * selected and forwards clicks to a BeardListener. The selection changes only through
 * setSelectedPosition; a click only tells the listener, which decides whether to select.
 */
package com.welnolix.perfectme.sticker.view.adapter;

import app.util2.ConfigHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.StickerViewHolder;
import com.welnolix.perfectme.bean.BeardBean;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.video.download.DownloadState2;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class BeardAdapter extends RecyclerView.Adapter<StickerViewHolder> {

    private Context context;
    private BeardListener listener;
    private int selectedPosition;
    private List<BeardBean> beards;

    public BeardAdapter(Context context) {
        this.context = context;
        beards = new ArrayList<>();
        // -1 means nothing is selected, so at first no item shows the selection badges.
        selectedPosition = -1;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StickerViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        BeardBean beard = beards.get(position);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is the one captured when the item was bound; tapping the item that
                // is already selected calls onSelectedClick instead of selecting it again.
                if (position == selectedPosition) {
                    listener.onSelectedClick();
                } else {
                    listener.onBeardSelected(beard, position, true);
                }
            }
        });

        int visibility = selectedPosition == position ? View.VISIBLE : View.INVISIBLE;
        holder.badgeTop.setVisibility(visibility);
        holder.badgeMiddle.setVisibility(visibility);
        holder.badgeBottom.setVisibility(visibility);
        holder.itemView.setSelected(position == selectedPosition);

        // The pro badge appears only for items whose pro is 1 while ProManager reports that the
        // user is not pro.
        holder.proBadge.setVisibility(beard.pro == 1 && !ProManager.isPro() ? View.VISIBLE : View.INVISIBLE);

        // The download state is set only when a listener exists; otherwise setState is not called
        // for this bind.
        if (listener != null) {
            holder.setState(listener.getDownloadState(beard));
        }

        Glide.with(context).load(ConfigHelper.resolveText(BeardBean.getCoverPath(beard))).into(holder.image);

        holder.categoryLabel.setText(beard.displayName);
        holder.updateMargins(getItemCount());
    }

    @Override
    public int getItemCount() {
        return beards.size();
    }

    public void setBeards(List<BeardBean> beards) {
        // The entries are copied into the adapter's own list; null just empties it, and the whole
        // list is then rebound.
        this.beards.clear();
        if (beards != null) {
            this.beards.addAll(beards);
        }
        notifyDataSetChanged();
    }

    public void setListener(BeardListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        int old = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        // Both the old and the new item are rebound so the badges move; old is -1 on the first
        // selection.
        notifyItemChanged(old);
        notifyItemChanged(selectedPosition);
    }

    public interface BeardListener {
        void onBeardSelected(BeardBean beard, int position, boolean scroll);

        DownloadState2 getDownloadState(BeardBean beard);

        void onSelectedClick();
    }

}
