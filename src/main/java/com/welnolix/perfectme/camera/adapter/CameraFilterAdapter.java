/*
 * Lays out the camera filter strip as one flat list of FilterItem rows. Each row's FilterItemType
 * picks its layout and holder: group headers, a collected-filters group, single filters, a "none"
 * entry and dividers. Selection, collected state and clicks all go through a FilterListener, so
 * the adapter only draws what the listener reports. Filter rows also refresh their download state,
 * load a cover thumbnail and show a pro badge at bind time. Integer payloads let callers refresh
 * only the collected marker (1) or reset it (2) without a full rebind.
 */
package com.welnolix.perfectme.camera.adapter;

import app.util2.ProChecker;
import app.util2.ConfigHelper;

import com.bumptech.glide.request.target.Target;

import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.CollectAnimView;
import com.welnolix.video.bean.FilterBean;
import com.welnolix.video.bean.FilterSet;
import com.welnolix.video.download.DownloadState2;
import com.welnolix.video.manager.FilterDownloadUtils;
import com.welnolix.video.plate.adapter.BasicsViewHolder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import app.util6.ShaderDownloader;
import app.util6.ResourcePaths;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.Glide;

public class CameraFilterAdapter extends RecyclerView.Adapter {

    /**
     * Indexed by FilterItemType ordinal, so the order must match the enum. COLLECT, the fifth
     * entry, reuses the group layout, and a new enum value needs a layout at the same index.
     */
    private final List layoutIds = Arrays.asList(R.layout.item_cam_filter_group, R.layout.item_cam_filter, R.layout.item_cam_none, R.layout.item_cam_filter_divier, R.layout.item_cam_filter_group);
    private FilterListener listener;
    /**
     * This raw list must hold only FilterItem objects, because getItemViewType and
     * onBindViewHolder cast each element.
     */
    public List items = new ArrayList<>();

    public enum FilterItemType {
        GROUP, FILTER, NONE, DIVIDER, COLLECT
    }

    /**
     * One row: type chooses the layout and holder, and data carries the FilterSet or FilterBean
     * shown. data is null for rows made with the one-argument constructor.
     */
    public static class FilterItem {
        public FilterItemType type;
        public Object data;

        public FilterItem(FilterItemType type) {
            this.type = type;
        }

        public FilterItem(FilterItemType type, Object data) {
            this.type = type;
            this.data = data;
        }

