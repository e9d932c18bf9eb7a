/*
 * Shows the items of one featured group as cards in a horizontal list, each with a thumbnail, a
 * name and a container sized like the thumbnail. Each holder hands that container out through
 * ContainerHolder.get, which ProFeaturedAdapter.ViewHolder.findVideoHolder returns to its caller.
 * The group is fixed at construction, so showing another group takes a new adapter.
 */
package com.welnolix.perfectme.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnolix.perfectme.bean.featured.FeaturedGroup;
import com.welnolix.perfectme.bean.featured.ProFeaturedItem;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.RatioUtil;
import com.welnolix.perfectme.view.NetImageView;
import com.welnolix.perfectme.view.playback.ContainerHolder;
import com.weltetec.moledetect.R;

public class ProFeaturedItemAdapter extends RecyclerView.Adapter<ProFeaturedItemAdapter.ViewHolder> {

    private FeaturedGroup<ProFeaturedItem> group;

    public ProFeaturedItemAdapter(FeaturedGroup<ProFeaturedItem> group) {
        this.group = group;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        ProFeaturedItem item = group.items.get(position);
        viewHolder.bind(item);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // A null group or a null item list counts as empty.
        if (group != null && group.items != null) {
            count = group.items.size();
        }
        return count;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pro_featured_item, viewGroup, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements ContainerHolder {
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.net_image_view)
        NetImageView netImageView;
        @BindView(R.id.video_holder)
        ViewGroup videoHolder;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Returns the container that bind sizes to match the thumbnail, so anything placed in it
         * covers the same area as the image.
         */
        @Override
        @NonNull
        public ViewGroup get() {
            return videoHolder;
        }

        public void bind(final ProFeaturedItem item) {
            ViewGroup.LayoutParams layoutParams = netImageView.getLayoutParams();
            // Width is a fixed 420 pixels and height follows the item's ratio; e.g. if parseRatio
            // returns 0.75, the height is (int) (420 / 0.75) = 560.
            layoutParams.width = 420;
            layoutParams.height = (int) (layoutParams.width / RatioUtil.parseRatio(item.ratio));
            netImageView.requestLayout();

            // The container copies the thumbnail's size exactly.
            ViewGroup.LayoutParams holderLayoutParams = videoHolder.getLayoutParams();
            holderLayoutParams.width = layoutParams.width;
            holderLayoutParams.height = layoutParams.height;
            videoHolder.requestLayout();

            // A missing name shows as empty text so a recycled card doesn't keep the previous
            // item's name.
            if (item.name != null) {
                tvName.setText(item.name.localize());
            } else {
                tvName.setText("");
            }

            netImageView.setCornerSize(DensityUtil.dp(20f));

            // An empty or null thumb clears the image so a recycled card doesn't show the previous
            // thumbnail; otherwise the image loads from getThumbRelative rather than from thumb
            // itself.
            if (TextUtils.isEmpty(item.thumb)) {
                netImageView.clearImage();
            } else {
                netImageView.setImage(item.getThumbRelative());
            }
        }
    }

}
