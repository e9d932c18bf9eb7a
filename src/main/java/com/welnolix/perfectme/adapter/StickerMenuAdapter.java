/*
 * Drives the horizontal sticker category tab bar, whose position 0 is always an inserted empty
 * "none" tab. Taps are turned into none, history or category callbacks, where the category index
 * is the tab position shifted past the none tab and, when present, the history tab. Each tab icon
 * is a selected or default webp loaded by name; when it cannot be loaded it is downloaded and the
 * tab is rebound once it arrives.
 */
package com.welnolix.perfectme.adapter;

import com.welnolix.perfectme.util.BitmapFileWriter;

import app.util6.FileUtils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.editplate.adapter.MarginHolder;
import app.util6.ResourcePaths;
import app.util6.ApiClient;
import com.welnolix.perfectme.util.FileUtil;
import com.welnolix.perfectme.view.MyImageView;
import com.weltetec.moledetect.R;

import java.util.List;

public class StickerMenuAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private StickerMenuListener listener;
    private List<String> tabs;
    /**
     * Position of the highlighted tab; 0 is the none tab and stays 0 until another tab is tapped.
     */
    public int selectedPosition = 0;

    public StickerMenuAdapter(Activity activity, List<String> tabs, StickerMenuListener listener) {
        // Inserts into the caller's list, so the caller sees the extra leading empty entry too.
        tabs.add(0, "");
        this.activity = activity;
        this.tabs = tabs;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Holder itemHolder = (Holder) holder;

        itemHolder.container.setOnClickListener(v -> {
            // The none tab returns before selectedPosition changes, so the previous tab stays
            // highlighted.
            if (position == 0) {
                listener.onNoneSelected();
                return;
            } else {
                // The history tab, when present, is expected at position 1; leaving it reports
                // deselection instead of a category.
                if (selectedPosition == 1 && tabs.contains("sticker_icon_history") && position != 1) {
                    listener.onHistorySelected(false, position);
                } else if (selectedPosition != 1 && tabs.contains("sticker_icon_history") && position == 1) {
                    listener.onHistorySelected(true, position);
                } else if (position == 1 && tabs.contains("sticker_icon_history")) {
                    // do nothing
                } else {
                    // Maps tab position to category index, e.g. tabs ["", "sticker_icon_history",
                    // "a", "b"] with position 3 gives category 1; without history, position 3
                    // would give 2.
                    listener.onCategorySelected(tabs.contains("sticker_icon_history") ? position - 2 : position - 1);
                }
            }
            selectedPosition = position;
            // Full rebind so the old and new tabs both swap between their selected and default
            // icons.
            notifyDataSetChanged();
        });

        // Passes the position and the last index so the margin holder can treat edge items
        // differently.
        itemHolder.applyMargins(position, tabs.size() - 1);
        itemHolder.itemView.setSelected(position == selectedPosition);

        if (position == 0) {
            itemHolder.icon.setImageResource(R.drawable.sticker_icon_none);
            itemHolder.loadingIcon.setVisibility(View.GONE);
        } else {
            // For a tab named "a", the selected tab loads "sticker_tab/a_selected.webp" and others
            // "sticker_tab/a_default.webp".
            String path = "sticker_tab/" + tabs.get(position) + (position == selectedPosition ? "_selected.webp" : "_default.webp");
            Bitmap bitmap = BitmapFileWriter.loadBitmap(activity, path);
            if (bitmap == null) {
                // Clears any icon left from a recycled holder before the download starts.
                itemHolder.icon.setImageBitmap(null);
                loadTabIcon(position, itemHolder, path);
            } else {
                itemHolder.icon.setImageBitmap(bitmap);
                itemHolder.loadingIcon.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_sticker_menu, parent, false);
        return new Holder(itemView);
    }

    public void setData(List<String> list) {
        // Guards against adding a second none tab when the list already carries one.
        if (!list.contains(""))
            list.add(0, "");
        this.tabs = list;
        notifyDataSetChanged();
    }

    public class Holder extends MarginHolder {
        private RelativeLayout container;
        private MyImageView icon;
        private TextView loadingIcon;

        public Holder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            container = itemView.findViewById(R.id.item_layout);
            loadingIcon = itemView.findViewById(R.id.loading_icon);
            // Margin values handed to MarginHolder for this row's cells.
            setMargins(30, 20, 0, 30);
        }
    }

    /**
     * Shows a spinning loading icon, downloads the icon file into the sticker directory, then on
     * success stops the spin on the UI thread and rebinds so the file is loaded.
     */
    private void loadTabIcon(int position, Holder holder, String path) {
        holder.loadingIcon.setVisibility(View.VISIBLE);
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(holder.loadingIcon, "rotation", 0f, -5 * 360f);
        rotateAnimator.setDuration(5000);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.start();
        ApiClient.getInstance().downloadFile(ResourcePaths.stickerDirPath, path, new ApiClient.DownloadListener() {
            @Override
            public void onSuccess() {
                activity.runOnUiThread(() -> {
                    rotateAnimator.cancel();
                    holder.loadingIcon.setVisibility(View.GONE);
                    notifyItemChanged(position);
                });
            }

            // Nothing happens on failure; the loading icon keeps its state until the tab is
            // rebound.
            @Override
            public void onFailure() {
            }
        });
    }

    public interface StickerMenuListener {
        void onCategorySelected(int position);

        void onHistorySelected(boolean select, int position);

        void onNoneSelected();
    }
}
