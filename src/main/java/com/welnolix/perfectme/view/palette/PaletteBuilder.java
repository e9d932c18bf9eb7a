/*
 * Builds a ColorPalette for callers outside this package, which only see it through
 * PaletteController. A new builder holds a listener whose callbacks all do nothing, so build()
 * works even if setListener() is never called.
 */
package com.welnolix.perfectme.view.palette;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public class PaletteBuilder {

    private final Context context;
    private final ViewGroup container;
    private PaletteListener listener;


    public PaletteBuilder(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;


        // A do-nothing default, because ColorPalette requires a non-null listener.
        this.listener = new PaletteListener() {
            @Override
            public void onPendingCommit() {

            }

            @Override
            public void onColorChanged(int colorInt, int flag) {

            }

            @Override
            public void onStateChanged(boolean canUndo, boolean canRedo) {

            }

            @Override
            public void onConfirm() {

            }

            @Override
            public void onColorSelected(int colorInt, int flag) {

            }

            @Override
            public void onColorRestored(int colorInt, int flag) {

            }
        };
    }


    public PaletteBuilder setListener(@NonNull PaletteListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each call inflates a new palette view into the container and reads the container's current
     * height, which becomes the slide distance.
     */
    public PaletteController build() {
        return new ColorPalette(context, container, listener);
    }
}
