/*
 * Shows one image per name in a list of names, loading each from the path built as "summer/image/"
 * plus the name. Each created holder gets a callback that passes position events on to the
 * adapter's listener. Binding only hands the position to the holder, which then looks up its name
 * in the adapter's current list.
 */
package com.welnolix.perfectme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.databinding.ItemImageBinding;
import com.welnolix.perfectme.view.main.DisplayImageHolder;
import com.welnolix.perfectme.view.main.DisplayViewHolder;

import java.util.Collections;
import java.util.List;

public class SummerHeaderAdapter extends RecyclerView.Adapter<SummerHeaderAdapter.ImageViewHolder> {
    private Context context;
    /**
     * Starting with an empty list lets the count and lookups work without null checks.
     */
    private List<String> paths = Collections.emptyList();
    private DisplayViewHolder.PositionListener listener;


    @Override
    public int getItemCount() {
        // Returns zero while paths holds no entries.
        return paths.size();
    }


    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        // The listener is read when an event arrives, not when the holder is created, so a
        // listener set later still receives events.
        return new ImageViewHolder(view, position -> {
            if (listener != null) listener.onPosition(position);
        });
    }


    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        holder.setPosition(position);
    }


    protected class ImageViewHolder extends DisplayImageHolder {
        private final ItemImageBinding binding;

        public ImageViewHolder(@NonNull View itemView, DisplayViewHolder.PositionListener l) {
            super(itemView, l);
            binding = ItemImageBinding.bind(itemView);
        }

        @Override
        public void setPosition(int position) {
            // The base class records the position first, then the image for that position's name
            // is loaded.
            super.setPosition(position);
            binding.image.setImage(buildImagePath(paths.get(position)));
        }
    }

    private String buildImagePath(String name) {
        // For example, the name "a.jpg" becomes "summer/image/a.jpg".
        return "summer/image/" + name;
    }
}
