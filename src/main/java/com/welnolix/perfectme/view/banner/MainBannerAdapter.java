/*
 * Shows a list of banner beans in a RecyclerView, one image item each, loading the bean's image on
 * bind and passing touches and clicks to an optional listener. Holders keep the bound bean and
 * position, which the click handler reads at click time.
 */
package com.welnolix.perfectme.view.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.bean.BannerBean;
import com.welnolix.perfectme.util.ImageLoadUtil;
import com.weltetec.moledetect.R;

import java.util.List;

public class MainBannerAdapter extends RecyclerView.Adapter<MainBannerAdapter.ItemHolder> {

    private Context context;
    private List<BannerBean> banners;
    private BannerActionListener listener;

    public MainBannerAdapter(Context context, List<BannerBean> banners, BannerActionListener listener) {
        this.context = context;
        this.banners = banners;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return banners == null ? 0 : banners.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int viewType) {
        // viewType is the layout resource id that getItemViewType returns, so it can be inflated
        // directly.
        View view = LayoutInflater.from(context).inflate(viewType, viewGroup, false);
        return new ItemHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_recycle_main_banner;
    }

    protected class ItemHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        private BannerBean banner;
        int position;

        @SuppressLint("ClickableViewAccessibility")
        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_banner);
            // Each touch is reported to the listener first, then handed to the ImageView's own
            // handling, whose return value decides whether the event is consumed.
            imageView.setOnTouchListener((v, event) -> {
                if (listener != null) {
                    listener.onBannerTouch(event);
                }
                return imageView.onTouchEvent(event);
            });
            // Reads banner and position at click time, not when the holder is built, so a recycled
            // holder reports whatever bind set last.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onBannerClick(position, banner);
                }
            });

        }

        public void bind(int position) {
            banner = banners.get(position);
            this.position = position;
            ImageLoadUtil.loadImageFile(imageView, banner.getImage(), context);
        }
    }

    public interface BannerActionListener {
        void onBannerTouch(MotionEvent event);

        void onBannerClick(int position, BannerBean banner);
    }

}
