/*
 * Shows a list of RestoreTip entries as rows, each with a title and a content text. setTips swaps
 * in the list and redraws every row. Each ViewHolder gets its two text views through ButterKnife
 * and copies one tip's texts into them.
 */
package com.welnolix.perfectme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnolix.perfectme.bean.RestoreTip;
import com.weltetec.moledetect.R;

import java.util.List;

public class RestorePurchaseAdapter extends RecyclerView.Adapter<RestorePurchaseAdapter.ViewHolder> {


    private List<RestoreTip> tips;

    /**
     * The list is stored as given and every row is redrawn, so a later change to the list shows
     * only after another notify.
     */
    public void setTips(List<RestoreTip> tips){
        this.tips = tips;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never reached while tips is null.
        return tips == null ? 0 : tips.size();
    }

    @NonNull
    @Override
    public RestorePurchaseAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(2131558694, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(tips.get(position));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.tv_title)
        TextView tvTitle;

        @BindView(R.id.tv_content)
        TextView tvContent;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Fills tvTitle and tvContent through the matching ViewBinding class, so both fields
            // are set before bind() runs.
            ButterKnife.bind(this, itemView);
        }

        public void bind(RestoreTip tip){
            tvTitle.setText(tip.getLcTitle());
            tvContent.setText(tip.getLcContent());
        }
    }

}
