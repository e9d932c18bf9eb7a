/*
 * Shows the same promo beans as a thumbnail strip that keeps going: the item count is
 * Integer.MAX_VALUE and each position maps to bean index position % size. One bean index is marked
 * selected; it changes through select, called from outside, or through a tap, which also reports
 * the bean and index to the ThumbClickListener. Either way every visible row is rebound to redraw
 * the highlight.
 */
package com.welnolix.perfectme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.ProVideoBean;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.databinding.ItemProVideoThumbBinding;

import java.util.List;

public class ProVideoThumbAdapter extends RecyclerView.Adapter<ProVideoThumbAdapter.ViewHolder> {

    private Context context;
    private ThumbClickListener listener;

    private List<ProVideoBean> beans;
    /**
     * A bean index, not an adapter position; it starts at 0, so the first bean is highlighted at
     * first.
     */
    private int selected;

    public ProVideoThumbAdapter(Context context, ThumbClickListener listener) {
        this.context = context;
        this.listener = listener;
        beans = ProPriceManager.getInstance().getProVideoBeans();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void select(int position) {
        // Positions reduce modulo the bean count; e.g. with 5 beans, position 12 selects index 2,
        // and a select of the index already selected does nothing.
        int index = position % beans.size();
        if (selected == index) {
            return;
        }
        selected = index;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pro_video_thumb, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // The huge count lets the strip keep scrolling while positions wrap onto the beans.
        return Integer.MAX_VALUE;
    }

    @Override
    public long getItemId(int position) {
        // Each position has its own id, so two rows showing the same bean still differ.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ItemProVideoThumbBinding binding;

        public ViewHolder(View itemView) {
            super(itemView);
            binding = ItemProVideoThumbBinding.bind(itemView);
        }

        public void bind(int position) {
            int index = position % beans.size();
            ProVideoBean bean = beans.get(index);
            binding.tvName.setText(bean.getTag());
            binding.ivIcon.setImageResource(bean.getIconId());
            // The selected row gets a different background resource and text color from the
            // others.
            binding.ivBg.setImageResource(index == selected ? 2131231790 : 2131231791);
            binding.tvName.setTextColor(index == selected ? 0xff808080 : 0xff333333);
            itemView.setOnClickListener(v -> {
                // Tapping the selected row does nothing; otherwise the selection changes before
                // the listener runs, so the listener already sees the new index.
                if (index == selected) {
                    return;
                }
                selected = index;
                if (listener != null) {
                    listener.onThumbClicked(bean, index);
                }
                notifyDataSetChanged();
            });
        }
    }

    public interface ThumbClickListener {
        void onThumbClicked(ProVideoBean bean, int position);
    }
}
