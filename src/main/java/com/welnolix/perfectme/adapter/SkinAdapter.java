/*
 * Displays a grid of colour swatches or glitter thumbnails for the skin, makeup and two glitter
 * tools, and reports taps back to the hosting GLSkinActivity. The activity's tool predicates
 * decide both which repository list is shown (via setCategory) and which slot of the per-tool
 * selection arrays a bind or click uses. A tap records the old and new selection for the current
 * tool, calls the matching SkinSelectListener method, logs a usage event and rebinds the two
 * affected cells. Swatches are painted from parsed colour strings, while glitter thumbnails are
 * decoded from asset bytes and circle-cropped.
 */
package com.welnolix.perfectme.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import analytics.events.EventLogger;

import com.welnolix.perfectme.activity.gledit.GLSkinActivity;
import com.welnolix.perfectme.bean.GlitterBean;
import com.welnolix.perfectme.data.GlitterRepository;
import com.welnolix.perfectme.util.ImageRequest;
import com.welnolix.perfectme.view.CircleView;
import com.bumptech.glide.request.RequestOptions;
import com.weltetec.moledetect.R;
import com.prilaren.utils.EncryptShaderUtil;

import java.util.List;

public class SkinAdapter extends RecyclerView.Adapter {
    public List<GlitterBean> items;
    /**
     * Selected position per tool, indexed 0 skin, 1 makeup, 2 first glitter, 3 second glitter;
     * these defaults are what the check mark shows before any tap.
     */
    public int[] selectedIndexes = new int[]{7, 12, 3, 3};
    /**
     * Position each tool had selected before the latest tap, kept so the old cell can be rebound
     * to hide its check mark.
     */
    public int[] previousIndexes = new int[]{7, 12, 3, 3};
    private SkinSelectListener listener;
    private GLSkinActivity activity;

    public SkinAdapter(GLSkinActivity activity, SkinSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Starts on the skin colour list so the grid has data before setCategory is first called.
        items = GlitterRepository.getInstance().getSkinColors();
    }

    public void setCategory(int category) {
        // Any category that is not skin, first glitter or makeup falls through to the second
        // glitter list; notifyDataSetChanged then rebinds every cell against the new list.
        if (activity.isSkinMode(category)) {
            items = GlitterRepository.getInstance().getSkinColors();
        } else if (activity.isGlitter1Mode(category)) {
            items = GlitterRepository.getInstance().getGlitter1();
        } else if (activity.isMakeupMode(category)) {
            items = GlitterRepository.getInstance().getMakeUpColors();
        } else {
            items = GlitterRepository.getInstance().getGlitter2();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView only reuses a holder for the same
        // position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Holder itemHolder = (Holder) holder;

        // The lambda captures the bound position, so it stays correct only while the list is not
        // reordered without a rebind.
        itemHolder.itemLayout.setOnClickListener(v -> {
            if (listener != null) {
                if (activity.isSkinTool()) {
                    // The old value is saved before overwriting so both the old and new cells can
                    // be refreshed below.
                    previousIndexes[0] = selectedIndexes[0];
                    selectedIndexes[0] = position;
                    listener.onSkinSelected(Color.parseColor(items.get(position).getColor()), position);
                    EventLogger.logResourceUseNamed("click", "skin", "", position + "");
                } else if (activity.isMakeupTool()) {
                    previousIndexes[1] = selectedIndexes[1];
                    selectedIndexes[1] = position;
                    listener.onMakeupSelected(Color.parseColor(items.get(position).getColor()), position);
                    EventLogger.logResourceUseNamed("click", "makeup", "", position + "");
                } else if (activity.isGlitter1Tool()) {
                    previousIndexes[2] = selectedIndexes[2];
                    selectedIndexes[2] = position;
                    // Glitter items pass the raw colour string unparsed, unlike skin and makeup,
                    // which pass a parsed ARGB int.
                    listener.onGlitterSelected(items.get(position).getColor(), position);
                    EventLogger.logResourceUseNamed("click", "glitter1", "", position + "");
                } else {
                    previousIndexes[3] = selectedIndexes[3];
                    selectedIndexes[3] = position;
                    listener.onGlitterSelected(items.get(position).getColor(), position);
                    EventLogger.logResourceUseNamed("click", "glitter2", "", position + "");
                }
            }
            // Rebinding the previous and then the current position moves the check mark; if the
            // listener is null the indexes are unchanged and the same cell is simply redrawn
            // twice.
            notifyItemChanged(activity.isSkinTool() ? previousIndexes[0] : activity.isMakeupTool() ? previousIndexes[1] : activity.isGlitter1Tool() ? previousIndexes[2] : previousIndexes[3]);
            notifyItemChanged(activity.isSkinTool() ? selectedIndexes[0] : activity.isMakeupTool() ? selectedIndexes[1] : activity.isGlitter1Tool() ? selectedIndexes[2] : selectedIndexes[3]);
        });

        // The check mark shows only on the cell whose position equals the stored selection of the
        // active tool, e.g. with skin active and selectedIndexes[0] == 7, only position 7 is
        // marked.
        itemHolder.checkMark.setVisibility(selectedIndexes[activity.isSkinTool() ? 0 : activity.isMakeupTool() ? 1 : activity.isGlitter1Tool() ? 2 : 3] == position ? View.VISIBLE : View.GONE);
        itemHolder.colorCircle.setVisibility(activity.isSkinTool() || activity.isMakeupTool() ? View.VISIBLE : View.GONE);
        itemHolder.thumbnail.setVisibility(activity.isGlitter1Tool() || activity.isGlitter2Tool() ? View.VISIBLE : View.GONE);
        // Skin and makeup items hold a colour string such as "#RRGGBB" for Color.parseColor; every
        // other tool takes the thumbnail branch.
        if (activity.isSkinTool() || activity.isMakeupTool()) {
            itemHolder.colorCircle.setColor(Color.parseColor(items.get(position).getColor()));
        } else {
            // The thumbnail name is resolved to bytes through EncryptShaderUtil, then loaded as a
            // bitmap with a circle crop into the thumbnail view.
            ImageRequest imageRequest = ImageRequest.fromBytes(EncryptShaderUtil.instance.getBinFromAsset(items.get(position).getThumbnail()));
            imageRequest.asBitmap();
            imageRequest.apply(new RequestOptions().circleCrop());
            imageRequest.loadInto(itemHolder.thumbnail);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_skin_glitter, null);
        return new Holder(itemView);
    }

    public class Holder extends RecyclerView.ViewHolder {
        private final CircleView colorCircle;
        private final ImageView checkMark;
        private final RelativeLayout itemLayout;
        private final ImageView thumbnail;
        private final TextView nameText;

        public Holder(@NonNull View itemView) {
            super(itemView);
            colorCircle = itemView.findViewById(R.id.color_circle);
            checkMark = itemView.findViewById(R.id.iv_check);
            itemLayout = itemView.findViewById(R.id.item_layout);
            thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            nameText = itemView.findViewById(R.id.tv_name);
        }
    }

    public interface SkinSelectListener {
        void onSkinSelected(int color, int position);

        void onMakeupSelected(int color, int position);

        void onGlitterSelected(String color, int position);
    }
}
