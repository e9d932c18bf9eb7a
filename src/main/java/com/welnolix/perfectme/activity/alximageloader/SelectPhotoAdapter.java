/*
 * Feeds the photo grid: each cell shows one MediaStore image, and a tap toggles its membership in
 * the public selectedPhotos list within maxSelectCount. loadPhotos queries all non-GIF, non-empty
 * images, highest id first, on a background task and passes the list to a listener. The activity
 * copies that list into the public photos list and then notifies. Selection membership relies on
 * SelectPhotoEntity.equals, which compares urls, while indexOfPhoto matches MediaStore ids. The
 * owner hears about changes through OnSelectionChangedListener, and SingleSelectListener fires on
 * the first pick under a one-photo limit.
 */
package com.welnolix.perfectme.activity.alximageloader;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import app.util6.DeviceInfo;
import app.util6.ImageRequestBuilder;
import com.welnolix.perfectme.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class SelectPhotoAdapter extends RecyclerView.Adapter implements android.view.View.OnClickListener {

    private Activity activity;
    public ArrayList<SelectPhotoEntity> photos;
    private final RelativeLayout.LayoutParams imageLayoutParams;
    private final RelativeLayout.LayoutParams itemLayoutParams;
    /**
     * Overwritten by the constructor's maxCount.
     */
    private int maxSelectCount = 9;
    /**
     * Holds the picks in tap order. The activity reads it on done and can add a preselected entry
     * to it directly.
     */
    public List<SelectPhotoEntity> selectedPhotos = new ArrayList<>();
    private SingleSelectListener singleSelectListener;

    public SelectPhotoAdapter(Activity activity,
                              ArrayList<SelectPhotoEntity> photos, int maxCount) {
        this.activity = activity;
        this.photos = photos;

        // Cells are square, a third of the screen width wide; the thumbnail is 90% of that, with a
        // 5% left margin. On a 1080 px screen that gives a 360 cell, a 324 image and an 18 margin.
        // Every holder shares both param objects.
        imageLayoutParams = new RelativeLayout.LayoutParams((int) ((ScreenUtil.INSTANCE.getDisplayMetrics().widthPixels / 3) * 0.9),
                (int) ((ScreenUtil.INSTANCE.getDisplayMetrics().widthPixels / 3) * 0.9));
        imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageLayoutParams.leftMargin = (int) ((ScreenUtil.INSTANCE.getDisplayMetrics().widthPixels / 3) * 0.05);

        itemLayoutParams = new RelativeLayout.LayoutParams(ScreenUtil.INSTANCE.getDisplayMetrics().widthPixels / 3,
                ScreenUtil.INSTANCE.getDisplayMetrics().widthPixels / 3);

        maxSelectCount = maxCount;
    }

    public void setSingleSelectListener(SingleSelectListener l) {
        singleSelectListener = l;
    }

    /**
     * Matches by MediaStore id rather than equals, and returns -1 when the photo is absent or the
     * list is empty.
     */
    public int indexOfPhoto(SelectPhotoEntity photoEntity) {
        if (photos == null || photos.isEmpty()) {
            return -1;
        }

        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).id == photoEntity.id) {
                return i;
            }
        }

        return -1;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    public void deselectPhoto(SelectPhotoEntity selectPhotoEntity) {
        // Removes the first entry whose url-based equals matches.
        selectedPhotos.remove(selectPhotoEntity);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Holder h = (Holder) holder;
        h.photoImage.setLayoutParams(imageLayoutParams);
        // Cleared first so a recycled cell whose item fails the check below keeps no listener from
        // its previous item.
        h.container.setOnClickListener(null);
        if (photos != null && photos.size() >= position && photos.get(position) != null) {
            SelectPhotoEntity item = photos.get(position);
            // Legacy storage loads by file path. Otherwise Glide loads the content URI with memory
            // and disk caching off, so every bind decodes afresh.
            if (DeviceInfo.isLegacyStorage()) {
                ImageRequestBuilder.ofUrl(item.url).loadInto(h.photoImage);
            } else {
                Glide.with(activity)
                        .load(item.buildUri())
                        .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                        .into(h.photoImage);
            }

            // The container's id doubles as the tag key, and onClick uses that id to recognise the
            // tap.
            h.container.setTag(R.id.select_photo_func_param, item);
            h.container.setOnClickListener(this);
        }
        updateCheckState(h, position);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.select_photo_func_param) {
            SelectPhotoEntity photo = (SelectPhotoEntity) v.getTag(R.id.select_photo_func_param);
            ImageView checkImage = v.findViewById(R.id.view_check);
            Log.e("clickMenu", photo.url);

            if (activity == null) {
                return;
            }

            if (isPhotoSelected(photo)) {  // 已经选择的，取消选择
                checkImage.setVisibility(View.GONE);
                deselectPhoto(photo);
            } else {

                // Once the limit is reached, a tap on an unselected photo is dropped without any
                // feedback.
                if (isSelectionFull()) {
                    return;
                }

                // The check mark is toggled directly on the tapped view instead of rebinding the
                // cell.
                checkImage.setVisibility(View.VISIBLE);
                selectPhoto(photo);
            }

            // Fires after both adding and removing a pick.
            if (activity instanceof OnSelectionChangedListener) {
                ((OnSelectionChangedListener) activity).onSelectionChanged();
            }

        }
    }

    public boolean isSelectionFull() {
        // A limit of zero or less counts as always full, so no new photo can be picked.
        return maxSelectCount <= 0 || selectedPhotos.size() >= maxSelectCount;
    }

    public void selectPhoto(SelectPhotoEntity photo) {
        selectedPhotos.add(photo);
        // In one-photo mode the first pick fires the listener. In the activity that runs clickDone
        // before onSelectionChanged updates the count.
        if (selectedPhotos.size() == 1 && maxSelectCount == 1) {
            if (singleSelectListener != null) {
                singleSelectListener.onSingleSelected();
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever photos is refilled.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item gets its size only from itemLayoutParams.
        View convertView = LayoutInflater.from(activity).inflate(R.layout.picturelayout, null);
        convertView.setLayoutParams(itemLayoutParams);
        return new Holder(convertView);
    }

    public void updateCheckState(Holder h, int position) {
        if (photos != null && isPhotoSelected(photos.get(position))) {
            h.checkImage.setVisibility(View.VISIBLE);
        } else {
            h.checkImage.setVisibility(View.GONE);
        }
    }

    public boolean isPhotoSelected(SelectPhotoEntity photo) {
        // contains uses SelectPhotoEntity.equals, so a separately built entity with the same url
        // counts as selected.
        return selectedPhotos != null && selectedPhotos.size() != 0 && selectedPhotos.contains(photo);
    }

    public static void loadPhotos(Context context, PhotosLoadedListener photosLoadedListener) {
        new MultiThreadTask<Void, Void, ArrayList<SelectPhotoEntity>>() {
            @Override
            protected ArrayList<SelectPhotoEntity> doInBackground(Void... voids) {

                ArrayList<SelectPhotoEntity> photos = new ArrayList<>();
                try {

                    Uri contentUri = MediaStore.Files.getContentUri("external");
                    // media_type=1 selects images from the Files table. GIFs and zero-byte rows
                    // are skipped, and _ID DESC puts the highest id first.
                    Cursor cursor = context.getContentResolver().query(contentUri, QUERY_COLUMNS,
                            "media_type=1 AND mime_type!='image/gif' AND _size>0", null,
                            MediaStore.Images.Media._ID + " DESC");
                    if (cursor == null) {
                        return photos;
                    }
                    int count = cursor.getCount();
                    if (count == 0) {
                        return photos;
                    }
                    for (int i = 0; i < count; i++) {
                        cursor.moveToPosition(i);

                        // Of the queried columns, only id, data path, width and height are read.
                        String url = cursor.getString(cursor.getColumnIndexOrThrow(QUERY_COLUMNS[1]));
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(QUERY_COLUMNS[0]));
                        // The content URI is the Files URI plus the id; for example, id 42 gives
                        // .../external/42.
                        String uri = Uri.withAppendedPath(contentUri, "" + id).toString();
                        int width = cursor.getInt(cursor.getColumnIndexOrThrow(QUERY_COLUMNS[3]));
                        int height = cursor.getInt(cursor.getColumnIndexOrThrow(QUERY_COLUMNS[4]));

                        SelectPhotoEntity photo = new SelectPhotoEntity();


                        photo.url = url;
                        photo.uri = uri;
                        photo.width = width;
                        photo.height = height;
                        photo.id = id;

                        photos.add(photo);

                    }
                    cursor.close();
                } catch (Exception e) {

                }

                return photos;
            }

            @Override
            protected void onPostExecute(ArrayList<SelectPhotoEntity> photos) {
                super.onPostExecute(photos);

                if (photos == null) {
                    return;
                }

                if (photosLoadedListener != null) {
                    photosLoadedListener.onPhotosLoaded(photos);
                }
            }
        }.runOnPool();
    }

    public class Holder extends RecyclerView.ViewHolder {
        private final RelativeLayout container;
        private final ImageView photoImage;
        private final ImageView checkImage;

        public Holder(View convertView) {
            super(convertView);
            container = convertView.findViewById(R.id.select_photo_func_param);
            photoImage = convertView.findViewById(R.id.picturethumb);
            checkImage = convertView.findViewById(R.id.view_check);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // An empty payload list means a full rebind. A payload of 1 only updates the check mark
        // and leaves the thumbnail alone; other payloads do nothing.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object payload : payloads) {
                if (payload instanceof Integer && (int) payload == 1) {
                    if (holder instanceof Holder) {
                        updateCheckState((Holder) holder, position);
                    }
                }
            }
        }
    }

    /**
     * Index order matters, because loadPhotos reads entries 0, 1, 3 and 4 by position.
     */
    private static final String[] QUERY_COLUMNS = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.ORIENTATION
    };

    public interface PhotosLoadedListener {
        void onPhotosLoaded(ArrayList<SelectPhotoEntity> photos);
    }

    public interface SingleSelectListener {
        void onSingleSelected();
    }
}
