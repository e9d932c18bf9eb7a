/*
 * Lists collage layout templates as asset thumbnails, marks selectedIndex, and shows a pro badge
 * on locked templates. A tap logs the template, stores its position, redraws every row and
 * notifies OnTemplateSelectListener. showStoryArtDialog logs events and then shows a
 * StoryArtDialog, whose confirm logs download events and calls StoryArtUtil.openStoryArt.
 */
package com.welnolix.perfectme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import analytics.events.EventLogger;

import com.welnolix.perfectme.data.CollageTemplate;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.dialog.StoryArtDialog;
import com.welnolix.perfectme.editplate.adapter.MarginHolder;
import com.welnolix.perfectme.util.StoryArtUtil;
import com.welnolix.perfectme.view.blendimage.BlendImageView;
import com.prilaren.utils.EncryptShaderUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.R;

public class CollageTemplateAdapter extends RecyclerView.Adapter<CollageTemplateAdapter.TemplateHolder> {
    private List<CollageTemplate> templates = new ArrayList<>();
    private Context context;
    /**
     * Public and starts at 0; setTemplates does not reset it.
     */
    public int selectedIndex = 0;
    private OnTemplateSelectListener listener;

    public CollageTemplateAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the given list object itself and redraws every row.
     */
    public void setTemplates(List<CollageTemplate> templates) {
        this.templates = templates;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @NonNull
    @Override
    public TemplateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_collage_template, parent, false);
        if (viewType == templates.size()) {
            view = LayoutInflater.from(context).inflate(2131558667, parent, false);
        }
        return new TemplateHolder(view);
    }

    public void setCallback(OnTemplateSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(TemplateHolder holder, int position) {
        holder.applyMargins(position, templates.size() - 1);
        if (position == templates.size()) {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStoryArtDialog();
                }
            });
            return;
        }

        CollageTemplate template = templates.get(position);

        if (selectedIndex == position) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.INVISIBLE);
        }
        // nameText is the view found under R.id.loading, and it is hidden on every bind.
        holder.nameText.setVisibility(View.INVISIBLE);
        // Read from the asset at template.thumbnail on every bind.
        holder.imageView.setImageBitmap(EncryptShaderUtil.instance.getImageFromAsset(template.thumbnail));
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the thumbnail path as the resource name before the selection moves.
                EventLogger.logResourceUseNamed("click", "collage", "", template.thumbnail);
                selectedIndex = position;
                // A full redraw moves the marker from the old row to the new one.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelect(position);
                }
            }
        });

        // The badge shows only for a pro template while the poster SKU is locked. The early return
        // skips the hide below, which runs in every other case.
        if (template.pro) {
            ProPriceManager.getInstance();
            if (!ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.poster")) {
                holder.vipView.setVisibility(View.VISIBLE);
                return;
            }
        }
        holder.vipView.setVisibility(View.INVISIBLE);
    }

    private void showStoryArtDialog() {
        // Two events are logged each time the dialog opens, and two more are logged only when the
        // user confirms.
        EventLogger.logResourceUse("koloro_collage");
        EventLogger.logConcatenated("Storyart", "Storyart_collage");
        new StoryArtDialog(context, new StoryArtDialog.DownloadCallback() {
            @Override
            public void onConfirm() {
                EventLogger.logResourceUse("koloro_collage_download");
                EventLogger.logConcatenated("Storyart", "Storyart_collage_download");
                StoryArtUtil.openStoryArt(context);
            }
        }).show();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so a holder is reused only at the same position.
        return position;
    }

    public interface OnTemplateSelectListener {
        public void onSelect(int position);
    }

    /**
     * Finds the row's views once, and the image, marker and badge views are then set on each bind.
     */
    class TemplateHolder extends MarginHolder {
        public View selectedView;
        public BlendImageView imageView;
        public View vipView;
        private LinearLayout container;
        private TextView nameText;

        public TemplateHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_icon_container);
            imageView = itemView.findViewById(R.id.image);
            selectedView = itemView.findViewById(com.weltetec.moledetect.R.id.selected);
            vipView = itemView.findViewById(R.id.free);
            nameText = itemView.findViewById(R.id.loading);

            setMargins(17, 14, 0, 10);
        }
    }
}
