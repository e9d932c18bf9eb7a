/*
 * Shows a horizontal row of face menu items (icon, name and an optional pro badge) and keeps one
 * selected index. The icon and text resource ids come from the CommonBean's getInt2 and getInt1,
 * and isB1 marks a pro item. A tap on an unselected item moves selectedPosition, redraws the whole
 * list and then tells the ItemSelectListener. Item widths are computed from the screen width when
 * each view is created.
 */
package com.welnolix.perfectme.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.CommonBean;
import com.welnolix.perfectme.data.ProPriceManager;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.ScreenUtil;
import com.welnolix.perfectme.util.LocationHelper;

import java.util.List;

public class FaceMenuAdapter extends RecyclerView.Adapter{
    private Activity activity;
    private List<CommonBean> items;
    /**
     * Starts at 0, so the first item is drawn as selected until a tap changes it.
     */
    public int selectedPosition;
    private ItemSelectListener listener;
    private boolean compactMode;

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position gets its own view type, so RecyclerView never reuses a holder built for one
     * position at another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Holder holder = (Holder) viewHolder;
        CommonBean item = this.items.get(position);
        holder.iconView.setImageResource(item.getInt2());
        holder.nameView.setText(activity.getString(item.getInt1()));
        holder.nameView.setSelected(position == selectedPosition);
        holder.iconView.setSelected(position == selectedPosition);
        boolean showPro = false;
        // The badge shows only for items flagged by isB1, while the face retouch SKU is still
        // locked and LocationHelper does not report a China user.
        if (item.isB1()) {
            ProPriceManager.getInstance();
            showPro = !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.faceretouch") && !LocationHelper.getInstance().isChinaUser();
        }
        holder.proView.setVisibility(showPro ? View.VISIBLE : View.GONE);
        // The listener is rebuilt on each bind and captures that bind's position. Tapping the
        // selected item is ignored, and any other tap redraws every row so the highlight moves.
        holder.container.setOnClickListener(v -> {
            if(selectedPosition!=position) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflating with a null parent drops the XML root's layout params, which is why
        // RelativeLayout params are set below.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_face_menu, null);
        if (compactMode) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Up to five items split the screen width evenly; more items use width/5.5 on screens
            // at least 1080 px wide and width/4.7 otherwise. E.g. at 1080 px, 4 items get 270 px
            // each and 8 items get 196 px (1080/5.5 = 196.4, truncated).
            int maxItemWidth = (int)(ScreenUtil.getScreenWidth() >= 1080 ? ScreenUtil.getScreenWidth() / 5.5 : ScreenUtil.getScreenWidth() / 4.7);
            lp.width = items.size() <= 5 ? ScreenUtil.getScreenWidth() / items.size() : maxItemWidth;
            view.setLayoutParams(lp);
        } else {
            // Same rule on the screen width minus 20 dp, with 5.4 as the divisor below 1080. E.g.
            // 1080 px at density 3 gives 1020, so 5 items get 204 px and 7 items get 188 px
            // (1020/5.4).
            int width = ScreenUtil.getScreenWidth() - DensityUtil.dpToPx(20.0f);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int maxItemWidth = (int)(width >= 1080 ? width / 5.5 : width / 5.4);
            lp.width = items.size() <= 5 ? width / items.size() : maxItemWidth;
            view.setLayoutParams(lp);
        }
        return new Holder(view);
    }


    /**
     * The list is held by reference; getItemCount and onBindViewHolder read it directly.
     */
    public FaceMenuAdapter(Activity activity, boolean compactMode, List<CommonBean> items, ItemSelectListener listener) {
        this.activity = activity;
        this.compactMode = compactMode;
        this.items = items;
        this.listener = listener;
    }
    public class Holder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private TextView nameView;
        private ImageView iconView;
        private ImageView proView;
        public Holder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.face_menu_container);
            nameView = itemView.findViewById(R.id.face_menu_name);
            iconView = itemView.findViewById(R.id.face_menu_icon);
            proView = itemView.findViewById(R.id.face_menu_pro);
        }
    }
    public interface ItemSelectListener{
        void onItemSelected(int position);
    }

}
