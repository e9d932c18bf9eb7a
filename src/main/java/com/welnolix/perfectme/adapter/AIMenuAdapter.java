/*
 * Lists the AI edit menu entries from AIDataManager, one icon and title per entry, and marks one
 * entry as selected. The selection shows through the icon's selected state at selectedPosition.
 * Each entry's click goes to a MenuClickListener built from this adapter and the entry's position.
 */
package com.welnolix.perfectme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.AIEditActivity;
import com.welnolix.perfectme.bean.AIMenuBean;
import com.welnolix.perfectme.data.AIDataManager;

import java.util.List;

public class AIMenuAdapter extends RecyclerView.Adapter {

    AIEditActivity activity;

    private List<AIMenuBean> menus;
    /**
     * Starts at 1, so the second entry is highlighted before any click; position 0 is the entry
     * drawn with the divider.
     */
    public int selectedPosition = 1;

    public AIMenuAdapter(AIEditActivity activity) {
        this.activity = activity;
        // Read once here; nothing in this adapter fetches the list again, and the item count
        // follows its size.
        this.menus = AIDataManager.getInstance().getMenuList();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
        Holder holder = (Holder) holder0;
        holder.icon.setImageResource(menus.get(position).getSrc());
        holder.title.setText(menus.get(position).getType());
        // Only the first entry shows the divider view.
        holder.divider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        // Sets the icon's selected state, which state-aware drawables can render; only the entry
        // at selectedPosition gets it.
        holder.icon.setSelected(position == selectedPosition);
        holder.mainLayout.setOnClickListener(new MenuClickListener(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_ai_item, null);
        return new Holder(view);
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private LinearLayout mainLayout;
        private View divider;

        public Holder(View v) {
            super(v);
            icon = v.findViewById(R.id.iv_icon);
            title = v.findViewById(R.id.tv_type);
            divider = v.findViewById(R.id.line);
            mainLayout = v.findViewById(R.id.ll_main);
        }
    }

}
