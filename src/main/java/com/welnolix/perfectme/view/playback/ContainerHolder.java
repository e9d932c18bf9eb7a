package com.welnolix.perfectme.view.playback;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

/** A list holder that offers a container the shared video view can be placed into. */
public interface ContainerHolder {
    /**
     * This must not be null. The video view is added to it with FrameLayout match-parent params.
     */
    @NonNull
    ViewGroup get();
}
