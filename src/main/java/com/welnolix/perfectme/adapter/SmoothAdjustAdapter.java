/*
 * Shows six circle drawables for choosing a smoothing level in FaceActivity, with item 2 selected
 * at first. Tapping a different item moves the selection, calls activity.selectSmoothTab with the
 * new position and rebinds so the selector drawables change state. setSelectIndex moves the
 * selection in code, but it forwards to selectSmoothTab only on its first call. Later calls just
 * move the highlight. The constructor casts its argument, so it must be given a FaceActivity.
 */
package com.welnolix.perfectme.adapter;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.FaceActivity;

import java.util.Arrays;
import java.util.List;

public class SmoothAdjustAdapter extends RecyclerView.Adapter {
    private FaceActivity activity;
    private int selectIndex;
    private List<Integer> srcList;
    /**
     * Set after the first setSelectIndex call, so that only one programmatic selection reaches the
     * activity.
     */
    private boolean firstClick;

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        if (!firstClick) {
            firstClick = true;
            activity.selectSmoothTab(selectIndex);
        }
        notifyDataSetChanged();
    }

    public SmoothAdjustAdapter(Activity activity) {
        this.activity = (FaceActivity) activity;
        firstClick = false;
        initSrc();
        // The third circle starts highlighted, but the constructor does not call selectSmoothTab.
        selectIndex = 2;
    }

    private void initSrc() {
        srcList = Arrays.asList(R.drawable.selector_slim_adjust_circle0,
                R.drawable.selector_slim_adjust_circle1, R.drawable.selector_slim_adjust_circle2,
                R.drawable.selector_slim_adjust_circle3, R.drawable.selector_slim_adjust_circle4,
                R.drawable.selector_slim_adjust_circle5);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout_ attributes on the item's root view are not applied when
        // inflating.
        View view = LayoutInflater.from(activity).inflate(R.layout.recycle_item_smooth_adjust,
                null);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 final int position) {
        Holder viewHolder = (Holder) holder;
        viewHolder.iv_icon.setImageResource(
                srcList.get(position));

        // The selected state drives the selector drawable, so the highlighted circle comes from
        // its resource rather than from code.
        if (position == selectIndex) {
            viewHolder.iv_icon.setSelected(true);
        } else {
            viewHolder.iv_icon.setSelected(false);
        }
        viewHolder.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the already selected item does nothing, so the activity is not notified
                // twice.
                if (position != selectIndex) {
                    selectIndex = position;
                    activity.selectSmoothTab(position);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids equal positions.
        return position;
    }

    @Override
    public int getItemCount() {
        return srcList.size();
    }

    public interface CallBack {
        void addSeffect(int position);
    }

    public class Holder extends RecyclerView.ViewHolder {
        private final ImageView iv_icon;

        public Holder(View itemView) {
            super(itemView);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }
}
