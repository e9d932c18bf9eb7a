/*
 * Shows localized tip strings in a RecyclerView, one row per entry, each rendered as HTML in the
 * language tag GalsaTorManager reports. Callers attach the adapter and then pass a list through
 * setData, which swaps the reference and redraws every row. Rows are inflated from
 * rt_item_tip_list and filled by TipViewHolder.bind.
 */
package com.prilaren.galsator.dialog;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.galsator.GalsaTorManager;
import app.lib.referral.RtIds;
import app.lib.referral.RtLayouts;

import com.prilaren.galsator.model.RTLocalizedText;

import java.util.List;
import java.util.Locale;

public class RTTipListAdapter extends RecyclerView.Adapter<RTTipListAdapter.TipViewHolder> {

    /**
     * Held by reference, not copied. It stays null until setData runs, and getItemCount reports 0
     * while it is null.
     */
    private List<RTLocalizedText> tips;

    public RTTipListAdapter(Context context) {

    }


    @Override
    public int getItemCount() {
        return tips == null ? 0 : tips.size();
    }

    public void setData(List<RTLocalizedText> tipList) {
        this.tips = tipList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(TipViewHolder holder, int position) {

        // Because getItemCount equals tips.size(), the modulo leaves each position unchanged;
        // position 2 of 5 stays 2.
        holder.bind(position % tips.size());
    }

    @NonNull
    @Override
    public TipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(RtLayouts.rt_item_tip_list, parent, false);
        return new TipViewHolder(itemView);
    }

    class TipViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        TipViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(RtIds.tvName);
        }

        void bind(int position ) {
            RTLocalizedText tipText = tips.get(position);
            // A null entry returns early, so a recycled row keeps the text it showed before.
            if (tipText == null) return;

            String cur = tipText.getShowText(GalsaTorManager.getInstance().getSystemLanguageTag());
            // A %s placeholder is filled with the config's forFree text in the same language,
            // formatted under Locale.US.
            if (cur.contains("%s")) {
                cur = String.format(Locale.US, cur, GalsaTorManager.getInstance().getConfig().forFree.getShowText(GalsaTorManager.getInstance().getSystemLanguageTag()));
            }
            textView.setText(Html.fromHtml(cur));
        }
    }
}
