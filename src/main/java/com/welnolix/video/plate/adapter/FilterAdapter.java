/*
 * A filter menu list that mixes four row kinds in one List<Object>: an optional leading "none"
 * row, FilterSet group headers, FilterBean filters, and null entries drawn as dividers. The view
 * type comes from the position and the entry's class, and its ordinal picks both the layout and
 * the holder class. Holders read the current selection (currentSet, selectedFilter) from
 * RedactFilterPlate and send clicks to the plate's menuAdapter listener, not to the adapter that
 * built them. Filter rows also refresh download icons, the pro badge and the cover image, showing
 * a spinner the first time each filter name appears.
 */
package com.welnolix.video.plate.adapter;

import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.video.manager.FilterDownloadUtils;
import app.device2.EncryptUtil;
import app.device2.TabUnlocks;
import com.welnolix.video.download.DownloadState2;
import app.image.ImageLoader;

import com.welnolix.perfectme.R;
import app.util6.ResourcePaths;
import com.welnolix.video.bean.FilterBean;
import com.welnolix.video.bean.FilterSet;
import com.welnolix.video.plate.RedactFilterPlate;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Uses the raw adapter type so holders of different generic types can share one list.
 */
public class FilterAdapter extends RecyclerView.Adapter {

    public interface OnFilterListener {
        void onNoneClicked();

        void onGroupClicked(FilterSet group);

        void onFilterClicked(FilterBean filter);
    }

    /**
     * Each entry's class decides its row kind, and null means a divider. setItems replaces the
     * whole list.
     */
    public List<Object> items = new ArrayList<>();
    public OnFilterListener listener;
    /**
     * Holders dereference this once when they are created and keep a strong reference to the plate
     * from then on.
     */
    private WeakReference<RedactFilterPlate> plateRef;
    //记录已显示过封面的滤镜名，首次显示时播放加载的转圈动画
    public Set<String> selectedNames = new HashSet<>();
    //为 true 时第一个Item固定为“原图”项
    private boolean showNoneItem = true;
    //如果增加类型 item 需要 增加 这个 集合，顺序与 ViewType 一致
    private List<Integer> itemLayoutIds = Arrays.asList(
            R.layout.item_filter_group,
            R.layout.item_filter,
            R.layout.item_filter_none,
            R.layout.item_filter_divider
    );

    public FilterAdapter(RedactFilterPlate plate) {
        this.plateRef = new WeakReference<>(plate);
    }

    /**
     * With showNoneItem false, position 0 is typed like any other entry.
     */
    public FilterAdapter(RedactFilterPlate plate, boolean showNoneItem) {
        this.plateRef = new WeakReference<>(plate);
        this.showNoneItem = showNoneItem;
    }

