/*
 * Lists five texture thumbnails for the crop screen, and the constructor's type (0 to 4) picks
 * which set of asset names is shown. A tap loads the full asset bitmap and hands it, with the
 * type, to the hosting CropActivity as a tiled background. It also records the name in the static
 * selectedName. selectedPos and lastPos together let a tap redraw only the old and new rows
 * instead of the whole list.
 */
package com.welnolix.perfectme.adapter;

import android.content.Context;
import app.util6.ImageLoadHelper;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.CropActivity;
import com.welnolix.perfectme.util.BitmapFileWriter;
import com.welnolix.perfectme.util.ImageLoadUtil;

import analytics.events.EventLogger;

public class BackgroundTextureAdapter extends RecyclerView.Adapter<BackgroundViewHolder> {

    private Context context;
    /**
     * Kept so that each tap can pass it on to setTiledBackground along with the bitmap.
     */
    private int type;
    private OnSelectListener listener;

    private String[] names;
    private String[] editBgNames = {"e_bg_1.webp", "e_bg_2.webp", "e_bg_3.webp", "e_bg_4.webp", "e_bg_5.webp"};
    private String[] lBgNames = {"l_bg_1.webp", "l_bg_2.webp", "l_bg_3.webp", "l_bg_4.webp", "l_bg_5.webp"};
    private String[] aBgNames = {"a_bg_1.webp", "a_bg_2.webp", "a_bg_3.webp", "a_bg_4.webp", "a_bg_5.webp"};
    private String[] dBgNames = {"d_bg_1.webp", "d_bg_2.webp", "d_bg_3.webp", "d_bg_4.webp", "d_bg_5.webp"};
    private String[] dailyBgNames = {"daily_bg_1.webp", "daily_bg_2.webp", "daily_bg_3.webp", "daily_bg_4.webp", "daily_bg_5.webp"};

    private int selectedPos = -1;
    private int lastPos = -1;
    /**
     * Static, so the last tapped name is shared by every instance and outlives this adapter;
     * nothing here resets it.
     */
    public static String selectedName;

    public BackgroundTextureAdapter(Context context, int type, OnSelectListener listener) {
        this.context = context;
        this.type = type;
        this.listener = listener;

        // Only types 0 to 4 assign names, and both getItemCount and binding read names.
        switch (type) {
            case 0:
                names = editBgNames;
                break;
            case 1:
                names = lBgNames;
                break;
            case 2:
                names = aBgNames;
                break;
            case 3:
                names = dBgNames;
                break;
            case 4:
                names = dailyBgNames;
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public BackgroundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_background_gradient, parent, false);
        return new BackgroundViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BackgroundViewHolder holder, int position) {
        holder.imageView.setImageDrawable(null);
        holder.applyMargins(position, names.length - 1);
        String name = names[position];
        holder.selectedView.setVisibility(selectedPos == position ? View.VISIBLE : View.INVISIBLE);
        // Thumbnails sit under res_bg/thumb/ with the same name, so "e_bg_1.webp" loads
        // "res_bg/thumb/e_bg_1.webp". The jpg-to-png swap changes only names that contain "jpg".
        ImageLoadHelper.loadEncryptedAsset(context, "res_bg/thumb/" + name.replace("jpg", "png"), holder.imageView, true, true);

        holder.imageView.setOnClickListener(v -> {
            selectedPos = position;
            selectedName = name;
            EventLogger.logResourceUseNamed("click", "background", "", name);
            // The full-size texture is read from res_bg/ inside the click handler, so this load
            // runs on the main thread before the activity gets the bitmap.
            Bitmap bitmap = BitmapFileWriter.loadAssetBitmap(context, "res_bg/" + name);
            ((CropActivity) context).setTiledBackground(bitmap, type);
            // lastPos starts at -1, so the first tap refreshes only the tapped row.
            if (lastPos >= 0) {
                notifyItemChanged(lastPos);
            }
            notifyItemChanged(selectedPos);
            // Remembered so that the next tap can clear this row's overlay.
            lastPos = position;
            if (listener != null) {
                listener.onSelect(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.length;
    }


    public interface OnSelectListener {
        public void onSelect(int position);
    }
}
