/*
 * Shows a list of stickers from the list given to setData, loading each thumbnail from
 * NetworkUtil.HOST and marking the one selected item with a border. On each bind it checks private
 * storage for the sticker's full image. If the image is missing, a tap downloads it and then
 * selects the sticker. If it is present, a tap selects it at once. selectSticker logs an analytics
 * event and picks a vertical offset from the category name. It then hands the bitmap to
 * FaceActivity or EasyStickerActivity, records the selected type and id, and rebinds every row so
 * the border follows.
 */
package com.welnolix.perfectme.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.EasyStickerActivity;
import com.welnolix.perfectme.activity.edit.FaceActivity;
import com.welnolix.perfectme.data.Category;
import com.welnolix.perfectme.data.DataManager;
import com.welnolix.perfectme.data.Sticker;
import com.welnolix.perfectme.util.ConfigUtils;
import com.welnolix.perfectme.util.FileUtil;
import com.welnolix.perfectme.util.NetworkUtil;
import app.util6.ToastUtil;
import com.welnolix.perfectme.view.NetImageView;
import com.welnolix.perfectme.bean.StickerBean;
import com.welnolix.perfectme.view.touch.StickerTagTouchView;
import com.prilaren.googleanalysis.GaManager;

import java.util.ArrayList;

public class EasyStickerAdapter extends RecyclerView.Adapter<EasyStickerAdapter.EasyStickerViewHolder> {

    /**
     * Cast to Activity for runOnUiThread, and to FaceActivity or EasyStickerActivity in
     * selectSticker, so it must be an activity of the type ConfigUtils selects.
     */
    private Context context;
    /**
     * Invalidated after each sticker is added so the touch layer redraws.
     */
    private StickerTagTouchView touchView;
    private ArrayList<Sticker> stickers;
    public static final int[] color = new int[]{
        R.drawable.tab_icon_classification_a,
        R.drawable.tab_icon_classification_b,
        R.drawable.tab_icon_classification_c,
        R.drawable.tab_icon_classification_h,
        R.drawable.tab_icon_classification_i,
        R.drawable.tab_icon_classification_s};

    /**
     * A sticker is matched on type and id together, so both fields are updated as a pair; they
     * start at -1 before any selection.
     */
    private int selectedId = -1;
    private int selectedType = -1;

    public EasyStickerAdapter(Context context, StickerTagTouchView touchView) {
        this.context = context;
        this.touchView = touchView;
    }

    /**
     * The adapter keeps the caller's list itself, so later edits to that list appear only after
     * another notify.
     */
    public void setData(ArrayList<Sticker> stickers) {
        this.stickers = stickers;
        notifyDataSetChanged();
    }

