/*
 * Shows expression items in a RecyclerView. The list is replaced as a whole by setData, and one
 * selected position is highlighted. The selected row shows the like marker and its share and
 * bundle icons. Pro items show the ad marker when the user isn't pro. The "None" entry shows a
 * dark mask, and any other entry shows a Glide-loaded thumbnail. Clicks go to the listener as
 * positions, and the selection changes only through setSelectedPosition.
 */
package com.welnolix.perfectme.adapter.expression;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.bean.expression.ExpressionItemBean;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.databinding.RvItemExpressionBinding;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ExpressionAdapter extends RecyclerView.Adapter<ExpressionAdapter.ExpressionViewHolder> {

    private List items = new ArrayList<>();
    private final ExpressionItemClickListener itemClickListener;
    /**
     * Starts at 0, so the first row shows as selected until setSelectedPosition is called.
     */
    private int selectedPosition;

    public ExpressionAdapter(ExpressionItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(ExpressionViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public ExpressionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ExpressionViewHolder(RvItemExpressionBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    /**
     * Positions at or past the list size are ignored. Both the old and the new row are
     * invalidated, and they rebind on a later layout pass, after the field holds the new value;
     * moving from 2 to 5 redraws rows 2 and 5.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (selectedPosition >= items.size()) {
            return;
        }

        notifyItemChanged(this.selectedPosition);
        notifyItemChanged(selectedPosition);
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The list is kept by reference and every row is rebound, while selectedPosition is left as it
     * was.
     */
    public void setData(List items) {
        this.items = items;

        notifyDataSetChanged();
    }

    class ExpressionViewHolder extends RecyclerView.ViewHolder {

        private final RvItemExpressionBinding binding;

        public ExpressionViewHolder(@NonNull RvItemExpressionBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(int position) {
            ExpressionItemBean expressionItemBean = (ExpressionItemBean) items.get(position);
            binding.like.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);

            binding.iWatchAd.setVisibility(expressionItemBean.pro && !ProManager.isPro() ? View.VISIBLE : View.INVISIBLE);
            binding.title.setText(expressionItemBean.getRealDisplayName());

            // The "None" entry gets the dark mask with no avatar, share or bundle icon, and no
            // thumbnail load is started for it.
            if (Objects.equals(expressionItemBean.innerName, "None")) {
                binding.darkMask.setVisibility(View.VISIBLE);
                binding.avatar.setVisibility(View.INVISIBLE);
                binding.shareIcon.setVisibility(View.INVISIBLE);
                binding.ivBundle.setVisibility(View.INVISIBLE);
            } else {
                binding.shareIcon.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
                binding.ivBundle.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
                binding.darkMask.setVisibility(View.INVISIBLE);
                binding.avatar.setVisibility(View.VISIBLE);
                Glide.with(binding.avatar).load(expressionItemBean.getRealThumb()).into(binding.avatar);
            }

            binding.getRoot().setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            });
        }
    }

    public interface ExpressionItemClickListener {
        void onItemClick(int position);
    }
}
