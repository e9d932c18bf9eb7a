/*
 * Builds the list on the save/finish page with a RecyclerView adapter. Row 0 is a top panel that
 * shows the saved image or video with action buttons. Row 1 is a featured-section header, followed
 * by one card per featured item and then a footer, and the last three kinds appear only when there
 * are items. Each view type is the layout resource itself, so onCreateViewHolder inflates it
 * directly. The top row is refreshed in part through integer payloads for the VIP banner, the
 * preview, and playback. A static decoration paints white behind everything below the header row.
 */
package com.welnolix.perfectme.adapter;

import app.preload.ViewSupplier;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import analytics.events.EventLogger;

import app.channel.VersionHolder;
import app.ui2.FinishPageController;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.RatioUtil;
import app.util7.ClickThrottle;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.featured.FeaturedGroup;
import com.welnolix.perfectme.bean.featured.SaveFeaturedItem;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.view.NetImageView;
import com.sprylab.android.widget.TextureVideoView;

import java.util.List;

public class SaveLayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Payload codes passed to notifyItemChanged(0, ...). The partial onBindViewHolder reads them
     * and updates only one part of the top row, without a full rebind.
     */
    private final int payloadVipBanner = 1;
    private final int payloadPreview = 2;
    private final int payloadPlayback = 3;

    /**
     * This public constant has the same value as payloadPreview, so passing it as a payload is
     * handled as a preview refresh.
     */
    public final int payloadRefresh = 2;

    /**
     * The layout ids double as view types. getItemViewType returns them and onCreateViewHolder
     * inflates them as given, so each must be a distinct layout resource.
     */
    @LayoutRes
    private final int topLayoutRes = R.layout.top_layout_res;
    @LayoutRes
    private final int featuredHeadLayoutRes = R.layout.featured_head_layout_res;
    @LayoutRes
    private final int featuredLayoutRes = R.layout.featured_layout_res;
    @LayoutRes
    private final int footLayoutRes = R.layout.foot_layout_res;

    private FinishPageController.FinishCallback actionListener;
    private boolean isVideo;
    private PreviewListener previewListener;

    private FeaturedGroup featuredGroup;

    /**
     * This is the desired playback state for the top video. It starts true, and pauseVideo and
     * resumeVideo flip it, then push payloadPlayback so that only the top row applies it.
     */
    private boolean playing = true;

    public SaveLayoutAdapter(FinishPageController.FinishCallback actionListener, boolean isVideo, PreviewListener previewListener) {
        this.actionListener = actionListener;
        this.isVideo = isVideo;
        this.previewListener = previewListener;
    }

    public void pauseVideo() {
        playing = false;
        notifyItemChanged(0, payloadPlayback);
    }

    public void setFeaturedGroup(FeaturedGroup featuredGroup) {
        this.featuredGroup = featuredGroup;
        // A full refresh is needed because the number of rows depends on the item list. See
        // getItemCount.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The top row and the header row are always counted. A non-empty item list adds one row
        // per item plus a footer. For example, 3 items give 2 + 3 + 1 = 6 rows, while a null or
        // empty group gives 2 rows and no footer.
        return 2 + (featuredGroup != null && featuredGroup.items != null && !featuredGroup.items.isEmpty() ? featuredGroup.items.size() + 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 and position 1 are checked before the footer test. With no items the count is
        // 2, so position 1 resolves to the header, not the footer.
        if (position == 0) {
            return topLayoutRes;
        }
        if (position == 1) {
            return featuredHeadLayoutRes;
        }
        if (position == getItemCount() - 1) {
            return footLayoutRes;
        }
        return featuredLayoutRes;
    }

    public void resumeVideo() {
        playing = true;
        notifyItemChanged(0, payloadPlayback);
    }

    public interface PreviewListener {
        void onPreview(View view);
    }

    public void refreshPreview() {
        notifyItemChanged(0, payloadPreview);
    }

    public void refreshVipBanner() {
        notifyItemChanged(0, payloadVipBanner);
    }

    /**
     * Holds the top panel: the still image and the video view (only one is visible, chosen by
     * isVideo) plus the action buttons. Click handling goes through the generated binding, which
     * calls the click methods below.
     */
    public class TopViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_show)
        ImageView ivShow;

        @BindView(R.id.iv_show_video)
        TextureVideoView ivShowVideo;

        @BindView(R.id.tv_collage)
        View tvCollage;

        @BindView(R.id.tv_ins)
        View tvIns;

        @BindView(R.id.cl_vip_banner)
        View clVipBanner;

        public TopViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Full bind. The video and image switch visibility together. The collage entry shows only
         * for images, and the ins entry shows only while VersionHolder reports its feature on. The
         * preview and VIP banner are then brought up to date through the same methods the payload
         * path uses.
         */
        public void bind() {
            itemView.requestLayout();
            ivShow.setVisibility(isVideo ? View.GONE : View.VISIBLE);
            ivShowVideo.setVisibility(isVideo ? View.VISIBLE : View.GONE);
            //collage入口屏蔽
            tvCollage.setVisibility(isVideo ? View.GONE : View.VISIBLE);
            if (!VersionHolder.getInstance().isFeatureOn()) {
                tvIns.setVisibility(View.GONE);
            } else {
                tvIns.setVisibility(View.VISIBLE);
            }

            if (isVideo) {
                // Playback starts whenever the video view gets attached to a window. A new
                // listener is added on each full bind of this holder.
                ivShowVideo.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        ivShowVideo.start();
                    }
                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
            }

            updatePreview();
            updateVipBanner();
        }

        /**
         * Returns the view currently showing the result, so the preview callback receives the
         * visible one.
         */
        private View getPreviewView() {
            return isVideo ? ivShowVideo : ivShow;
        }

        public void updatePreview() {
            // The callback decides what to load into both views. The adapter holds no image or
            // video source itself.
            actionListener.bindPreview(ivShow, ivShowVideo);
        }

        /**
         * Every click method below follows the same pattern. It runs only if ClickThrottle allows,
         * logs its own event name under "otherpages", and then forwards to one callback method.
         */
        @OnClick(R.id.cl_vip_banner)
        void clickVip() {
            if (ClickThrottle.isClickAllowed()) {
                EventLogger.logEventPair("finishpage2_vip", "otherpages");
                actionListener.onPlayStart();
            }
        }

        @OnClick(R.id.ll_back)
        void clickBack() {
            if (ClickThrottle.isClickAllowed()) {
                EventLogger.logEventPair("finishpage2_back", "otherpages");
                actionListener.onEnter();
            }
        }

        @OnClick(R.id.tv_collage)
        void clickCollage() {
            if (ClickThrottle.isClickAllowed()) {
                EventLogger.logEventPair("finishpage2_collage", "otherpages");
                actionListener.onHomeClick();
            }
        }

        @OnClick(R.id.tv_ins)
        void clickIns() {
            if (ClickThrottle.isClickAllowed()) {
                EventLogger.logEventPair("finishpage2_follow", "otherpages");
                actionListener.onVideoEnd();
            }
        }

        @OnClick(R.id.iv_home)
        void clickHome() {
            if (ClickThrottle.isClickAllowed()) {
                EventLogger.logEventPair("finishpage2_home", "otherpages");
                actionListener.onVideoReady();
            }
        }

        @OnClick(R.id.iv_next)
        void clickNext() {
            if (ClickThrottle.isClickAllowed()) {
                EventLogger.logEventPair("finishpage2_next", "otherpages");
                actionListener.onLeave();
            }
        }

        @OnClick(R.id.ll_filter)
        void clickFilter() {
            if (ClickThrottle.isClickAllowed()) {
                EventLogger.logEventPair("finishpage2_filter", "otherpages");
                actionListener.onPlayStop();
            }
        }

        @OnClick(R.id.iv_share)
        void clickShare() {
            if (ClickThrottle.isClickAllowed()) {
                EventLogger.logEventPair("finishpage2_share", "otherpages");
                actionListener.onRetry();
            }
        }

        @OnClick(R.id.iv_share_app)
        void clickShareApp() {
            if (ClickThrottle.isClickAllowed()) {
                EventLogger.logEventPair("finishpage2_shareapp", "otherpages");
                actionListener.onDismiss();
            }
        }

        @OnClick(R.id.tv_feedback)
        void clickFeedback() {
            if (ClickThrottle.isClickAllowed()) {
                EventLogger.logEventPair("finishpage2_feedback", "otherpages");
                actionListener.onSaveClick();
            }
        }

        @OnClick(R.id.iv_preview)
        void clickPreview() {
            if (ClickThrottle.isClickAllowed()) {
                EventLogger.logEventPair("finishpage2_view", "otherpages");
                previewListener.onPreview(getPreviewView());
            }
        }

        /**
         * Images ignore this. For video, the playing flag chooses start or pause, so the state set
         * by pauseVideo or resumeVideo is applied when the payload arrives.
         */
        public void updatePlayback() {
            if (isVideo) {
                if (playing) {
                    ivShowVideo.start();
                } else {
                    ivShowVideo.pause();
                }
            }
        }

        public void updateVipBanner() {
            // The banner hides while ProManager reports a pro user, and refreshVipBanner re-runs
            // this check after that status changes.
            clVipBanner.setVisibility(ProManager.isPro() ? View.GONE : View.VISIBLE);
        }
    }

    public class FeaturedHeadViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_title)
        TextView tvTitle;

        public FeaturedHeadViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind() {
            itemView.requestLayout();
            // With no group or no title, the text is left as is, so a recycled holder keeps
            // whatever it showed before.
            if (featuredGroup != null && featuredGroup.title != null) {
                tvTitle.setText(featuredGroup.title.localize());
            }
        }
    }

    public class FootViewHolder extends RecyclerView.ViewHolder {

        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind() {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // The footer's height is forced to 65dp on every bind, whatever the layout declares.
            layoutParams.height = DensityUtil.dp2px(65.0F);
            itemView.setLayoutParams(layoutParams);
            itemView.requestLayout();
        }
    }

    public class FeaturedViewHolder extends RecyclerView.ViewHolder implements ViewSupplier {
        /**
         * The card width is the screen width minus 40dp, computed once per holder. For example,
         * with a 1080px screen at density 3, that is 1080 - 120 = 960px.
         */
        final private int cardWidth = DensityUtil.getScreenWidth() - DensityUtil.dp2px(40.0F);

        @BindView(R.id.iv_cover)
        NetImageView netImageView;

        @BindView(R.id.tv_title)
        TextView tvTitle;

        @BindView(R.id.video_holder)
        FrameLayout videoHolder;

        @BindView(R.id.rl_container)
        ConstraintLayout rlContainer;

        public FeaturedViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void trackClick(SaveFeaturedItem item) {
            EventLogger.logEventPair("完成页_banner_"+item.id+"_click", "resources");
        }

        public void bind(SaveFeaturedItem item) {
            ViewGroup.LayoutParams layoutParams = netImageView.getLayoutParams();
            layoutParams.width = cardWidth;
            // The height follows the item's aspect ratio, and the int cast truncates. If
            // parseRatio returned 1.5, the height would be 960 / 1.5 = 640px.
            layoutParams.height = (int) (cardWidth / RatioUtil.parseRatio(item.ratio));
            netImageView.setLayoutParams(layoutParams);
            rlContainer.requestLayout();
            if (item.name != null) {
                tvTitle.setText(item.name.localize());
            } else {
                tvTitle.setText("");
            }
            netImageView.setCornerSize(DensityUtil.dp2px(20.0F));
            // An empty or null thumb clears the image, so a recycled card does not keep the
            // previous item's picture.
            if (TextUtils.isEmpty(item.thumb)) {
                netImageView.clearImage();
            } else {
                netImageView.setImage(item.getThumbRelative());
            }
            // The listener is replaced on each bind and captures this item, so a click always
            // reports the item currently shown. The click is logged before the null check, so it
            // is tracked even with no callback.
            itemView.setOnClickListener(v -> {
                trackClick(item);
                if (SaveLayoutAdapter.this.actionListener != null) {
                    actionListener.onItemSelected(item);
                }
            });
        }

        @Override
        public ViewGroup get() {
            return videoHolder;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout resource returned by getItemViewType, so it can be inflated as
        // given.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == topLayoutRes) {
            return new TopViewHolder(view);
        }
        if (viewType == featuredHeadLayoutRes) {
            return new FeaturedHeadViewHolder(view);
        }
        if (viewType == footLayoutRes) {
            return new FootViewHolder(view);
        }
        // Any other type falls through to a featured card.
        return new FeaturedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopViewHolder) {
            ((TopViewHolder) holder).bind();
            return;
        }
        if (holder instanceof FeaturedViewHolder) {
            ((FeaturedViewHolder) holder).bind((SaveFeaturedItem) featuredGroup.items.get(position - 2));
            return;
        }
        if (holder instanceof FeaturedHeadViewHolder) {
            ((FeaturedHeadViewHolder) holder).bind();
            return;
        }
        if (holder instanceof FootViewHolder) {
            ((FootViewHolder) holder).bind();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // No payload means a full bind. RecyclerView also passes an empty list when several
        // changes have been merged.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only Integer payloads for a TopViewHolder have an effect. Other objects, unknown
            // codes, and other holders are skipped, so a row gets no rebind in those cases.
            for (Object o : payloads) {
                if (o instanceof Integer) {
                    int payload = (int) o;
                    if (payload == payloadVipBanner && holder instanceof TopViewHolder) {
                        ((TopViewHolder) holder).updateVipBanner();
                        continue;
                    }
                    if (payload == payloadPreview && holder instanceof TopViewHolder) {
                        ((TopViewHolder) holder).updatePreview();
                        continue;
                    }
                    if (payload == payloadPlayback && holder instanceof TopViewHolder) {
                        ((TopViewHolder) holder).updatePlayback();
                    }
                }
            }
        }
    }

    /**
     * Paints a white fill from the bottom of the header row (position 1) to the bottom of the
     * list. It is drawn in onDraw, so it sits behind the children and gives the featured cards and
     * footer a white background.
     */
    public static class SaveLayoutDecoration extends RecyclerView.ItemDecoration {

        private Paint paint;

        public SaveLayoutDecoration() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (!(parent.getAdapter() instanceof SaveLayoutAdapter)) {
                return;
            }
            int firstBottom = 0;
            int childCount = parent.getChildCount();
            // The scan stops at the first child past the header. If the header is not on screen,
            // firstBottom stays 0 and the whole list area is filled.
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                // A null child ends drawing for this frame without painting anything.
                if (child == null) {
                    return;
                }
                int position = parent.getChildAdapterPosition(child);
                if (position == 1) {
                    firstBottom = child.getBottom();
                } else if (position > 1) {
                    break;
                }
            }
            // Nothing is painted when the header's bottom reaches the list's bottom edge, since
            // the rectangle would be empty.
            if (firstBottom != parent.getHeight()) {
                c.drawRect(0, firstBottom, parent.getWidth(), parent.getHeight(), paint);
            }
        }
    }
}
