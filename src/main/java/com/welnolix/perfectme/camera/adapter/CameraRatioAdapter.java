/*
 * Shows TabBean choices as icon-and-label MenuView cells on top of BasicsAdapter, which supplies
 * the items, selectedPosition, listener and select used here. A tap goes to the listener first,
 * and the tab becomes selected only if the listener agrees. FillDecoration pads items so each one
 * sits centred in an equal share of the list's width.
 */
package com.welnolix.perfectme.camera.adapter;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.view.MenuView;
import com.welnolix.video.bean.TabBean;
import com.welnolix.video.plate.adapter.BasicsAdapter;
import com.welnolix.video.plate.adapter.BasicsViewHolder;

import app.util7.DensityUtil;

public class CameraRatioAdapter extends BasicsAdapter<TabBean> {

    @NonNull
    @Override
    public BasicsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each cell is a MenuView built in code rather than inflated; viewType is ignored because
        // every row looks the same.
        MenuView menuView = new MenuView(parent.getContext(), true);
        menuView.setTextColor(Color.WHITE);
        menuView.setDrawableSize(DensityUtil.dp(42f));
        menuView.setTextTransY(DensityUtil.dp(3f));
        return new RatioHolder(menuView);
    }

    class RatioHolder extends BasicsViewHolder<TabBean> {
        private MenuView menuView;

        public RatioHolder(@NonNull MenuView menuView) {
            super(menuView);
            this.menuView = menuView;
        }

        @Override
        public void bind(int pos, TabBean data) {
            bindItem(pos, data);
        }

        @Override
        protected void onClick(int pos, TabBean data) {
            onItemClick(pos, data);
        }

        public void bindItem(int pos, TabBean tab) {
            super.bind(pos, tab);
            menuView.setDrawable(tab.iconId);
            menuView.setText(tab.name);
            // A row is drawn selected when its position equals the adapter's selectedPosition.
            menuView.setSelected(CameraRatioAdapter.this.selectedPosition == pos);
        }

        protected void onItemClick(int pos, TabBean tab) {
            // With no listener, or a listener that returns false, the tap changes nothing.
            if (CameraRatioAdapter.this.listener != null && CameraRatioAdapter.this.listener.onItemClick(pos, tab, true)) {
                CameraRatioAdapter.this.select(tab);
            }
        }
    }

    public static class FillDecoration extends RecyclerView.ItemDecoration {
        private final int divisor;

        public FillDecoration(int divisor) {
            this.divisor = divisor;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (parent.getChildCount() < 0) return;
            // Splits the parent width into divisor equal slots and pads each side by half the
            // leftover space. With width 1080, divisor 4 and a 200-pixel item, each side gets (270
            // - 200) * 0.5 = 35 pixels. The slot width uses integer division.
            outRect.left = outRect.right = (int) (((parent.getWidth() / divisor) - view.getWidth()) * 0.5f);
        }
    }
}