    public void setOnFilterListener(OnFilterListener l) {
        listener = l;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = items.get(position);
        ViewType type;
        //如果 对应的集合，有Item，是第一个Item，那么默认第一个Item是 “原图” ，其他情况viewType 涵盖了滤镜，空，和滤镜分类三种情形
        if (showNoneItem && position == 0) {
            // Position 0 becomes NONE whatever it holds, and NoneHolder never reads that entry.
            // For example, [x, set, filter, null] gives ordinals 2, 0, 1, 3.
            type = ViewType.NONE;
        } else if (obj == null) {
            type = ViewType.DIVIDER;
        } else {
            type = obj instanceof FilterSet ? ViewType.GROUP : ViewType.FILTER;
        }
        // The ordinal doubles as the index into itemLayoutIds in onCreateViewHolder.
        return type.ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // DividerHolder matches no branch, so divider rows get no bind, no click handler and no
        // margins.
        if (holder instanceof GroupHolder) {
            ((GroupHolder) holder).bind(position, (FilterSet) items.get(position));
            ((GroupHolder) holder).applyMargins(position, items.size() - 1);
        } else if (holder instanceof FilterHolder) {
            ((FilterHolder) holder).bind(position, (FilterBean) items.get(position));
            ((FilterHolder) holder).applyMargins(position, items.size() - 1);
        } else if (holder instanceof NoneHolder) {
            ((NoneHolder) holder).bind(position, null);
            ((NoneHolder) holder).applyMargins(position, items.size() - 1);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The layout is chosen by ordinal, so reordering ViewType changes which layout each row
        // kind inflates.
        View itemView = inflater.inflate(itemLayoutIds.get(viewType), parent, false);
        if (viewType == ViewType.GROUP.ordinal()) {
            return new GroupHolder(itemView, plateRef);
        } else if (viewType == ViewType.FILTER.ordinal()) {
            return new FilterHolder(itemView, plateRef);
        } else if (viewType == ViewType.NONE.ordinal()) {
            return new NoneHolder(itemView, plateRef);
        }
        // Only the DIVIDER ordinal reaches this line.
        return new DividerHolder(itemView);
    }

    /**
     * The caller's list is used as it is, without a copy.
     */
    public void setItems(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 分类Item
     */
    static class GroupHolder extends BasicsViewHolder<FilterSet> {
        private RedactFilterPlate plate;
        private View dividerView;
        private TextView titleText;

        public GroupHolder(@NonNull View itemView, WeakReference<RedactFilterPlate> plate) {
            super(itemView);
            // The plate is resolved here, once per holder, not on each bind.
            this.plate = plate.get();
            dividerView = itemView.findViewById(R.id.divider_view);
            titleText = itemView.findViewById(R.id.display_name);
            setMargins(20, 20, 0, 20);
        }

        @Override
        public void bind(int position, FilterSet entity) {
            super.bind(position, entity);
            // The group is matched against plate.currentSet by identity. An unselected header
            // keeps its divider INVISIBLE rather than GONE, so the row height does not change.
            boolean selected = entity == plate.currentSet;
            itemView.setSelected(selected);
            dividerView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            titleText.setText(entity.getDisplayName());
        }

        @Override
        protected void onClick(int position, FilterSet group) {
            // Goes through plate.menuAdapter's listener, so every FilterAdapter created for this
            // plate reports to that one listener.
            OnFilterListener adapterListener = plate.menuAdapter.listener;
            if (adapterListener != null) {
                adapterListener.onGroupClicked(group);
            }
        }
    }

    static class NoneHolder extends BasicsViewHolder<FilterBean> {
        private RedactFilterPlate plate;
        private ImageView iconView;
        private View selectedMark;

        public NoneHolder(@NonNull View itemView, WeakReference<RedactFilterPlate> plate) {
            super(itemView);
            this.plate = plate.get();
            iconView = itemView.findViewById(R.id.icon_view);
            selectedMark = itemView.findViewById(R.id.selected_mark);
            setMargins(17, 4, 0, 10);
        }

        @Override
        public void bind(int position, FilterBean entity) {
            super.bind(position, entity);
            // The none row counts as selected whenever no filter is chosen; its entity is always
            // null.
            boolean selected = plate.selectedFilter == null;
            itemView.setSelected(selected);
        }

        @Override
        protected void onClick(int position, FilterBean tabInfo) {
            OnFilterListener adapterListener = plate.menuAdapter.listener;
            if (adapterListener != null) {
                adapterListener.onNoneClicked();
            }
        }
    }

    /**
     * 分割线Item
     */
    static class DividerHolder extends BasicsViewHolder<FilterBean> {
        public DividerHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * 对应的滤镜Item
     */
    static class FilterHolder extends BasicsViewHolder<FilterBean> {

        private RedactFilterPlate plate;
        private ImageView coverView;
        private ImageView downloadedIcon;
        private ImageView downloadingIcon;
        private ImageView coverLoading;
        private ImageView proBadge;
        private View selectedMark;
        private TextView titleText;

        public FilterHolder(@NonNull View itemView, WeakReference<RedactFilterPlate> plate) {
            super(itemView);
            this.plate = plate.get();
            titleText = itemView.findViewById(R.id.display_name);
            coverView = itemView.findViewById(R.id.cover_view);
            downloadedIcon = itemView.findViewById(R.id.downloaded_icon);
            downloadingIcon = itemView.findViewById(R.id.downloading_icon);
            coverLoading = itemView.findViewById(R.id.browse_cover_loading);
            proBadge = itemView.findViewById(R.id.pro_badge);
            selectedMark = itemView.findViewById(R.id.selected_mark);
            setMargins(12, 4, 0, 10);
        }

        //点击 滤镜 进行的判断分支选择Event
        @Override
        protected void onClick(int position, FilterBean filter) {
            OnFilterListener adapterListener = plate.menuAdapter.listener;
            // Tapping the filter that is already selected does nothing.
            if (adapterListener != null && filter != plate.selectedFilter) {
                adapterListener.onFilterClicked(filter);
            }
        }

        /**
         * 绑定 对应的滤镜资源加载
         */
        @Override
        public void bind(int position, FilterBean entity) {
            super.bind(position, entity);

            // The state is refreshed first so the download-icon branches below see the current
            // downloadState.
            FilterDownloadUtils.refreshDownloadState(entity);
            // This rewrites the bean's own cover name, replacing every occurrence of these
            // substrings anywhere in it, e.g. "a.webp" becomes "a.jpg". Repeated binds leave an
            // already rewritten name unchanged.
            entity.coverName = entity.coverName.replace("png", "jpg");
            entity.coverName = entity.coverName.replace("PNG", "jpg");
            entity.coverName = entity.coverName.replace("webp", "jpg");
            // The thumbnail directory joined with the cover name is turned into the URL the
            // ImageLoader fetches.
            String coverPath = EncryptUtil.encryptUrl(ResourcePaths.thumbnailDir + entity.coverName);

            // The name set lives on plate.menuAdapter, so the spinner shows once per filter name
            // for as long as that set is kept.
            if (!plate.menuAdapter.selectedNames.contains(entity.name)) {
                plate.menuAdapter.selectedNames.add(entity.name);
                //首次显示时播放转圈圈这个动画
                coverLoading.setVisibility(View.VISIBLE);
                startRotation(coverLoading);
            }
            ImageLoader loader = ImageLoader.fromUrl(coverPath);
            // Only a successful load stops the spinner. Both callbacks return false, which lets
            // Glide go on with its normal target handling.
            loader.setListener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (coverLoading != null) {
                        coverLoading.clearAnimation();
                        coverLoading.setVisibility(View.GONE);
                    }
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }
            });
            loader.loadInto(coverView);

            //下载完成
            if (entity.downloadState == DownloadState2.SUCCESS) {
                // Downloaded: both status icons are hidden and any leftover spin is stopped.
                downloadingIcon.setVisibility(View.GONE);
                downloadedIcon.setVisibility(View.GONE);
                downloadingIcon.clearAnimation();
            } else if (entity.downloadState == DownloadState2.ING) {
                //正在下载
                startRotation(downloadingIcon);
                // Downloading: a new rotation is started on every bind while the state stays ING.
                downloadingIcon.setVisibility(View.VISIBLE);
                downloadedIcon.setVisibility(View.GONE);
            } else {
                //未下载
                downloadingIcon.setVisibility(View.GONE);
                downloadingIcon.clearAnimation();
                // Neither downloaded nor downloading: the icon that is shown is downloadedIcon.
                downloadedIcon.setVisibility(View.VISIBLE);
            }

            titleText.setText(entity.getDisplayName());

            //付费滤镜 并且 尚未解锁
            boolean showPro = entity.proBean() && !TabUnlocks.isPackageUnlocked("com.welnolix.perfectme.profilter");
            proBadge.setVisibility(showPro ? View.VISIBLE : View.GONE);

            // The filter is matched against plate.selectedFilter by identity, like the none and
            // group rows.
            boolean selected = entity == plate.selectedFilter;
            itemView.setSelected(selected);
            selectedMark.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        private void startRotation(View view) {
            // Each turn takes 1000 ms and repeats 1000 more times, about 1001 seconds in all,
            // unless clearAnimation stops it first.
            ObjectAnimator roAnimator = ObjectAnimator.ofFloat(view, "Rotation", 0f, 360f);
            roAnimator.setDuration(1000);
            roAnimator.setRepeatCount(1000);
            roAnimator.start();
        }
    }

    /**
     * Ordinals serve as view type ints: GROUP 0, FILTER 1, NONE 2, DIVIDER 3.
     */
    private enum ViewType {
        GROUP,
        FILTER,
        NONE,
        DIVIDER
    }
}