        /**
         * Value equality on type and data makes two separately built items for the same bean
         * compare equal, in step with hashCode below.
         */
        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            FilterItem item = (FilterItem) obj;
            return type == item.type && Objects.equals(data, item.data);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, data);
        }
    }

    /**
     * Returns the first row whose data equals object, or -1 if none matches. A null object maps to
     * row 0 without searching. For the list [NONE, DIVIDER, filter A], indexOfItem(A) is 2.
     */
    public int indexOfItem(Object object) {
        if (object == null) {
            return 0;
        }

        for (int i = 0; i < items.size(); i++) {
            if (Objects.equals(((FilterItem) items.get(i)).data, object)) {
                return i;
            }
        }
        return -1;
    }

    public List getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal serves both as the view type and as the index into layoutIds.
        FilterItem item = (FilterItem) items.get(position);
        return item.type.ordinal();
    }

    /**
     * Without a listener, no filter is drawn as selected.
     */
    private boolean isFilterSelected(FilterBean filter) {
        if (listener == null) {
            return false;
        }
        return listener.isFilterChecked(filter);
    }

    private boolean isSetSelected(FilterSet set, int position) {
        if (listener == null) {
            return false;
        }
        return listener.isGroupSelected(set, position);
    }

    public interface FilterListener {
        boolean isFilterChecked(FilterBean filter);

        boolean isFilterCollected(FilterBean filter);

        boolean onFilterLongClick(FilterBean bean);

        boolean isGroupSelected(FilterSet set, int position);

        void onGroupClick(FilterSet set);

        void onCollectGroupClick(FilterSet set);

        void onFilterClick(FilterBean filter, boolean filterAbled);

        void onNoneClick(boolean none);
    }

    /**
     * Sends payload 1 to every row. In the payload bind only filter rows react, by re-reading
     * their collected state; group and none rows keep their current binding.
     */
    public void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount(), 1);
    }


    /**
     * 刷新，传入要刷新的filter
     */
    public void refreshItems(Object first, Object second) {
        // Either argument may be null, which targets row 0. Each resolved index gets a full rebind
        // without a payload, for example the previously chosen filter and the newly chosen one.
        int index1 = indexOfItem(first);
        int index2 = indexOfItem(second);
        notifyItemChanged(index1);
        notifyItemChanged(index2);
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    public class FilterGroupHolder extends BasicsViewHolder<FilterSet> {

        private View checkView;
        private TextView titleView;

        public FilterGroupHolder(View itemView) {
            super(itemView);
            checkView = itemView.findViewById(R.id.itemCheckBox);
            titleView = itemView.findViewById(R.id.titleView);
            setMargins(20, 20, 0, 20);
        }

        @Override
        public void bind(int pos, FilterSet data) {
            super.bind(pos, data);
            // The group's position is passed along, so the listener can decide selection by row as
            // well as by set.
            boolean sel = isSetSelected(data, pos);
            itemView.setSelected(sel);
            // INVISIBLE rather than GONE keeps the check mark's space, so the title does not shift
            // when the selection changes.
            checkView.setVisibility(sel ? View.VISIBLE : View.INVISIBLE);
            titleView.setText(data.getDisplayName());
        }

        @Override
        protected void onClick(int pos, FilterSet data) {
            if (listener != null) {
                listener.onGroupClick(data);
            }
        }

    }

    /**
     * Shares the group layout and bind logic; only the click goes to onCollectGroupClick instead
     * of onGroupClick.
     */
    public class FilterCollectGroupHolder extends FilterGroupHolder {
        public FilterCollectGroupHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void onClick(int pos, FilterSet data) {
            if (listener != null) {
                listener.onCollectGroupClick(data);
            }
        }
    }


    public class FilterHolder extends BasicsViewHolder<FilterBean> {

        private TextView titleView;

        private ImageView coverView;
        private ImageView downloadIcon;
        private ImageView loadingView;
        private ImageView checkView;
        private ImageView proView;
        private View selectedMark;
        private CollectAnimView collectView;

        public FilterHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.titleView);
            coverView = itemView.findViewById(R.id.coverView);
            downloadIcon = itemView.findViewById(R.id.downloadIcon);
            loadingView = itemView.findViewById(R.id.loadingView);
            checkView = itemView.findViewById(R.id.checkView);
            proView = itemView.findViewById(R.id.proView);
            selectedMark = itemView.findViewById(R.id.selectedMark);
            collectView = itemView.findViewById(R.id.ci_filter_collect);
            setMargins(12, 4, 0, 10);

        }

        /**
         * Spins the view from 0 to 360 degrees once a second. A repeat count of 1000 means 1001
         * turns, about 1001 seconds in all. Each call builds a new animator.
         */
        private void startRotation(View view) {
            ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "Rotation", 0, 360);
            rotation.setDuration(1000);
            rotation.setRepeatCount(1000);
            rotation.start();
        }

        @Override
        public void bind(int pos, FilterBean data) {
            super.bind(pos, data);

            // 刷新滤镜状态
            FilterDownloadUtils.refreshDownloadState(data);

            // The cover is always requested as jpg because "png", "PNG" and "webp" are replaced
            // wherever they occur: "rose.png" becomes "rose.jpg" and "mist.webp" becomes
            // "mist.jpg". The bean's field itself is rewritten, so later binds find nothing left
            // to replace.
            data.coverName = data.coverName.replace("png", "jpg");
            data.coverName = data.coverName.replace("PNG", "jpg");
            data.coverName = data.coverName.replace("webp", "jpg");

            // The address is the thumbnail directory with its region suffix plus the cover name,
            // passed through ConfigHelper.resolveText before Glide loads it into coverView.
            Glide.with(coverView).load(ConfigHelper.resolveText(ShaderDownloader.appendRegionSuffix(ResourcePaths.thumbnailDir) + data.coverName))
                    .listener(new RequestListener() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            // Once a cover arrives, the check view's animation is cleared and the
                            // view is hidden. Returning false lets Glide still put the image into
                            // coverView.
                            if (checkView != null) {
                                checkView.clearAnimation();
                                checkView.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    })
                    .into(coverView);

            //默认显示下载
            if (data.downloadState == DownloadState2.SUCCESS) {
                loadingView.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
                loadingView.clearAnimation();
            } else if (data.downloadState == DownloadState2.ING) {
                // While a download runs, the loading icon spins and the download icon is hidden;
                // any state other than success or in-progress shows the download icon.
                startRotation(loadingView);
                loadingView.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.GONE);
                loadingView.clearAnimation();
                downloadIcon.setVisibility(View.VISIBLE);
            }

            titleView.setText(data.getDisplayName());
            // The pro badge shows only for pro filters, and only while the pro filter unlock is
            // not granted.
            proView.setVisibility(data.proBean() && !ProChecker.isUnlocked("com.welnolix.perfectme.profilter") ? View.VISIBLE : View.GONE);
            boolean sel = isFilterSelected(data);
            itemView.setSelected(sel);
            selectedMark.setVisibility(sel ? View.VISIBLE : View.GONE);
            updateCollect(data);
            // Set again on every bind so the long press refers to this row's current bean; the
            // listener's return value decides whether the press is consumed.
            itemView.setOnLongClickListener(view -> listener.onFilterLongClick(data));
        }

        @Override
        protected void onClick(int pos, FilterBean data) {
            // Tapping the filter that is already selected does nothing; any other tap reports the
            // filter with filterAbled set to true.
            if (listener != null && !isFilterSelected(data)) {
                listener.onFilterClick(data, true);
            }
        }

        /**
         * Draws the collected marker from the listener's answer; payload 1 calls this.
         */
        public void updateCollect(FilterBean data) {
            if (listener.isFilterCollected(data)) {
                collectView.showCollected();
            } else {
                collectView.showUncollected();
            }
        }

        /**
         * Called for payload 2; it returns the collect view to its reset state without a full
         * rebind.
         */
        public void resetCollect() {
            collectView.reset();
        }
    }

    public class NoneHolder extends BasicsViewHolder<FilterBean> {

        private ImageView noneIcon;
        private View selectedMark;

        public NoneHolder(@NonNull View itemView) {
            super(itemView);
            noneIcon = itemView.findViewById(R.id.noneIcon);
            selectedMark = itemView.findViewById(R.id.selectedMark);
            setMargins(17, 4, 0, 10);
        }

        @Override
        public void bind(int pos, FilterBean data) {
            super.bind(pos, data);
            // The none row counts as selected when the listener reports the null filter as
            // checked.
            boolean sel = isFilterSelected(null);
            itemView.setSelected(sel);
        }

        @Override
        protected void onClick(int pos, FilterBean data) {
            // Always reports true; the none row never sends false.
            if (listener != null) {
                listener.onNoneClick(true);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is a FilterItemType ordinal, so it indexes layoutIds directly.
        View itemView = LayoutInflater.from(parent.getContext()).inflate((Integer) layoutIds.get(viewType), parent, false);
        if (viewType == FilterItemType.GROUP.ordinal()) {
            return new FilterGroupHolder(itemView);
        } else if (viewType == FilterItemType.COLLECT.ordinal()) {
            return new FilterCollectGroupHolder(itemView);
        } else if (viewType == FilterItemType.FILTER.ordinal()) {
            return new FilterHolder(itemView);
        } else if (viewType == FilterItemType.NONE.ordinal()) {
            return new NoneHolder(itemView);
        }
        // DIVIDER, and any unmatched type, falls through to a plain holder that onBindViewHolder
        // never binds.
        return new DividerHolder(itemView);
    }

    static class DividerHolder extends BasicsViewHolder {
        public DividerHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // FilterCollectGroupHolder rows take the group branch because they subclass
        // FilterGroupHolder; divider holders match no branch and stay as inflated.
        if (holder instanceof FilterHolder) {
            FilterHolder filterHolder = (FilterHolder) holder;
            filterHolder.bind(position, (FilterBean) ((FilterItem) items.get(position)).data);
            filterHolder.applyMargins(position, items.size() - 1);
        } else if (holder instanceof FilterGroupHolder) {
            FilterGroupHolder groupHolder = (FilterGroupHolder) holder;
            groupHolder.bind(position, (FilterSet) ((FilterItem) items.get(position)).data);
            groupHolder.applyMargins(position, items.size() - 1);
        } else if (holder instanceof NoneHolder) {
            NoneHolder noneHolder = (NoneHolder) holder;
            // The none row carries no bean, so it binds with null data.
            noneHolder.bind(position, null);
            noneHolder.applyMargins(position, items.size() - 1);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // An empty payload list means a full bind; otherwise each Integer payload is applied in
        // turn.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object p : payloads) {
                // Skips any payload that is not an Integer, any position outside items, and any
                // holder that is not a filter row, so group and none rows ignore payloads.
                if (!(p instanceof Integer) || position < 0 || position >= items.size() || !(holder instanceof FilterHolder)) {
                    continue;
                }
                // 1 refreshes the collected marker from the listener and 2 resets the collect
                // view; other numbers are ignored.
                if ((Integer) p == 1) {
                    FilterHolder filterHolder = (FilterHolder) holder;
                    filterHolder.updateCollect((FilterBean) ((FilterItem) items.get(position)).data);
                } else if ((Integer) p == 2) {
                    FilterHolder filterHolder = (FilterHolder) holder;
                    filterHolder.resetCollect();
                }

            }
        }
    }
}
