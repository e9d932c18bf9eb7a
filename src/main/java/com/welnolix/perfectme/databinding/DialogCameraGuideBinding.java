/*
 * Binds the camera guide dialog's video container, video view and close button. Only the
 * three-argument inflate exists, so callers must state the parent and whether to attach. Both
 * inflate and bind reach the private constructor only after all three lookups succeed.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.video.view.video.VideoTextureView;

/**
 * Binding for dialog_camera_guide: the guide video in its rounded container and a close button.
 */
public final class DialogCameraGuideBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View videoContainer;

    @NonNull
    public final VideoTextureView videoView;

    @NonNull
    public final View btnClose;

    private DialogCameraGuideBinding(@NonNull View rootView, @NonNull View videoContainer,
            @NonNull VideoTextureView videoView, @NonNull View btnClose) {
        this.rootView = rootView;
        this.videoContainer = videoContainer;
        this.videoView = videoView;
        this.btnClose = btnClose;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogCameraGuideBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so that the dialog root, not the parent, is returned. If
        // attachToParent is true and parent is null, addView throws.
        View root = inflater.inflate(R.layout.dialog_camera_guide, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogCameraGuideBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The container and the close button are looked up as plain View, so any view class
            // with these ids is accepted. Only video_view must be a VideoTextureView, or the
            // assignment throws a ClassCastException.
            id = R.id.video_container;
            View videoContainer = ViewBindings.findChildViewById(rootView, id);
            if (videoContainer == null) {
                break missingId;
            }

            id = R.id.video_view;
            VideoTextureView videoView = ViewBindings.findChildViewById(rootView, id);
            if (videoView == null) {
                break missingId;
            }

            id = R.id.btn_close;
            View btnClose = ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }

            return new DialogCameraGuideBinding(rootView, videoContainer, videoView, btnClose);
        }
        // Reached only by break, with id holding the first missing id in the order container,
        // video, close.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
