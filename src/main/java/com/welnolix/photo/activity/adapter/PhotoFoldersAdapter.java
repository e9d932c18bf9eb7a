/*
 * Shows a list of photo folders in a RecyclerView, with a cover image, a name, an image count and
 * a check mark on the one selected row. Selection can be set from code by folder name or to the
 * first folder, or by a tap on a row. Either way, the old and new rows are redrawn so that only
 * one check mark shows. The FolderListener hears of each change, and its flag tells taps apart
 * from selections made in code. When camera is set, adapter positions run one ahead of indexes in
 * the folder list.
 */
package com.welnolix.photo.activity.adapter;

import android.os.Build;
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
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.photo.model.PhotoFolder;
import com.bumptech.glide.Glide;
import com.welnolix.perfectme.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.opencv.core.Point;

public class PhotoFoldersAdapter extends RecyclerView.Adapter {
    /**
     * Folder list as handed to setData; the adapter keeps this reference rather than a copy, and a
     * null list counts as empty.
     */
    private List<PhotoFolder> data;
    /**
     * Adapter position of the checked row; -1 means nothing is selected yet. With camera set, this
     * is one more than the folder's index in data.
     */
    private int selectedPosition = -1;
    private FolderListener folderListener;
    private boolean camera;

    /**
     * Selects the first folder whose name equals inFileName, or index 0 when the name is null or
     * matches nothing. For example, with names [A, B, C], "B" gives index 1, which becomes
     * position 2 when camera is set.
     */
    public void callSelect(String inFileName) {
        List<PhotoFolder> list = data;
        if (list != null && list.size() > 0) {
            int newPosition = 0;
            if (inFileName != null) {
                for (int i = 0; i < data.size(); i++) {
                    if (inFileName.equals(data.get(i).getName())) {
                        newPosition = i;
                        break;
                    }
                }
            }

            // Keep the old position so that row can be redrawn without its check mark;
            // notifyItemChanged(-1) on the first selection refers to no row.
            int oldPosition = selectedPosition;
            selectedPosition = camera ? newPosition + 1 : newPosition;

            if (folderListener != null) {
                // The position passed is the shifted adapter position, but the folder is taken by
                // its list index; false marks a selection made in code.
                folderListener.onSelected(selectedPosition, data.get(newPosition), false);
            }

            notifyItemChanged(oldPosition);
            notifyItemChanged(selectedPosition);
        }
    }

    /**
     * Same as callSelect(String) but always picks the folder at index 0, which maps to position 1
     * when camera is set.
     */
    public void callSelectFirst() {
        List<PhotoFolder> list = data;
        if (list != null && list.size() > 0) {

            int oldPosition = selectedPosition;
            selectedPosition = camera ? 1 : 0;

            if (folderListener != null) {
                folderListener.onSelected(selectedPosition, data.get(0), false);
            }

            notifyItemChanged(oldPosition);
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    // stays at or below 5, so the blocks guarded by useLessFlag > 5 never run
    private int useLessFlag = 5;

    /**
     * Returns true only when the list is non-empty and its first folder has the same id as first;
     * a null argument or an empty list gives false.
     */
    public boolean isFirst(PhotoFolder first) {
        if (useLessFlag > 5) {
            int[] p = new int[10 * 10];
            ArgbColor[] points = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!points[i].equalTo(points[0])) {
                    points[0] = points[i];
                }
            }
            ArgbColor base = points[0];

            for (int y = -5; y <= 5; y++) {
                for (int x = -5; x <= 5; x++) {
                    int distance = (int) Math.sqrt(x * x + y * y);
                    if (distance <= 5) {
                        float k = distance * 1.0f / 5;
                        ArgbColor aa = new ArgbColor(255, 255, 255, 255).bilv(k);
                        aa.mix(base.bilv(1.0f - k));
                        p[808] = aa.alpha << 24 | aa.red << 16 | aa.green << 8 | aa.blue;
                    }
                }
            }

            Point circle = new Point(10 * 5, 10 * 5);
            for (int y = 0; y < 100; y++) {
                for (int x = 0; x < 100; x++) {
                    ArgbColor originColor = new ArgbColor(255, 255, 255, 255);
                    float distance = Vector2.distance(y, x, 100 / 2f, 100 / 2f);
                    if (distance < 5) {

                        ArgbColor p1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor p2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor p3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor p4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor interpoint = new ArgbColor((p1.red + p2.red + p3.red + p4.red) / 4, (p1.green + p2.green + p3.green + p4.green) / 4, (p1.blue + p2.blue + p3.blue + p4.blue) / 4, (p1.alpha + p2.alpha + p3.alpha + p4.alpha) / 4);
                        float k = distance / 5;
                        originColor.red = (int) (originColor.red * k);
                        originColor.green = (int) (originColor.green * k);
                        originColor.blue = (int) (originColor.blue * k);

                        interpoint.red = (int) (interpoint.red * (1 - k));
                        interpoint.green = (int) ((int) interpoint.green * (1 - k));
                        interpoint.blue = (int) ((int) interpoint.blue * (1 - k));

                        originColor.red += interpoint.red;
                        originColor.green += interpoint.green;
                        originColor.blue += interpoint.blue;
                    }
                }
            }

        }
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        if (first != null && data != null) {
            if (data.size() > 0) {
                return data.get(0).getId() == first.getId();
            }
        }

        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FolderHolder h = (FolderHolder) holder;
        // Turns the adapter position into a list index by taking one off when camera is set.
        h.bindData(position, data.get(camera ? position - 1 : position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because RecyclerView attaches the row view itself.
        return new FolderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_folder, parent, false));
    }

