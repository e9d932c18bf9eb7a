package com.welnolix.perfectme.camera.module;

import target.ImageTarget;

import app.filter3.Filter;

import android.graphics.drawable.Drawable;

import com.welnolix.perfectme.camera.view.CameraAlbumView;

/**
 * Glide target that puts the loaded thumbnail into the album view, sized at 30 dp square.
 */
class ThumbnailTarget extends ImageTarget {
    final CameraAlbumView view;
    final CameraShotModule module;

    ThumbnailTarget(CameraShotModule module, int width, int height, CameraAlbumView view) {
        super(width, height);
        this.module = module;
        this.view = view;
    }

    @Override
    public void onCleared(Drawable errorDrawable) {

    }

    @Override
    public void onReady(Object resource, Filter filter) {
        setThumbnailDrawable((Drawable) resource, filter);
    }

    public void setThumbnailDrawable(Drawable thumbnail, Filter transition) {
        // A load can finish after the module is destroyed; such results are dropped.
        if (module.isDestroyed()) {
            return;
        }
        view.setDrawable(thumbnail);
    }
}
