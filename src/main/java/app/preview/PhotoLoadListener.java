/*
 * Glide listener for the full-size preview image. On success it hides the preview's thumbnail
 * view, posting that change to the view's message queue.
 */
package app.preview;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.request.target.Target;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;

class PhotoLoadListener implements RequestListener {

    final MediaPreviewView previewView;

    PhotoLoadListener(MediaPreviewView v) {
        this.previewView = v;
    }


    @Override
    public boolean onLoadFailed(GlideException glideException, Object model, Target target, boolean isFirstResource) {
        // Returning false lets Glide apply its usual failure handling to the target.
        return false;
    }


    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        return this.onReady(((Drawable) resource), model, target, dataSource, isFirstResource);
    }


    // Hides the placeholder thumbnail once the full image is ready.
    public boolean onReady(Drawable drawable, Object model,
                           Target target, DataSource dataSource, boolean isFirstResource) {
        this.previewView.photoView.post(() -> PhotoLoadListener.this.previewView.photoView.setVisibility(View.GONE));
        // Returning false lets Glide still set the drawable on the image view.
        return false;

    }
}