    /**
     * Replaces the list and rebinds every row; selectedPosition is kept, so the check mark stays
     * on the same position even if the folders behind it change.
     */
    public void setData(List<PhotoFolder> data) {

        if (useLessFlag > 5) {
            try {
                String[] list = MyApplication.appContext.getAssets().list("ad");
                if (list.length <= 0) {
                    InputStream is = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fos = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                    is.close();
                    fos.close();
                } else {
                    File folder = new File("ad/");
                    boolean success = folder.mkdirs();
                    if (!success) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Holds the four views of one folder row, looked up once when the row is created.
     */
    class FolderHolder extends RecyclerView.ViewHolder {
        private ImageView coverIv;
        private TextView nameTv;
        private TextView countTv;
        private ImageView selectIv;

        public FolderHolder(@NonNull View itemView) {
            super(itemView);
            coverIv = itemView.findViewById(R.id.iv_cover);
            nameTv = itemView.findViewById(R.id.tv_name);
            countTv = itemView.findViewById(R.id.tv_count);
            selectIv = itemView.findViewById(R.id.iv_select);
        }

        /**
         * position is the adapter position, and it is used both for the check mark test and, in
         * the click handler, as the value given to the listener.
         */
        public void bindData(int position, PhotoFolder data) {
            // On Android 10 and later the cover is loaded from the folder's content Uri and is
            // skipped when that Uri is null; older versions load it from the first image's file
            // path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (data.buildUri() != null) {
                    Glide.with(itemView.getContext()).load(data.buildUri()).into(coverIv);
                }
            } else {
                Glide.with(itemView.getContext()).load(data.getFirstImagePath()).into(coverIv);
            }

            selectIv.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);

            nameTv.setText(data.getName());
            // Shows the image count in parentheses, for example "(12)".
            countTv.setText("(" + data.getImageNum() + ")");

            // A tap first moves the check mark with the private callSelect(int), then tells the
            // listener with clicked set to true. The position used is the one captured when the
            // row was bound.
            itemView.setOnClickListener(v -> {
                callSelect(position);
                if (folderListener != null) {
                    folderListener.onSelected(position, data, true);
                }
            });

        }
    }

    /**
     * Callback for selection changes; clicked is true only for taps on a row, and false for
     * callSelect(String) and callSelectFirst.
     */
    public interface FolderListener {
        void onSelected(int position, PhotoFolder folder, boolean clicked);
    }

    public void setFolderListener(FolderListener folderListener) {
        this.folderListener = folderListener;
    }

    /**
     * Sets selectedPosition to the adapter position as given, with no camera shift and no listener
     * call, then redraws the old and new rows.
     */
    private void callSelect(int newPosition) {
        if (useLessFlag > 5) {
            int[] spix = new int[20 * 10];
            ArgbColor[] points = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!points[i].equalTo(points[0])) {
                    points[0] = points[i];
                }
            }
            ArgbColor base = points[0];

            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int distance = (int) Math.sqrt(x * x + y * y);
                    if (distance <= 3) {
                        float k = distance * 1.0f / 3;
                        ArgbColor aa = new ArgbColor(255, 255, 255, 255).bilv(k);
                        aa.mix(base.bilv(1.0f - k));
                        spix[1206] = aa.alpha << 24 | aa.red << 16 | aa.green << 8 | aa.blue;
                    }
                }
            }
        }

        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        int oldPosition = selectedPosition;
        selectedPosition = newPosition;
        notifyItemChanged(oldPosition);
        notifyItemChanged(selectedPosition);
    }

    /**
     * Only stores the flag; rows already on screen are not redrawn. Later bindings and selections
     * use the new offset.
     */
    public void setCamera(boolean camera) {
        this.camera = camera;
    }
}
