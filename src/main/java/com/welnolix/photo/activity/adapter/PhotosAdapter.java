/*
 * Feeds a RecyclerView grid of media items. Each item is shown as a camera tile, a text header
 * with an optional try badge, or a photo/video thumbnail, and the layout is chosen from the item's
 * media type. Items arrive through setData. Binding loads images with Glide from a file path or a
 * content Uri, or starts a VideoThumbnailTask for a video. Those tasks sit in a map keyed by
 * adapter position, which binding fills and onViewRecycled and cancelAllVideoThumbnailTasks empty.
 * Taps, long presses and the preview icon all go to one PhotoListener, and callSelect lets outside
 * code fire the same selection by Uri or path.
 */
package com.welnolix.photo.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.ClickThrottle;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.preset.PresetPathUtil;
import app.util6.ArgbColor;
import com.welnolix.perfectme.util.ImageLoadUtil;
import app.util6.DeviceInfo;
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.photo.model.PhotoMedia;
import com.welnolix.photo.task.VideoThumbnailTask;
import com.welnolix.photo.utils.PhotoTimeUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welnolix.perfectme.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

public class PhotosAdapter extends RecyclerView.Adapter {
    /**
     * Used when highSize is set. Asks Glide for a 600 by 600 target size instead of the view's own
     * size, and skips the disk cache so these loads write nothing there.
     */
    private RequestOptions requestOptions = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .override(600, 600);
    /**
     * Used when highSize is off: the view's size decides the decode size, and the disk cache is
     * skipped here too.
     */
    private RequestOptions normal = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
    private List<PhotoMedia> data;
    /**
     * Running video thumbnail tasks keyed by adapter position. A key present here makes bindData
     * reuse that task instead of starting another, so the entry must be removed before the same
     * position can get a fresh task.
     */
    private Map<Integer, VideoThumbnailTask> tasks = new HashMap<>();
    /**
     * Picks between the two Glide option sets at bind time, so a change affects only rows bound
     * afterwards.
     */
    private boolean highSize;
    /**
     * When true, every photo row shows its preview icon.
     */
    private boolean preview;
    private boolean camera;
    private PhotoListener selectListener;
    private RecyclerView.ViewHolder topViewHolder;
    private Runnable jumpRun;

    public PhotosAdapter() {
    }