    @Override
    public EasyStickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_easy_sticker, parent, false);
        EasyStickerViewHolder vh = new EasyStickerViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final EasyStickerViewHolder holder, int position) {
        final Sticker sticker = stickers.get(position);
        // For a thumbnail value "a.png" this gives HOST + "thumbnail_a.png"; the full image is
        // fetched separately under imageName.
        String previewPath = NetworkUtil.HOST + "thumbnail_" + sticker.thumbnail;
        // Holders are recycled, so the download and loading icons are reset on every bind before
        // this sticker's state is applied.
        holder.download.setVisibility(View.GONE);
        holder.imageView.setImage(previewPath);
        //hide the loading icon by default
        holder.loading.setVisibility(View.GONE);
        //if the item is selected, then show the selected border
        if (sticker.type == selectedType && sticker.id == selectedId) {
            holder.selected.setVisibility(View.VISIBLE);
        } else {
            holder.selected.setVisibility(View.GONE);
        }
        //if we can find this picture in our local disk
        Bitmap bitmap = FileUtil.getBitmapFromPrivate(context, sticker.imageName);
        if (bitmap == null) { // don't find it in local disk
            holder.download.setVisibility(View.VISIBLE);// show the download icon

            // Setting a listener on every bind replaces the one left by the sticker this holder
            // showed before.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.imageView.setOnClickListener(null);// the user click and the picture starts downloading, and we can't  click  again
                    holder.loading.setVisibility(View.VISIBLE);//show the loading icon
                    //start loading animation
                    ObjectAnimator anim = ObjectAnimator.ofFloat(holder.loading, "rotation", 0.0F, -360F * 5);
                    anim.setDuration(5000L);
                    anim.start();
                    //downloading
                    NetworkUtil.downloadFile(context, NetworkUtil.HOST + sticker.imageName, sticker.imageName, new NetworkUtil.Listener() {
                        @Override
                        public void onSuccess() {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    selectSticker(sticker); // select the picture after it was downloaded
                                    notifyDataSetChanged(); // notify the datas dataset changed
                                }
                            });
                        }

                        @Override
                        public void onFail() {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.instance.show(context.getString(R.string.network_error));
                                    // Rebinding restores the download icon and a fresh click
                                    // listener, because the file is still missing and the user can
                                    // try again.
                                    notifyDataSetChanged();// notify the datas dataset changed
                                }
                            });
                        }
                    });
                }
            });
        } else {
            holder.download.setVisibility(View.GONE);// hide the download icon if we can find this picture in local disks

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSticker(sticker);
                }
            });
        }

    }


    /**
     * Linear scan that selects only the first sticker matching both ids; if none matches, nothing
     * happens.
     */
    public void selectStickerById(int typeId, int id) {
        for (Sticker sticker : stickers) {
            if (sticker.type == typeId && sticker.id == id) {
                selectSticker(sticker);
                break;
            }
        }
    }

    //select the sticker and add the sticker to the activity
    public void selectSticker(Sticker sticker) {
        // sticker.type is used directly as an index into categoryList, so it must be a valid
        // position in that list.
        Category category = DataManager.getInstance().categoryList.get(sticker.type);
        // With category type "sticker", name "hat" and id 7, the event label is "sticker hat_7".
        GaManager.sendEvent("resource_counting", category.type + " " + category.name + "_" + sticker.id);

        // Read again from disk; after a successful download the file is now present.
        Bitmap bitmap = FileUtil.getBitmapFromPrivate(context, sticker.imageName);
        // cy is the vertical offset passed to FaceActivity. Names not listed in the switch keep 0,
        // the same as "flush", and width stays 3 for every category.
        float cy = 0;
        float width = 3f;

        switch (DataManager.getInstance().categoryList.get(sticker.type).name) {
            case "ear":
                cy = -1.5f;
                break;
            case "glasses":
                cy = -0.2f;
                break;
            case "hat":
                cy = -1.5f;
                break;
            case "crown":
                cy = -1.5f;
                break;
            case "flush":
                cy = 0f;
                break;
            case "choker":
                cy = 1.2f;
                break;
        }

        // Only the face branch uses cy and width.
        if (ConfigUtils.getInstance().isFaceSticker()) {
            ((FaceActivity) context).addSticker(bitmap, cy, width);
        } else {
            // The built EasyStickerActivity adds by resource: its bean's image name is the category
            // name, on which it picks the same offsets as the switch above.
            StickerBean.ResourceBean bean = new StickerBean.ResourceBean();
            bean.setImageName(category.name);
            ((EasyStickerActivity) context).addStickerView(bitmap, sticker.imageName, bean, false);
        }

        touchView.invalidate();
        // The selection is recorded after the sticker is added, so the following rebind draws the
        // border on the chosen item.
        selectedId = sticker.id;
        selectedType = sticker.type;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    /**
     * Caches the image, loading, download and selected-border views so binding does not look them
     * up again.
     */
    public class EasyStickerViewHolder extends RecyclerView.ViewHolder {
        public NetImageView imageView;
        public View loading;
        public View download;
        public View selected;

        public EasyStickerViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            loading = itemView.findViewById(R.id.loading);
            download = itemView.findViewById(R.id.download);
            selected = itemView.findViewById(R.id.selected);
        }
    }
}
