/*
 * Shows the strip of selected photos, reading its items directly from
 * selectPhotoAdapter.selectedPhotos, so both adapters share one list. An entry whose url is
 * "baseImageUrl" is drawn as a scaled placeholder with no remove button. Any other entry loads its
 * image and gets a remove button. That button drops the entry from the shared list, calls the
 * activity's onSelectionChanged, and refreshes the matching cell in the grid adapter.
 */
package com.welnolix.perfectme.activity.alximageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util7.DensityUtil;
import app.util6.DeviceInfo;
import app.util6.ImageRequestBuilder;
import com.bumptech.glide.Glide;

import org.litepal.R;

public class SelectedPhotosAdapter extends RecyclerView.Adapter<SelectedPhotosAdapter.SelectedPhotoViewHolder> {
    public Context context;
    public SelectPhotoAdapter selectPhotoAdapter;

    public SelectedPhotosAdapter(Context context, SelectPhotoAdapter adapter) {
        this.context = context;
        this.selectPhotoAdapter = adapter;
    }
    public Bitmap placeholderBitmap; // 预缩放好的占位 Bitmap
    @Override
    public void onBindViewHolder(SelectedPhotoViewHolder holder, final int position) {
        // The "baseImageUrl" entry is a placeholder, not a real photo, so it gets no remove button
        // and a centred bitmap.
        if (selectPhotoAdapter.selectedPhotos.get(position).url.equals("baseImageUrl")) {
            holder.removeButton.setVisibility(View.GONE);
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            // 首次访问时缩放并缓存
            if (placeholderBitmap == null) {
                // The bitmap is scaled to fit a 90 by 90 dp box and kept in placeholderBitmap, and
                // every later placeholder row reuses it.
                Bitmap original = PageCache.getInstance().getBackupBitmap();
                placeholderBitmap = BitmapUtils.scaleToFitBounds(
                        original,
                        DensityUtil.dpToPx(90f),
                        DensityUtil.dpToPx(90f)
                );
            }
            holder.image.setImageBitmap(placeholderBitmap);
        } else {
            holder.removeButton.setVisibility(View.VISIBLE);
            // With legacy storage the image loads from the file path in url; otherwise Glide gets
            // the Uri returned by buildUri().
            if (DeviceInfo.isLegacyStorage()) {
                ImageRequestBuilder.ofUrl(selectPhotoAdapter.selectedPhotos.get(position).url)
                        .loadInto(holder.image);
            } else {
                Glide.with(context)
                        .load(selectPhotoAdapter.selectedPhotos
                                .get(position).buildUri())
                        .into(holder.image);
            }
        }
        // The click looks up the item by the position captured when this row was bound.
        holder.removeButton.setOnClickListener(v -> {
            SelectPhotoEntity imageItem = selectPhotoAdapter.selectedPhotos.get(position);
            if (imageItem != null) {
                // The grid index is found before the entry leaves the shared list. The
                // notifyItemChanged payload lets the grid do a partial rebind of just that cell.
                int realPosition = selectPhotoAdapter.indexOfPhoto(imageItem);
                selectPhotoAdapter.selectedPhotos.remove(imageItem);
                ((SelectPhotoActivity)context).onSelectionChanged();
                selectPhotoAdapter.notifyItemChanged(realPosition, 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return selectPhotoAdapter.selectedPhotos.size();
    }

    @Override
    public SelectedPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_selected_photo, parent, false);
        return new SelectedPhotoViewHolder(view);
    }

    public class SelectedPhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public View removeButton;

        public SelectedPhotoViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image);
            removeButton = itemView.findViewById(R.id.remove_button);
        }
    }
}
