/*
 * Shows face morph templates between a "none" cell at position 0 and an add cell after the last
 * template, and routes taps to FaceMorphActivity. A template cell shows a download badge when its
 * file is in neither assets nor app files. Tapping such a cell starts a background download with a
 * spinning loading icon instead of selecting it. Local templates are applied through the activity
 * by their index in the morph list. reloadData refreshes the list from FaceMorphRepository.
 */
package com.welnolix.perfectme.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.download2.DeviceInfoManager;
import app.util6.ExecutorHolder;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.FaceMorphActivity;
import com.welnolix.perfectme.bean.FaceMorphBean;
import com.welnolix.perfectme.data.FaceMorphRepository;
import com.welnolix.perfectme.util.AssetBitmapLoader;
import com.welnolix.perfectme.util.CloudUploader;
import com.welnolix.perfectme.util.ImageLoader;
import com.welnolix.perfectme.util.PathConfig;

import java.util.ArrayList;
import java.util.List;

public class MorphAdapter extends RecyclerView.Adapter<StickerViewHolder> {

    FaceMorphActivity activity;
    private List<FaceMorphBean> morphs;
    /**
     * Holds an adapter position, not a list index: 0 is the "none" cell and template i sits at
     * position i + 1.
     */
    public int selectedPosition;

    public void reloadData() {
        morphs.clear();
        morphs.addAll(FaceMorphRepository.getInstance().getMorphList());
        notifyDataSetChanged();
    }

    /**
     * The activity must be a FaceMorphActivity, or the cast throws ClassCastException. The given
     * entries are copied into a list the adapter owns.
     */
    public MorphAdapter(Activity activity, List<FaceMorphBean> data) {
        this.activity = (FaceMorphActivity) activity;
        morphs = new ArrayList<>();
        morphs.addAll(data);
        selectedPosition = 0;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_sticker, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        // Hides every overlay first because holders are reused, then shows only the ones this
        // position needs.
        holder.coverView.setVisibility(View.GONE);
        holder.tagIcon.setVisibility(View.GONE);
        holder.downloadIcon.setVisibility(View.GONE);
        holder.markIcon.setVisibility(View.GONE);
        holder.addIcon.setVisibility(View.GONE);
        holder.imageView.setVisibility(View.GONE);
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Example: with 3 templates, position 0 is "none", positions 1 to 3 are templates and
        // position 4 is the add cell.
        if (position == morphs.size() + 1) {
            holder.addIcon.setVisibility(View.VISIBLE);
        } else {
            if (position == 0) {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageResource(R.drawable.no_buffing_default);
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
                FaceMorphBean sticker = morphs.get(position - 1);
                // A path found in neither assets nor app files gets the download badge, and the
                // click handler reads that badge as "needs download".
                if (!AssetBitmapLoader.existsInAssets(sticker.getPath()) && !AssetBitmapLoader.existsInFiles(sticker.getPath())) {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                }
                // DIY templates and the first template load from their own path; the others load a
                // remote preview whose URL is built from MORPH_DIR plus the template name.
                if (sticker.isIsDiy() || position == 1) {
                    ImageLoader.load(holder.imageView, sticker.getPath(), activity);
                } else {
                    ImageLoader.load(holder.imageView, DeviceInfoManager.getInstance().buildUrl(false, PathConfig.MORPH_DIR + sticker.getName()), activity);
                }
            }
        }
        holder.selectedFrame.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);

        holder.clickArea.setOnClickListener(view -> {
            if (position == morphs.size() + 1) {
                activity.pickPhoto();
            } else {
                if (position == 0) {
                    selectedPosition = position;
                    activity.refreshFaces();
                } else {
                    // The loading icon's visibility records whether the template is still being
                    // downloaded, and the download icon's whether it is still missing.
                    if (holder.loadingIcon.getVisibility() == View.VISIBLE) {
                        // A second tap during a download is dropped.
                        return;
                    }
                    if (holder.downloadIcon.getVisibility() == View.VISIBLE) {
                        //需要下载
                        downloadMorph(holder, morphs.get(position - 1), position);
                        // Returns before notifyDataSetChanged, because a rebind now would show the
                        // download badge again while the file is still missing from disk.
                        return;
                    } else {
                        selectedPosition = position;
                        // The activity takes a list index, so the adapter position is shifted down
                        // by one.
                        activity.applyMorphTemplate(position - 1);
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

    private void downloadMorph(StickerViewHolder holder, FaceMorphBean sticker, int position) {
        holder.loadingIcon.setVisibility(View.VISIBLE);
        holder.downloadIcon.setVisibility(View.GONE);
        // Rotates the loading icon from 0 to -1800 degrees, five counter-clockwise turns, over 5
        // seconds. Ten repeats make 11 runs, so it can spin for up to 55 seconds.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(holder.loadingIcon, "rotation", 0, -1800);
        animator1.setDuration(5 * 1000);
        animator1.setRepeatCount(10);
        animator1.start();
        // The URL build and the download call run on the shared executor, off the main thread.
        // DownloadCallback gets this adapter, the holder and the bean. Exceptions thrown by the
        // call are only printed.
        ExecutorHolder.getInstance().getExecutor().submit(() -> {
            String url = DeviceInfoManager.getInstance().buildUrl(false, PathConfig.MORPH_DIR + sticker.getName());
            try {
                CloudUploader.getInstance().download(url, null, new DownloadCallback(this, holder, sticker));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Two cells are added to the templates: the "none" cell and the add cell.
        return morphs.size() + 2;
    }
}
