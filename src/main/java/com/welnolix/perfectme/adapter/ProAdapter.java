/*
 * Lists purchasable products as cards built from ProBean resource ids, with prices and unlock
 * state looked up in ProPriceManager by SKU. A tap on a locked product starts
 * PurchaseHelper.purchase, unless the price list has loaded empty. A successful purchase is
 * recorded in ProPriceManager, and then every card rebinds so the new check mark shows.
 */
package com.welnolix.perfectme.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.bean.ProBean;
import com.welnolix.perfectme.billing.PurchaseHelper;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.util.ToastHelper;
import com.weltetec.moledetect.R;

import java.util.List;

public class ProAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<ProBean> products;

    public ProAdapter(Activity activity, List<ProBean> products) {
        this.activity = activity;
        this.products = products;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The base class returns 0, so all cards share one view type.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with a null parent, so the layout_ attributes on the layout's root are not
        // applied and RecyclerView supplies default params.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_pro, null);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final Holder holder = (Holder) viewHolder;
        holder.container.setBackgroundResource(products.get(position).getBgSrc());
        holder.descView.setText(activity.getResources().getString(products.get(position).getDes()));
        // Hidden on every bind and shown again below only for an unlocked SKU, because a recycled
        // card may carry an earlier check.
        holder.checkView.setVisibility(View.INVISIBLE);
        ProBean proBean = products.get(position);
        // When the map has no price for the SKU, the price text is left unchanged.
        if (ProPriceManager.getInstance().getSkuPriceMap().containsKey(proBean.getSku())) {
            holder.priceView.setText(ProPriceManager.getInstance().getSkuPriceMap().get(proBean.getSku()));
        }
        if (ProPriceManager.getInstance().isSkuUnlocked(products.get(position).getSku())) {
            holder.checkView.setVisibility(View.VISIBLE);
        }
        holder.titleView.setText(activity.getResources().getString(products.get(position).getTitle()));
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null price list does not stop the tap; only a non-null empty one shows the
                // load_error toast.
                if (ProPriceManager.getInstance().getSkuPriceList() != null && ProPriceManager.getInstance().getSkuPriceList().size() == 0) {
                    ToastHelper.instance.showText(activity.getResources().getString(R.string.load_error));
                    return;
                }
                // An already unlocked product starts no purchase.
                if (ProPriceManager.getInstance().isSkuUnlocked(products.get(position).getSku())) {
                    return;
                }
                PurchaseHelper.purchase(activity, products.get(position).getSku(), new PurchaseHelper.PurchaseCallback() {
                    @Override
                    public void onSuccess() {
                        ProPriceManager.getInstance().recordPurchase(products.get(position).getSku(), false, true);
                        // Rebinding every card refreshes the check marks from isSkuUnlocked; a
                        // failed purchase changes nothing.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        });
    }

    public class Holder extends RecyclerView.ViewHolder {

        private final LinearLayout container;
        private final TextView priceView;
        private final TextView titleView;
        private final TextView descView;
        private final ImageView checkView;

        public Holder(View itemView) {
            super(itemView);
            priceView = itemView.findViewById(R.id.tv_price);
            titleView = itemView.findViewById(R.id.tv_title);
            descView = itemView.findViewById(R.id.tv_des);
            container = itemView.findViewById(R.id.ll_container);
            checkView = itemView.findViewById(R.id.iv_check);
        }
    }
}
