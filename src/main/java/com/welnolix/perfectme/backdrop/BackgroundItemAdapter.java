/*
 * Shows the flat list of background resources as selectable tiles, with one special "add" tile
 * mixed in. The owning view supplies the list through setItems and the selected index through
 * setSelectedPosition. Taps and selection changes go back out through ItemListener. Each bound
 * tile gets its label, thumbnail, download state and pro badge from its resource.
 */
package com.welnolix.perfectme.backdrop;

import sticker.StickerResourcePaths;

import app.util2.ConfigHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.StickerViewHolder;
import com.welnolix.perfectme.bean.StickerBean;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

import java.util.List;

import app.util6.ImageRequestBuilder;
import app.util6.WebpNameUtil;

public class BackgroundItemAdapter extends RecyclerView.Adapter<StickerViewHolder> {
    private final Context context;
    /**
     * Raw list of StickerBean.ResourceBean, cast on bind; it stays null until setItems is called,
     * and getItemCount treats that as an empty list.
     */
    private List items;
    /**
     * -1 means nothing is selected, so no tile shows the selection badges.
     */
    private int selectedPosition = -1;
    private ItemListener listener;

    public BackgroundItemAdapter(Context context) {
        this.context = context;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // Both the new and the previous rows are redrawn so the badges move. The listener is told
        // even for -1, so it must handle a cleared selection.
        int oldPosition = this.selectedPosition;
        this.selectedPosition = position;
        notifyItemChanged(position);
        notifyItemChanged(oldPosition);
        if (this.listener != null) {
            this.listener.onSelect(position);
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_sticker, parent, false);
        return new StickerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        StickerBean.ResourceBean resource = (StickerBean.ResourceBean) this.items.get(position);
        boolean isSelected = position == selectedPosition;
        int selectedVisibility = isSelected ? View.VISIBLE : View.INVISIBLE;
        holder.itemView.setSelected(isSelected);

        holder.badgeTop.setVisibility(selectedVisibility);
        holder.badgeMiddle.setVisibility(selectedVisibility);
        holder.badgeBottom.setVisibility(selectedVisibility);
        // The "add" entry uses a fixed icon in icon and is always shown as downloaded and never
        // pro; other entries use image. Each branch sets both views' visibility because holders
        // are reused.
        if (resource.isAdd()) {
            holder.categoryLabel.setText(context.getString(R.string.add_background_add));
            holder.setState(DownloadState2.SUCCESS);
            holder.image.setVisibility(View.INVISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ImageRequestBuilder.ofResource(R.drawable.back_icon_add).loadInto(holder.icon);
            holder.proBadge.setVisibility(View.INVISIBLE);
        } else {
            // Falls back to the category when there is no name; BackgroundView has already
            // rewritten categories into short labels such as "SK01".
            String title = resource.getName() != null ? resource.getName().localize() : resource.getCategory();
            holder.categoryLabel.setText(title);
            holder.icon.setVisibility(View.INVISIBLE);
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.setState(resolveDownloadState(resource));
            // The thumbnail URL is built from a fixed folder prefix plus the resource's thumbnail
            // name, renamed by WebpNameUtil and then resolved through ConfigHelper.
            ImageRequestBuilder.ofUrl(ConfigHelper.resolveText(WebpNameUtil.toWebpName("new_background/" + resource.getThumbnail()))).loadInto(holder.image);
            // The pro badge appears only for pro resources while the backdrop feature cannot be
            // used.
            holder.proBadge.setVisibility(resource.isPro() && !ProManager.canUseFeature("com.welnolix.perfectme.backdrop") ? View.VISIBLE : View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(resource);
            }
        });
    }

    /**
     * A resource that StickerResourcePaths reports as available counts as downloaded without
     * asking the download manager. Otherwise its state is looked up by its encrypted path.
     */
    private DownloadState2 resolveDownloadState(StickerBean.ResourceBean resource) {
        if (StickerResourcePaths.isAvailable(resource)) {
            return DownloadState2.SUCCESS;
        }
        String encryptedPath = StickerResourcePaths.getEncryptedPath(resource);
        return DownloadManager.getInstance().getDownloadState(encryptedPath);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * onSelect reports a selection change so the owner can scroll to it; onItemClick reports a
     * tapped resource, including the add entry.
     */
    public interface ItemListener {
        void onSelect(int position);

        void onItemClick(StickerBean.ResourceBean item);
    }
}
