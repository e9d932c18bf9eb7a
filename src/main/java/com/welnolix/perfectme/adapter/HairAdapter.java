/*
 * Lists hair-style choices for an editing screen: a placeholder entry, a none entry and thirty
 * numbered image styles, plus a custom-colour entry that is added at position 2 the first time
 * chooseCustom runs. The adapter keeps its own selected position, which starts at 2. Changes made
 * through select or reselect reach HairSelectListener with isUserClick false, while taps in a
 * holder report with isUserClick true. Each holder binds by the item's kind (placeholder, none
 * icon, remote thumbnail or rounded colour swatch) and shows a pro badge on paid styles until the
 * SKU is unlocked.
 */
package com.welnolix.perfectme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.editplate.adapter.MarginHolder;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.ImageRequest;
import com.welnolix.perfectme.view.drawable.RoundRectFillDrawable;
import com.bumptech.glide.Glide;

import app.device2.EncryptUtil;
import analytics.events.EventLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HairAdapter extends RecyclerView.Adapter<HairAdapter.Holder> {
    /**
     * One drawable with a 10dp corner radius is shared by all holders; its colour is overwritten
     * just before each custom swatch is loaded.
     */
    private RoundRectFillDrawable cornerTransform;
    /**
     * The custom-colour entry once it exists, and null until chooseCustom is first called.
     * getSelectedItem returns this entry, not the item at selectedPos.
     */
    private HairItem selectedItem;
    /**
     * Index into items; 2 is the first image style until a custom entry is inserted there.
     */
    private int selectedPos = 2;
    private final Context context;
    private final List<HairItem> items;
    @NonNull
    private final HairSelectListener listener;

    public HairAdapter(Context context, @NonNull HairSelectListener listener) {
        this.context = context;
        items = createItems();
        this.listener = listener;
        cornerTransform = new RoundRectFillDrawable();
        cornerTransform.setRadius(DensityUtil.dp(10));
    }

    public interface HairSelectListener {
        void onHairSelected(HairItem item, boolean isPro, int pos, boolean isUserClick);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inserts the custom entry at position 2 only on the first call, which shifts every image
     * style down by one. Later calls only update its colour.
     */
    private void ensureCustomItem(int color) {
        if (selectedItem == null) {
            selectedItem = new HairItem();
            selectedItem.setCustomColor(color);
            items.add(2, selectedItem);
            notifyDataSetChanged();
        }
        selectedItem.setCustomColor(color);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.bind(position);
    }

    public HairItem getSelectedItem() {
        return selectedItem;
    }

    public void chooseCustom(int color) {
        ensureCustomItem(color);
        // indexOf finds the custom entry by identity, since HairItem does not override equals, so
        // this selects position 2 once the entry is added.
        setSelectedPosition(items.indexOf(selectedItem));
    }

    //----------------------------------select----------------------------------
    public void setSelectedPosition(int position) {
        // Redraws both the old row and the new row so the border and check move. Unlike select,
        // this never calls the listener.
        int oldPos = selectedPos;
        this.selectedPos = position;
        notifyItemChanged(oldPos);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_adjust_material, parent, false);
        return new Holder(view);
    }

    public class Holder extends MarginHolder {
        private final ImageView thumbView, checkIcon, placeholder;
        private final ImageView selectedBorder;
        private final ImageView proIcon;
        private HairItem item;
        private int position;

        public Holder(View itemView) {
            super(itemView);
            proIcon = itemView.findViewById(R.id.adjust_item_vip);
            thumbView = itemView.findViewById(R.id.adjust_item_img);
            checkIcon = itemView.findViewById(R.id.adjust_item_check);
            selectedBorder = itemView.findViewById(R.id.adjust_item_select_border);
            placeholder = itemView.findViewById(R.id.adjust_item_placeholder);
            // The same fixed margins are set on every holder; bind then calls applyMargins with
            // the position and the last index.
            setMargins(24, 14, 0, 24);

            // Image styles are logged by their path before the listener runs, and every row is
            // redrawn afterwards.
            itemView.setOnClickListener(v -> {
                if (item.isImage()) {
                    EventLogger.logResourceUseNamed("click", "hair", "", item.getImagePath());
                }
                listener.onHairSelected(item, item.isPro(), position, true);
                notifyDataSetChanged();
            });
        }

        private void showPlaceholder() {
            placeholder.setVisibility(View.VISIBLE);
            thumbView.setVisibility(View.INVISIBLE);
        }

        private void showNoneIcon() {
            thumbView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_hair_edit_none));
        }

        public void bind(int position) {
            this.position = position;
            applyMargins(position, items.size() - 1);
            item = items.get(position);
            selectedBorder.setVisibility(position == selectedPos ? View.VISIBLE : View.INVISIBLE);
            // The badge starts visible whenever the SKU is still locked, and the check below hides
            // it for non-pro items, so only pro image styles show it while the SKU is locked.
            proIcon.setVisibility(ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.faceretouch") ? View.INVISIBLE : View.VISIBLE);
            checkIcon.setVisibility(View.INVISIBLE);
            thumbView.setVisibility(View.VISIBLE);
            placeholder.setVisibility(View.INVISIBLE);

            if (!item.isPro()) proIcon.setVisibility(View.INVISIBLE);
            // Kinds are tested in this order; the unset first entry shows only the placeholder and
            // hides the thumbnail.
            if (item.isUnset()) {
                showPlaceholder();
            } else if (item.isNoneType()) {
                showNoneIcon();
            } else if (item.isImage() || item.isCustom()) {
                loadThumbnail();
            }
        }

        private void loadThumbnail() {
            // The check icon can only appear on image and custom entries, because only those kinds
            // reach this method.
            checkIcon.setVisibility(position == selectedPos ? View.VISIBLE : View.INVISIBLE);
            if (item.isImage()) {
                // Only the file name of the image path is used, so index 3 gives
                // hair/thumbnail/3.webp before encryptUrl is applied.
                ImageRequest.fromUrl(EncryptUtil.encryptUrl("hair/thumbnail/" + new File(item.getImagePath()).getName()))
                        .loadInto(thumbView);
            } else if (item.isCustom()) {
                cornerTransform.setColor(item.customColor);
                Glide.with(context).load(cornerTransform).into(thumbView);
            }
        }
    }

    /**
     * Replays the current selection to the listener, again with isUserClick false.
     */
    public void reselect() {
        select(selectedPos);
    }

    /**
     * An out-of-range position still updates selectedPos and triggers a redraw, but the listener
     * is only told about a position that exists.
     */
    public void select(int pos) {
        setSelectedPosition(pos);
        if (pos >= 0 && pos < items.size()) {
            listener.onHairSelected(items.get(pos), items.get(pos).isPro(), pos, false);
        }
    }

    /**
     * Builds 32 entries: the unset placeholder at 0, the none entry at 1, then image indexes 1 to
     * 30 at positions 2 to 31.
     */
    public List<HairItem> createItems() {
        List<HairItem> ret = new ArrayList<>();
        ret.add(new HairItem());
        HairItem noneItem = new HairItem();
        noneItem.setNoneType();
        ret.add(noneItem);
        int maxIndex = 30;
        for (int i = 1; i <= maxIndex; i++) {
            HairItem item = new HairItem();
            item.setIndex(i);
            ret.add(item);
        }
        return ret;
    }

    public static class HairItem {
        private static final int KIND_IMAGE = 1;
        private static final int KIND_NONE = 3;
        private static final int KIND_CUSTOM = 2;
        /**
         * -1 marks the unset placeholder; each setter below both stores its value and switches the
         * kind.
         */
        public int kind = -1;
        public int index;
        public int customColor;

        public HairItem setCustomColor(int color) {
            customColor = color;
            kind = KIND_CUSTOM;
            return this;
        }

        public HairItem setIndex(int index) {
            this.index = index;
            kind = KIND_IMAGE;
            return this;
        }

        public boolean isCustom() {
            return kind == KIND_CUSTOM;
        }

        public boolean isUnset() {
            return kind == -1;
        }

        public boolean isNoneType() {
            return kind == KIND_NONE;
        }

        public boolean isImage() {
            return kind == KIND_IMAGE;
        }

        // image items from index 6 on are paid
        public boolean isPro() {
            return isImage() && index >= 6;
        }

        public HairItem setNoneType() {
            kind = KIND_NONE;
            return this;
        }

        /**
         * Unset entries fall through to the default branch and report none, the same key as the
         * none entry.
         */
        public String getTypeKey() {
            switch (kind) {
                case KIND_IMAGE:
                    return getImagePath();
                case KIND_CUSTOM:
                    return "custom";
                case KIND_NONE:
                default:
                    return "none";
            }
        }

        public String getImagePath() {
            // Returns null for every kind except image; both callers in the adapter check isImage
            // first.
            if (kind != KIND_IMAGE) return null;
            return "hair/image/" + index + ".webp";
        }

    }

}
