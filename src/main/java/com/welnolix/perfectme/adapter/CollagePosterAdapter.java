/*
 * Lists collage posters as thumbnails, each with a selection marker, a pro badge and, while the
 * poster file is not on the device, a download icon. A tap on a present poster moves the selection
 * and reports it through PosterCallback. A tap on a missing poster downloads it through ApiClient
 * and spins the loading view, then selects and reports it on the UI thread. Selection moves call
 * notifyItemChanged with the payload 342, which the three-argument onBindViewHolder answers by
 * redoing only bindPosterItem without reloading the thumbnail. selectedIndex and lastPos are
 * shared by taps, downloads and setData.
 */
package com.welnolix.perfectme.adapter;

import android.animation.ObjectAnimator;
import app.util6.ImageLoadHelper;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.data.CollectItem;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.editplate.adapter.MarginHolder;
import com.welnolix.perfectme.util.BitmapFileWriter;
import app.util6.ResourcePaths;
import app.util6.ApiClient;
import com.welnolix.perfectme.util.ImageLoadUtil;
import com.welnolix.perfectme.util.RatioUtil;
import com.welnolix.perfectme.util.ToastHelper;
import com.weltetec.moledetect.R;

import java.util.ArrayList;
import java.util.List;

public class CollagePosterAdapter extends RecyclerView.Adapter<CollagePosterAdapter.PosterHolder> {
    @NonNull
    public List<CollectItem> dataList = new ArrayList<>();
    /**
     * Public so that callers can read the current pick; it starts at the first poster.
     */
    public int selectedIndex = 0;
    /**
     * The previous pick, kept so that a selection move can redraw that row.
     */
    private int lastPos = 0;
    private final Context context;
    private PosterCallback listener;

    public CollagePosterAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only ever reused at the same
        // position.
        return position;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setData(List<CollectItem> posters) {
        // Runs before dataList is replaced, so it looks up the old selected poster in the new
        // list. For example, old [A, B, C] with C selected and new [B, C] gives 1.
        selectedIndex = findSelectedIndex(posters);

        // A null list becomes an empty one, so getItemCount and binding always have a list to
        // read.
        if (posters == null) {
            this.dataList = new ArrayList<>();
        } else {
            this.dataList = posters;
        }
        notifyDataSetChanged();
    }

    private void setSelected(int position) {
        lastPos = selectedIndex;
        selectedIndex = position;
        // Both the old and the new rows are redrawn; when they are the same row, it is simply
        // refreshed twice.
        notifyItemChanged(lastPos, 342);
        notifyItemChanged(selectedIndex, 342);
        lastPos = selectedIndex;
    }

