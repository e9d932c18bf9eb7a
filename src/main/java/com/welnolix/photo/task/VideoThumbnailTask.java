/*
 * Loads a video's small (MINI_KIND) thumbnail from MediaStore on a background thread and shows it
 * in an ImageView through Glide. doInBackground fetches the thumbnail for the row id given at
 * construction. onPostExecute shows the result only if the task was not cancelled, the view still
 * exists and its Activity is not destroyed.
 */
package com.welnolix.photo.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;

public class VideoThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
    /**
     * Held weakly so a pending task does not keep the view, and through its context the Activity,
     * from being garbage collected.
     */
    private WeakReference<ImageView> weakImageView;
    /**
     * MediaStore video row id passed to getThumbnail.
     */
    private int id;

    public VideoThumbnailTask(ImageView imageView, int id) {
        this.weakImageView = new WeakReference<>(imageView);
        this.id = id;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        Bitmap bitmap = null;
        // Each early null return means there is nothing to show, which onPostExecute treats as a
        // no-op.
        if (isCancelled()) return null;
        ImageView imageView = weakImageView.get();
        if (imageView == null) {
            return null;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        Context context = imageView.getContext();
        if (context instanceof Activity) {
            if (((Activity) context).isDestroyed()) {
                return null;
            }
        }
        try {
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(
                    imageView.getContext().getContentResolver(), id,
                    MediaStore.Video.Thumbnails.MINI_KIND, opts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A non-null bitmap that will not be shown is recycled here to free its pixels at once.
        if (isCancelled() || bitmap == null) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return;
        }
        ImageView imageView = weakImageView.get();
        if (imageView != null) {
            Context context = imageView.getContext();
            // A view whose context is not an Activity is left untouched.
            if (context instanceof Activity
                    && !((Activity) context).isDestroyed()) {
                Glide.with(imageView).load(bitmap).into(imageView);
            }
        }
    }
}