    private ParcelFileDescriptor getPfd(Context context, Uri uri) throws Exception {
        if (useLessFlag > 5 && OpenCVLoader.initDebug()) {
            Subdiv2D subdiv = new Subdiv2D();
            subdiv.initDelaunay(new Rect(-1, -1, 102, 102));
            MatOfFloat6 triangles = new MatOfFloat6();
            List<Point> points = new ArrayList<>();
            double size = 100;
            points.add(new Point(0.0, 0.0));
            points.add(new Point(size, 0.0));
            points.add(new Point(size, size));
            points.add(new Point(0.0, size));
            points.add(new Point(200.0, 200.0));
            points.add(new Point(100.0, 400.0));
            points.add(new Point(200.0, 400.0));
            points.add(new Point(300.0, 300.0));
            for (Point point : points) {
                point.x = Math.min(size, Math.max(0.0, point.x));
                point.y = Math.min(size, Math.max(0.0, point.y));
                subdiv.insert(point);
            }
            subdiv.getTriangleList(triangles);
            List<Float> coords = triangles.toList();
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(0xFF0000FF);
            paint.setStrokeWidth(5.0F);
            canvas.drawBitmap(PageCache.getInstance().getBitmap(), 0.0F, 0.0F, paint);
            for (int i = 0; i < coords.size() / 6; i++) {
                int base = i * 6;
                canvas.drawLine(coords.get(base), coords.get(base + 1), coords.get(base + 2), coords.get(base + 3), paint);
                canvas.drawLine(coords.get(base + 2), coords.get(base + 3), coords.get(base + 4), coords.get(base + 5), paint);
                canvas.drawLine(coords.get(base), coords.get(base + 1), coords.get(base + 4), coords.get(base + 5), paint);
            }
            Log.e("test", "ssss");
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        // Opens the item read-only through the content resolver. The descriptor is returned open,
        // so the caller owns closing it, and a null result becomes an IllegalArgumentException
        // instead of being handed back.
        ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        if (descriptor == null) {
            throw new IllegalArgumentException("Uri is invalid");
        }
        return descriptor;
    }

    /**
     * Fires onSelected for the first item whose stored uri string equals uri.toString(), passing
     * its index in data and a null view because no row was tapped. It stops at that first match
     * even when no listener is set. It does nothing if data is null or empty, uri is null, or
     * nothing matches.
     */
    public void callSelect(Uri uri) {
        if (data != null && data.size() > 0 && uri != null) {
            int j = 0;
            for (PhotoMedia media : data) {
                if (uri.toString().equals(media.uri)) {
                    if (selectListener != null) {
                        selectListener.onSelected(j, media, null);
                    }
                    return;
                }
                j++;
            }
        }
    }

    /**
     * Same scan as the Uri version, but it compares each item's file path, and a null or empty
     * path is ignored.
     */
    public void callSelect(String path) {
        if (data != null && data.size() > 0 && !TextUtils.isEmpty(path)) {
            int j = 0;
            for (PhotoMedia media : data) {
                if (path.equals(media.getPath())) {
                    if (selectListener != null) {
                        selectListener.onSelected(j, media, null);
                    }
                    return;
                }
                j++;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
        // directly. MEDIA maps to item_photo, CAMERA to item_camera, and any other type to the
        // text header layout. RecyclerView only asks for positions below getItemCount, so data is
        // non-null here.
        if (PhotoMedia.MediaType.CAMERA == data.get(position).mediaType) {
            return R.layout.item_camera;
        } else if (PhotoMedia.MediaType.MEDIA == data.get(position).mediaType) {
            return R.layout.item_photo;
        }
        return R.layout.item_hd_text_new;
    }

    // Starts at 5 and is only ever decremented, so the "useLessFlag > 5" blocks never run.
    private int useLessFlag = 5;
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Camera rows match neither check. Their holder needs no binding because its click
        // listener is set once when it is created.
        PhotoMedia photoMedia = data.get(position);
        if (viewHolder instanceof PhotoHolder) {
            ((PhotoHolder) viewHolder).bindData(position, photoMedia);
        } else if (viewHolder instanceof TextHolder) {
            TextHolder holder = (TextHolder) viewHolder;
            holder.tvTitle.setText(photoMedia.text);
            holder.bind(photoMedia.preset);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Every view type other than the camera and text layouts, item_photo included, gets a
        // PhotoHolder.
        if (viewType == R.layout.item_camera) {
            return new CameraHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_camera, viewGroup, false));
        } else if (viewType == R.layout.item_hd_text_new) {
            return new TextHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_hd_text_new, viewGroup, false));
        }
        return new PhotoHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_photo, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows, which keeps the bind methods from
        // ever reading a null list.
        return data != null && data.size() > 0 ? data.size() : 0;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof PhotoHolder) {
            PhotoHolder photoHolder = (PhotoHolder) holder;
            // Clears the image so a reused row does not briefly show the old thumbnail.
            photoHolder.photoIv.setImageDrawable(null);
            Object object = photoHolder.photoIv.getTag(R.id.scrap_file_path);
            Object po = photoHolder.photoIv.getTag(R.id.photo_position);
            // The task tag is only set on video rows. cancel(true) may interrupt a thumbnail job
            // that is still running for a row that scrolled away.
            if (object instanceof VideoThumbnailTask) {
                VideoThumbnailTask task = (VideoThumbnailTask) object;
                task.cancel(true);
                tasks.remove(task);
            }
            // Drops the map entry for the row's bound position, so binding that position again
            // starts a new task instead of reusing the cancelled one.
            if (po instanceof Integer) {
                tasks.remove(po);
            }
        }
    }

    public void cancelAllVideoThumbnailTasks() {
        if (useLessFlag > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].greaterThan(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -5; y <= 5; y++) {
                for (int x = -5; x <= 5; x++) {
                    int dist = (int) Math.sqrt(x * x + y * y);
                    if (dist <= 5) {
                        float ratio = dist * 1.0F / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(base.scale(1.0F - ratio));
                        pixels[808] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
            new Point(50, 50);
            for (int row = 0; row < 100; row++) {
                for (int col = 0; col < 100; col++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float center = 100 / 2.0F;
                    float distance = Vector2.distance(row, col, center, center);
                    float radius = 5;
                    if (distance < radius) {
                        ArgbColor first = new ArgbColor(255, 255, 255, 255);
                        ArgbColor second = new ArgbColor(255, 255, 255, 255);
                        ArgbColor third = new ArgbColor(255, 255, 255, 255);
                        ArgbColor fourth = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor((first.red + second.red + third.red + fourth.red) / 4,
                                (first.green + second.green + third.green + fourth.green) / 4,
                                (first.blue + second.blue + third.blue + fourth.blue) / 4,
                                (first.alpha + second.alpha + third.alpha + fourth.alpha) / 4);
                        float ratio = distance / radius;
                        color.red = (int) (color.red * ratio);
                        color.green = (int) (color.green * ratio);
                        color.blue = (int) (color.blue * ratio);
                        float inverse = 1.0F - ratio;
                        average.red = (int) (average.red * inverse);
                        average.green = (int) (average.green * inverse);
                        average.blue = (int) (average.blue * inverse);
                        color.red += average.red;
                        color.green += average.green;
                        color.blue += average.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        // Cancels every stored task, interrupting any that are running, then empties the map so
        // later binds start new tasks.
        for (VideoThumbnailTask task : tasks.values()) {
            task.cancel(true);
        }
        tasks.clear();
    }

    /**
     * Header row showing a title. The try image and try text are shown only when bind receives
     * true.
     */
    static class TextHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tryText;
        private ImageView tryBg;

        public TextHolder(@NonNull View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            tryText = view.findViewById(R.id.tv_try);
            tryBg = view.findViewById(R.id.iv_try);
        }

        public void bind(boolean preset) {
            if (preset) {
                tryBg.setVisibility(View.VISIBLE);
                tryText.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so the title does not shift
                // between preset and other rows.
                tryBg.setVisibility(View.INVISIBLE);
                tryText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Thumbnail row for photos and videos. It is an inner class because it reads the adapter's
     * tasks map, load options, preview flag and listener.
     */
    class PhotoHolder extends RecyclerView.ViewHolder {
        private ImageView photoIv;
        private TextView durationTv;
        private ImageView previewIv;
        private ImageView durationIv;

        public PhotoHolder(@NonNull View itemView) {
            super(itemView);
            photoIv = itemView.findViewById(R.id.iv_photo);
            durationTv = itemView.findViewById(R.id.tv_video_duration);
            previewIv = itemView.findViewById(R.id.iv_preview);
            durationIv = itemView.findViewById(R.id.iv_video_duration);
        }

        public void bindData(int position, PhotoMedia photoMedia) {
            // Three sources in priority order: a named preset asset image, then a generated
            // thumbnail for a non-preset video, then a Glide load of the media itself.
            if (!TextUtils.isEmpty(photoMedia.presetImg)) {
                ImageLoadUtil.loadAssetImage(itemView.getContext(), PresetPathUtil.getAssetPath(photoMedia.presetImg), photoIv);
            } else if (!photoMedia.isPreset() && photoMedia.isVideo()) {
                // One task per position. The first bind starts it, and later binds of that
                // position only re-tag the view so onViewRecycled can still find and cancel it.
                if (!tasks.containsKey(position)) {
                    VideoThumbnailTask task = new VideoThumbnailTask(photoIv, photoMedia.id);
                    // Two tags are stored: the task itself, for cancelling, and the position, for
                    // removing its map entry.
                    photoIv.setTag(R.id.scrap_file_path, task);
                    photoIv.setTag(R.id.photo_position, position);
                    tasks.put(position, task);
                    task.execute();
                } else {
                    VideoThumbnailTask task = tasks.get(position);
                    photoIv.setTag(R.id.scrap_file_path, task);
                    photoIv.setTag(R.id.photo_position, position);
                }
            } else {
                // With legacy storage the file path is loaded directly. Otherwise the item's
                // content Uri is built and loaded; both use the same highSize choice.
                if (DeviceInfo.isLegacyStorage()) {
                    Glide.with(itemView.getContext())
                            .load(photoMedia.getPath())
                            .apply(highSize ? requestOptions : normal)
                            .into(photoIv);
                } else {
                    Glide.with(itemView.getContext())
                            .load(photoMedia.buildUri())
                            .apply(highSize ? requestOptions : normal)
                            .into(photoIv);
                }
            }

            // Videos show the duration text and icon, formatted as minutes and seconds. Other
            // items hide both with GONE so they take no space.
            if (photoMedia.isVideo()) {
                durationTv.setText(PhotoTimeUtil.parseToMinuteSecond(photoMedia.getDuration()));
                durationTv.setVisibility(View.VISIBLE);
                durationIv.setVisibility(View.VISIBLE);
            } else {
                durationTv.setVisibility(View.GONE);
                durationIv.setVisibility(View.GONE);
            }

            previewIv.setVisibility(preview ? View.VISIBLE : View.GONE);
            // Listeners are set again on every bind because they capture this position and item;
            // without this, a reused row would report the item it showed before.
            onClickItem(position, photoMedia);
            onClickPreview(position, photoMedia);
        }

        private void onClickItem(int position, PhotoMedia photoMedia) {
            itemView.setOnClickListener(v -> {
                // Taps within 1000 ms of the previous tap are dropped (its own throttle, apart from
                // the album's), so a fast double
                // tap does not select twice.
                if (!ClickThrottle.tryAcquire(1000L)) {
                    return;
                }
                if (selectListener != null) {
                    selectListener.onSelected(position, photoMedia, v);
                }
            });
            // A long press opens the preview. Returning true consumes the event, so no click
            // follows it.
            itemView.setOnLongClickListener(v -> {
                if (selectListener != null) {
                    // Passes the whole row, not the pressed view, as the view argument, just as
                    // the preview icon does.
                    selectListener.onPreview(position, photoMedia, itemView);
                }
                return true;
            });
        }

        private void onClickPreview(int position, PhotoMedia photoMedia) {
            // Unlike the row tap, a tap on the preview icon is not throttled.
            previewIv.setOnClickListener(v -> {
                if (selectListener != null) {
                    selectListener.onPreview(position, photoMedia, itemView);
                }
            });
        }
    }

    /**
     * Camera tile that calls onClickCamera. Its listener is set once here because it depends on
     * neither position nor item.
     */
    class CameraHolder extends RecyclerView.ViewHolder {
        public CameraHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                if (selectListener != null) {
                    selectListener.onClickCamera();
                }
            });
        }
    }

    public void setPhotoListener(PhotoListener listener) {
        this.selectListener = listener;
    }

    public void setHighSize(boolean highSize) {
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
        // The value is only stored; rows already on screen keep their current load until they are
        // bound again, since nothing is notified here.
        this.highSize = highSize;
    }

    public void setPreview(boolean preview) {
        // Only stored; visible rows pick it up on their next bind.
        this.preview = preview;
    }

    public void setData(List<PhotoMedia> data) {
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

        // Keeps the caller's list object itself, not a copy, then rebinds every row so each one
        // recaptures its position and item.
        this.data = data;
        notifyDataSetChanged();
    }

    public void setCamera(boolean camera) {
        this.camera = camera;
    }

    /** The function header shown above the grid; null for none. */
    public void setTopViewHolder(RecyclerView.ViewHolder topViewHolder) {
        this.topViewHolder = topViewHolder;
    }

    /** Runs when the partial-access permission row asks for more access. */
    public void setJumpRun(Runnable jumpRun) {
        this.jumpRun = jumpRun;
    }

    /**
     * Callbacks for row taps, previews and the camera tile. The view argument is null when a
     * selection comes from callSelect, and is the tapped row otherwise.
     */
    public interface PhotoListener {
        void onSelected(int position, PhotoMedia photoMedia, View v);

        void onPreview(int position, PhotoMedia photoMedia, View v);

        void onClickCamera();

        void onClickPMCamera();
    }

}
