/*
 * A horizontal strip of feature items with a title. The constructor inflates the layout, binds its
 * views and attaches a FuncL3Adapter to the CoreRecyclerView, so every public method can use the
 * adapter and list at once. Callers pass in the items and a selection listener. They then drive
 * the strip through scroll, refresh and padding calls that go straight to the adapter or list.
 * setTitleVisible shrinks the strip by ImageCorePlate.PAD_HEIGHT when the title row is hidden.
 */
package com.welnolix.perfectme.editplate.plate;

import app.listener.ResultListener;

import func.AppEvent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.editplate.adapter.FuncL3Adapter;
import com.welnolix.perfectme.view.CoreRecyclerView;
import com.welnolix.video.view.StartLinearLayoutManager;

import java.util.List;

import app.util7.DensityUtil;

/**
 * 功能UI 底部可以使用 RecyclerView 滚动浏览的功能组
 */
public class FuncL3Plate extends FrameLayout {

    @BindView(R.id.rec)
    public CoreRecyclerView rec;

    @BindView(R.id.bg_view)
    ImageView bgView;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.pad_view)
    View padView;

    private FuncL3Adapter adapter;

    public FuncL3Plate(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Inflating with attachToRoot true makes this FrameLayout the parent.
        // ButterKnife.bind(this) can therefore find the bound ids, and it must come after
        // inflation or its lookups fail.
        LayoutInflater.from(getContext()).inflate(R.layout.plate_func_l3, this, true);
        ButterKnife.bind(this);

        setupRecycler();
    }

    private void setupRecycler() {
        adapter = new FuncL3Adapter(getContext());

        // Horizontal and not reversed, so position 0 sits at the left edge and scrollToStart
        // returns to it.
        StartLinearLayoutManager lm = new StartLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        rec.setAdapter(adapter);
        rec.setLayoutManager(lm);
    }


    public void setCallback(ResultListener listener) {
        adapter.setListener(listener);
    }


    public void setItems(List<AppEvent> items) {
        adapter.setData(items);
    }


    /**
     * 根据 funcId 获取对应的 ViewHolder
     *
     * @return 如果没有实例化ViewHolder则返回null
     */
    @Nullable
    public RecyclerView.ViewHolder findViewHolder(int funcId) {
        // indexOfId gives -1 for an id that is not in the data. A valid position can still yield
        // null when its item is scrolled off or not yet laid out.
        int position = adapter.indexOfId(funcId);
        if (position == -1) {
            return null;
        }

        return rec.findViewHolderForAdapterPosition(position);
    }


    public void refreshData() {
        adapter.notifyDataSetChanged();
    }

    public void scrollToEnd() {
        rec.scrollToPosition(adapter.getItemCount() - 1);
    }

    public void scrollToStart() {
        rec.scrollToPosition(0);
    }

    public void smoothScrollToStart() {
        rec.smoothScrollToPosition(0);
    }

    public void setCoreRvCallback(CoreRecyclerView.ScrollCallback scrollCallback) {
        rec.setCoreRvCallback(scrollCallback);
    }

    public void setTitle(String titleStr) {
        title.setText(titleStr);
    }

    public void setTitleVisible(boolean visible) {
        title.setVisibility(visible ? View.VISIBLE : View.GONE);
        padView.setVisibility(visible ? View.VISIBLE : View.GONE);

        // A hidden title takes PAD_HEIGHT off both views: the background becomes dp(122) minus
        // dp(38) and the list dp(138) minus dp(38). A visible title keeps the full heights.
        int padHeight = visible ? 0 : ImageCorePlate.PAD_HEIGHT;
        bgView.getLayoutParams().height = DensityUtil.dp(122.0F) - padHeight;
        bgView.requestLayout();

        rec.getLayoutParams().height = DensityUtil.dp(138.0F) - padHeight;
        rec.requestLayout();

        adapter.setSelectedIndex(-padHeight);
    }

    public void setPadding(int paddingL) {
        adapter.setPadding(paddingL);
    }
}
