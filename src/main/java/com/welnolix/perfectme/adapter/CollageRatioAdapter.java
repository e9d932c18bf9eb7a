/*
 * Offers canvas aspect ratios for a collage, each shown as an asset thumbnail with its label, and
 * marks the single selectedPos. The constructor fills in eight default ratios, and setRatios can
 * replace them. A tap stores the position, redraws the whole list to move the marker, and passes
 * the position and its ValueItem to OnRatioSelectListener.
 */
package com.welnolix.perfectme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.data.ValueItem;
import com.welnolix.perfectme.editplate.adapter.MarginHolder;
import com.welnolix.perfectme.view.blendimage.BlendImageView;
import com.prilaren.utils.EncryptShaderUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.R;

public class CollageRatioAdapter extends RecyclerView.Adapter<CollageRatioAdapter.ViewHolder> {
    private List<ValueItem> ratios = new ArrayList<>();
    private final Context context;
    /**
     * Public and starts at 0, the first ratio. setRatios leaves it unchanged, so after a swap it
     * may point to another item, or past the end, where no row shows the marker.
     */
    public int selectedPos = 0;
    private OnRatioSelectListener listener;

    public CollageRatioAdapter(Context context) {
        this.context = context;
        setRatios(createDefaultRatios());
    }

    /**
     * Stores the given list object itself and redraws every row.
     */
    public void setRatios(List<ValueItem> ratios) {
        this.ratios = ratios;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return ratios.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_collage_ratio, parent, false);
        return new ViewHolder(view);
    }

    public void setCallback(OnRatioSelectListener listener) {
        this.listener = listener;
    }

    public List<ValueItem> createDefaultRatios() {
        List<ValueItem> ratios = new ArrayList<>();
        // The float is the label's first number divided by its second. For example, 9:16 gives
        // 9/16 = 0.5625 and 4:3 gives 1.3333334.
        ratios.add(new ValueItem(0.5625f, "9:16", "thumbnail_ratio_9_16.webp"));
        ratios.add(new ValueItem(1f, "1:1", "thumbnail_ratio_1_1.webp"));
        ratios.add(new ValueItem(1.3333334f, "4:3", "thumbnail_ratio_4_3.webp"));
        ratios.add(new ValueItem(0.75f, "3:4", "thumbnail_ratio_3_4.webp"));
        ratios.add(new ValueItem(0.5f, "1:2", "thumbnail_ratio_1_2.webp"));
        ratios.add(new ValueItem(0.6666667f, "2:3", "thumbnail_ratio_2_3.webp"));
        ratios.add(new ValueItem(1.7777778f, "16:9", "thumbnail_ratio_16_9.webp"));
        ratios.add(new ValueItem(1.5f, "3:2", "thumbnail_ratio_3_2.webp"));

        return ratios;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.applyMargins(position, ratios.size() - 1);
        ValueItem res = ratios.get(position);

        if (selectedPos == position) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.INVISIBLE);
        }
        String path = "collage/ratio/" + res.path; //"collage/ratio/thumbnail_ratio_1_1.webp"
        // The bitmap is read from the asset again on every bind; this adapter keeps no copy.
        holder.imageView.setImageBitmap(EncryptShaderUtil.instance.getImageFromAsset(path));
        holder.labelView.setText(res.name);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was bound.
                selectedPos = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onRatioSelected(position, res);
                }
            }
        });
    }

    public interface OnRatioSelectListener {
        void onRatioSelected(int index, ValueItem res);
    }

    /**
     * Finds the image, marker and label views once and hands fixed margin values to MarginHolder.
     * onBindViewHolder then applies those margins using the position and the last index.
     */
    protected static class ViewHolder extends MarginHolder {
        public View selectedView;
        public BlendImageView imageView;
        public TextView labelView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            selectedView = itemView.findViewById(com.weltetec.moledetect.R.id.selected);
            labelView = itemView.findViewById(R.id.tv_label);

            setMargins(17, 14, 0, 10);
        }
    }
}
