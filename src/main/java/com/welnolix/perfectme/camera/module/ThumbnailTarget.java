/*
 * Glide target that puts a loaded drawable into the album view, at a width and height chosen by
 * the caller.
 */
package com.welnolix.perfectme.camera.module;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.welnolix.perfectme.camera.view.CameraAlbumView;

class ThumbnailTarget extends CustomTarget<Drawable> {
    final CameraAlbumView view;
    final CameraShotModule module;

    ThumbnailTarget(CameraShotModule module, int width, int height, CameraAlbumView view) {
        super(width, height);
        this.module = module;
        this.view = view;
    }

    /**
     * Nothing is removed from the view when Glide clears the load.
     */
    @Override
    public void onLoadCleared(Drawable errorDrawable) {

    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> filter) {
        setThumbnailDrawable(resource, filter);
    }

    public void setThumbnailDrawable(Drawable thumbnail, Transition<? super Drawable> transition) {
        // Skips the view update once the module's activity is no longer valid; the transition
        // argument is not used.
        if (module.isActivityInvalid()) {
            return;
        }
        view.setDrawable(thumbnail);
    }
}
