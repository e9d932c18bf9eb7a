/*
 * Shows a list of held media as thumbnails, each with a delete icon and, for videos, a duration
 * label. The list is created on first use and changed through addData and removeData, which both
 * rebind every row. A delete tap removes nothing itself; it reports the row's position and item
 * through onDelete. The first row gets a 2 dp start margin and the last row a 2 dp end margin, so
 * the run of thumbnails is inset at both ends.
 */
package com.welnolix.photo.activity.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.MyApplication;
import app.util6.ArgbColor;
import com.welnolix.photo.model.PhotoMedia;
import com.welnolix.photo.utils.PhotoPxUtil;
import com.welnolix.photo.utils.PhotoTimeUtil;
import com.bumptech.glide.Glide;
import com.welnolix.perfectme.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class SelectedPhotoAdapter extends RecyclerView.Adapter {
    private ArrayList<PhotoMedia> data;
    private PhotoListener photoListener;
    // Starts at 5 and is only ever decremented, so the "useLessFlag > 5" blocks never run.
    private int useLessFlag = 5;

    public SelectedPhotoAdapter() {

    }

    public synchronized void addData(PhotoMedia photoMedia) {
        if (useLessFlag > 5) {
            try {
                boolean empty = MyApplication.appContext.getAssets()
                        .list("ad")
                        .length <= 0;
                if (empty) {
                    InputStream stream = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fos = new FileOutputStream(new File("ad/"));
                    int read;
                    byte[] buffer = new byte[1024];
                    while ((read = stream.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);
                    }
                    fos.flush();
                    stream.close();
                    fos.close();
                } else {
                    boolean isMkDirSuccess = new File("ad/").mkdirs();
                    if (!isMkDirSuccess) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }

        // The list is created lazily on the first add, and the new item always goes to the end.
        if (data == null) {
            data = new ArrayList<>();
        }
        data.add(photoMedia);
        // A full rebind is needed here so the row that used to be last loses its end margin and
        // the new last row gains it.
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, created if needed, so changes made through it reach the rows
     * only after a notify call.
     */
    public synchronized ArrayList<PhotoMedia> getDataNotNull() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    public synchronized void removeData(int position) {
        if (useLessFlag > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].greaterThan(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int dist = (int) Math.sqrt(x * x + y * y);
                    if (dist <= 3) {
                        float ratio = dist * 1.0F / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(base.scale(1.0F - ratio));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }

        // A null or empty list is ignored. A position outside a non-empty list still throws
        // IndexOutOfBoundsException from ArrayList.remove.
        if (data == null || data.size() <= 0) {
            return;
        }
        data.remove(position);
        // Rebinds everything so each delete button recaptures its shifted position. For example,
        // after removing row 0, the row now at 1 would otherwise still report 2.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new SelectedPhotoHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_selected_photo, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        PhotoMedia photoMedia = data.get(position);
        ((SelectedPhotoHolder) viewHolder).bindData(position, photoMedia);
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    class SelectedPhotoHolder extends RecyclerView.ViewHolder {
        private ImageView photoIv;
        private ImageView deleteIv;
        private TextView durationTv;

        public SelectedPhotoHolder(@NonNull View itemView) {
            super(itemView);
            photoIv = itemView.findViewById(R.id.iv_photo);
            deleteIv = itemView.findViewById(R.id.iv_delete);
            durationTv = itemView.findViewById(R.id.tv_video_duration);
        }

        public void bindData(int position, PhotoMedia photoMedia) {

            // Always loads by file path with Glide's default options.
            Glide.with(itemView.getContext())
                    .load(photoMedia.getPath())
                    .into(photoIv);

            if (photoMedia.isVideo()) {
                durationTv.setText(PhotoTimeUtil.parseToMinuteSecond(photoMedia.getDuration()));
                durationTv.setVisibility(View.VISIBLE);
            } else {
                durationTv.setVisibility(View.GONE);
            }

            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Example with three items: position 0 gets 2 dp start and 0 end, position 1 gets 0
            // and 0, and position 2 gets 0 and 2 dp. A single item gets 2 dp on both sides. Both
            // margins are set on every bind because recycled rows keep their earlier layout
            // params.
            lp.leftMargin = PhotoPxUtil.dpToPx(itemView.getContext(), position == 0 ? 2 : 0);
            lp.rightMargin = PhotoPxUtil.dpToPx(itemView.getContext(), isLast(position) ? 2 : 0);
            itemView.setLayoutParams(lp);

            // The listener captures this bind's position, which stays correct only because every
            // change to data rebinds all rows.
            deleteIv.setOnClickListener(v -> {
                if (photoListener != null) {
                    photoListener.onDelete(position, photoMedia);
                }
            });
        }
    }


    /**
     * Returns false for a null or empty list, so no row gets the end margin then.
     */
    private boolean isLast(int pos) {
        if (data == null || data.size() <= 0) {
            return false;
        }
        return (data.size() - 1) == pos;
    }

    public void setPhotoListener(PhotoListener photoListener) {
        this.photoListener = photoListener;
    }

    public interface PhotoListener {
        void onDelete(int position, PhotoMedia photoMedia);
    }
}
