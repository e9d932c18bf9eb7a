/*
 * Shows collage posters as square cells in two columns, each loading a thumbnail derived from the
 * item's path. A tap passes a poster that is already on disk straight to the listener, and
 * otherwise downloads it first while a loading icon spins. Download callbacks return to the UI
 * thread, stop the spinner and rebind every cell, so each cell's tap action and download icon
 * follow the new file state. After a successful download the poster is also passed to the
 * listener.
 */
package com.welnolix.perfectme.adapter;

import com.welnolix.perfectme.util.BitmapFileWriter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.data.CollectItem;
import com.welnolix.perfectme.data.ProPriceManager;
import app.util6.ResourcePaths;
import app.util7.DensityUtil;
import app.util6.ApiClient;
import com.welnolix.perfectme.util.ImageLoadUtil;
import com.welnolix.perfectme.util.ScreenUtil;
import com.welnolix.perfectme.util.ToastHelper;
import com.weltetec.moledetect.R;

import java.util.List;

public class ResourceCollageAdapter extends RecyclerView.Adapter<ResourceCollageAdapter.Holder> {
    private Activity activity;
    private List<CollectItem> items;
    private PosterSelectListener listener;
    private RelativeLayout.LayoutParams itemParams;

    public ResourceCollageAdapter(Activity activity, List<CollectItem> items, PosterSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.items = items;

        // Half the screen width minus 30dp, used for both sides. Example: 1080px at density 3
        // gives (1080 − 90) / 2 = 495px, with 5dp margins on the top, left and right and 10dp at
        // the bottom. Every inflated cell shares this one params object.
        int width = (ScreenUtil.getScreenWidth() - DensityUtil.dp(30)) / 2;
        itemParams = new RelativeLayout.LayoutParams(width, width);
        int padding = DensityUtil.dp(5);
        itemParams.setMargins(padding, padding, padding, padding * 2);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CollectItem item = items.get(position);
        // The thumbnail name comes from the item path with "poster" replaced by "list" and
        // "collage/" removed. For example, "collage/poster_3.jpg" becomes "list_3.jpg", which is
        // appended to thumbnailPath.
        String thumbnailUrl = ResourcePaths.thumbnailPath + item.path.replace("poster", "list").replace("collage/", "");
        ImageLoadUtil.loadWithOptions(activity, holder.thumbnail, thumbnailUrl, true, null);

        // Hidden on every bind, so after a download's rebind the spinner is gone.
        holder.loadingIcon.setVisibility(View.GONE);

        // A non-null bitmap for item.path counts as already downloaded. This choice sets both the
        // download icon and what a tap does.
        if (BitmapFileWriter.loadBitmap(activity, item.path) != null) {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.thumbnail.setOnClickListener(v -> listener.onPosterSelected(item));
        } else {
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.thumbnail.setOnClickListener(v -> startDownload(holder, item));
        }

        holder.proBadge.setVisibility(View.GONE);
        // The badge shows only for pro items while the poster SKU is still locked.
        if (item.pro && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.poster")) {
            holder.proBadge.setVisibility(View.VISIBLE);
        } else {
            holder.proBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_poster, parent, false);
        view.setLayoutParams(itemParams);
        return new Holder(view);
    }

    public class Holder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView loadingIcon;
        public View downloadIcon;
        public TextView titleView;
        private View proBadge;

        public Holder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            loadingIcon = itemView.findViewById(R.id.loading_icon);
            downloadIcon = itemView.findViewById(R.id.download_icon);
            proBadge = itemView.findViewById(R.id.pro_badge);

            titleView = itemView.findViewById(R.id.title_view);
            titleView.setVisibility(View.GONE);
        }
    }

    private void startDownload(Holder holder, CollectItem material) {
        // Clearing the click listener stops a second tap from starting a parallel download. The
        // rebind after the callback sets the listener again.
        holder.thumbnail.setOnClickListener(null);

        holder.loadingIcon.setVisibility(View.VISIBLE);

        // One cycle turns from 0 to −1800°, five counter-clockwise turns in 5 s, and repeats until
        // it is cancelled in a callback.
        ObjectAnimator animation = ObjectAnimator.ofFloat(holder.loadingIcon, "rotation", 0.0f, -1440 - 360f);
        animation.setDuration(5000);
        animation.setRepeatCount(ObjectAnimator.INFINITE);
        animation.start();

        ApiClient.getInstance().downloadFile(ResourcePaths.encryptPath, material.path, new ApiClient.DownloadListener() {
            @Override
            public void onSuccess() {
                activity.runOnUiThread(() -> {
                    animation.cancel();
                    holder.loadingIcon.setVisibility(View.GONE);
                    notifyDataSetChanged();
                    listener.onPosterSelected(material);
                });
            }

            @Override
            public void onFailure() {
                activity.runOnUiThread(() -> {
                    // The file is still absent, so the rebind puts back the download tap action
                    // and icon.
                    ToastHelper.instance.showText(activity.getString(R.string.network_error));

                    animation.cancel();
                    holder.loadingIcon.setVisibility(View.GONE);
                    notifyDataSetChanged();
                });
            }
        });
    }


    public interface PosterSelectListener {
        void onPosterSelected(CollectItem materialGroup);
    }
}
