/*
 * Shows the image list that InsManager's data provides when the adapter is constructed. Each image
 * is loaded from the bundled assets under ins/ when such an asset exists, and otherwise from the
 * path under ResourcePaths.insPath. The list reference is fetched only once, in the constructor.
 */
package com.welnolix.perfectme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.InsManager;
import app.util6.ResourcePaths;
import com.welnolix.perfectme.util.FileUtil;
import com.welnolix.perfectme.util.ImageLoadUtil;

import java.util.List;

public class InsAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<String> images;

    public InsAdapter(Context context) {
        this.context = context;
        images = InsManager.getInstance().getData().getImages();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply the positions.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a holder bound at one position is never reused
        // for another.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Holder h = (Holder) holder;
        String image = images.get(position);
        // A bundled asset takes priority over a file of the same name under ResourcePaths.insPath.
        if (FileUtil.isAssetExist("ins/" + image)) {
            ImageLoadUtil.loadAssetImage(context,
                    "ins/" + image, h.image);
        } else {
            ImageLoadUtil.loadWithOptions(context,
                    h.image,
                    ResourcePaths.insPath + image, false, null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_ins, null);
        return new Holder(view);
    }

    public class Holder extends RecyclerView.ViewHolder {
        private ImageView image;

        public Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.adjust_item_img);
        }
    }
}