    @Override
    public PosterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2131558659, parent, false);
        if (viewType == dataList.size()) {
            view = LayoutInflater.from(context).inflate(2131558667, parent, false);
        }
        return new PosterHolder(view);
    }

    public int findSelectedIndex(List<CollectItem> posters) {
        int temp = 0;
        // A current index of 0, or one outside the current list, leaves the result at 0.
        if (selectedIndex > 0 && selectedIndex < this.dataList.size()) {
            CollectItem selectedGroup = this.dataList.get(selectedIndex);
            if (selectedGroup != null && posters != null) {
                // indexOf matches using CollectItem.equals.
                int index = posters.indexOf(selectedGroup);
                if (index >= 0) {
                    temp = index;
                }
            }
        }
        return temp;
    }

    public void setSelectedPoster(CollectItem group) {
        // An unknown posterPath selects index 0, not nothing.
        // the first load asks before any poster is chosen
        int index = group == null ? 0 : findPosterIndex(group.path, dataList);
        setSelected(index);
    }

    private void bindPosterItem(PosterHolder holder, int position) {
        CollectItem group = dataList.get(position);
        // For example, a height of 60 and a ratio of 0.75 give a width of 45 after the int cast.
        float ratio = RatioUtil.parseRatio(group.name);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.image.getLayoutParams();
        params.width = (int) (params.height * ratio);
        holder.image.setLayoutParams(params);

        holder.selectedView.setVisibility(selectedIndex == position ? View.VISIBLE : View.INVISIBLE);

        // A path of "collage/abc.webp" is shown as "abc".
        String name = group.path.replace("collage/", "").replace(".webp", "");
        holder.nameText.setText(name);
        holder.loadingView.setVisibility(View.INVISIBLE);
        holder.applyMargins(position, dataList.size() - 1);

        // The file may be stored with or without the "collage/" prefix, and either one counts as
        // downloaded.
        if (BitmapFileWriter.existsAnywhere(group.path.replace("collage/", ""))
                || BitmapFileWriter.existsAnywhere(group.path)) {
            holder.downloadView.setVisibility(View.GONE);
            holder.image.setOnClickListener(v -> {
                setSelected(position);
                group.setChecked(false);
                if (listener != null) {
                    listener.onPosterClick(group, position);
                }
            });
        } else {
            holder.downloadView.setVisibility(View.VISIBLE);
            // Until the file exists, a tap starts a download instead of selecting the poster.
            holder.image.setOnClickListener(v -> {
                downloadPoster(holder, group, position);
            });
        }

        //pro
        holder.vipView.setVisibility(View.INVISIBLE);
        // The badge shows only for a pro poster while the poster SKU is locked.
        if (!group.pro || ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.poster")) {
            holder.vipView.setVisibility(View.INVISIBLE);
        } else {
            holder.vipView.setVisibility(View.VISIBLE);
        }
    }

    public void setCallback(PosterCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(PosterHolder holder, int position) {
        CollectItem group = dataList.get(position);

        // Thumbnails found in assets load through ImageLoadHelper; all others load from under
        // ResourcePaths.thumbnailPath.
        if (BitmapFileWriter.existsInAssetsOrAssetPath(group.thumbnail)) {
            ImageLoadHelper.loadEncryptedAsset(context, group.thumbnail, holder.image, true, true);
        } else {
            ImageLoadUtil.loadWithOptions(context, holder.image, ResourcePaths.thumbnailPath + group.thumbnail, false, null);
        }

        bindPosterItem(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull PosterHolder holder, int position, @NonNull List<Object> payloads) {
        // Any other payload, or no payload, falls through the superclass to the full two-argument
        // bind.
        if (payloads.size() > 0 && payloads.get(0) instanceof Integer && (int) payloads.get(0) == 342) {
            bindPosterItem(holder, position);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    private void downloadPoster(PosterHolder holder, CollectItem group, int position) {
        //防止多次点击下载
        holder.image.setOnClickListener(null);
        holder.loadingView.setVisibility(View.VISIBLE);
        holder.downloadView.setVisibility(View.GONE);

        // Five counterclockwise turns in 5000 ms, repeated until a callback cancels the animator.
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(holder.loadingView, "rotation", 0f, -360f * 5);
        rotationAnim.setDuration(5000);
        rotationAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnim.start();

        // Both callbacks cast context to Activity to post their work to the UI thread, so context
        // must be an Activity.
        ApiClient.getInstance().downloadFile(ResourcePaths.encryptPath, group.path, new ApiClient.DownloadListener() {
            @Override
            public void onSuccess() {
                ((Activity) context).runOnUiThread(() -> {
                    // clearAnimation does not stop an ObjectAnimator, so the animator is cancelled
                    // before the spinner is hidden.
                    rotationAnim.cancel();
                    holder.loadingView.clearAnimation();
                    holder.loadingView.setVisibility(View.GONE);

                    // The downloaded row is refreshed before selectedIndex moves, and lastPos still
                    // holds the previous pick, so both rows redraw.
                    notifyItemChanged(position, 342);
                    notifyItemChanged(lastPos, 342);
                    selectedIndex = position;
                    lastPos = selectedIndex;
                    if (listener != null) {
                        listener.onPosterClick(group, position);
                    }
                });
            }

            @Override
            public void onFailure() {
                ((Activity) context).runOnUiThread(() -> {
                    ToastHelper.instance.showText(context.getString(R.string.network_error));
                    rotationAnim.cancel();
                    holder.loadingView.clearAnimation();
                    holder.loadingView.setVisibility(View.GONE);
                    // A full rebind brings back the download icon and tap-to-download for any
                    // poster whose file is still missing.
                    notifyDataSetChanged();
                });
            }
        });
    }

    public int findPosterIndex(String posterPath, List<CollectItem> posters) {
        for (int i = 0; i < posters.size(); i++) {
            // Each path is compared with equals, and the first match wins.
            if (posterPath.equals(posters.get(i).path)) {
                return i;
            }
        }
        return 0;
    }

    public interface PosterCallback {
        public void onPosterClick(CollectItem poster, int position);
    }

    /**
     * Finds each row view once per inflated item; binding and downloadPoster then toggle the
     * loading, download, selected and badge views.
     */
    public static class PosterHolder extends MarginHolder {
        private TextView nameText;
        public ImageView image;
        private View vipView;
        public View loadingView;
        public View downloadView;
        public View selectedView;
        private LinearLayout container;

        public PosterHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(org.litepal.R.id.image);
            loadingView = itemView.findViewById(R.id.loading);
            downloadView = itemView.findViewById(R.id.download);
            selectedView = itemView.findViewById(R.id.selected);
            vipView = itemView.findViewById(R.id.free);
            container = itemView.findViewById(R.id.ll_icon_container);
            nameText = itemView.findViewById(R.id.tv_name);
        }
    }
}
