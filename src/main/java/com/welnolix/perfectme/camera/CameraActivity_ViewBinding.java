/*
 * Connects three clickable views in the activity's layout to the activity's clickHome, clickPro
 * and clickAlbum handlers, and keeps each view so unbind can later detach its listener. The
 * constructor does all the wiring at once. unbind may run only once after it, and it drops both
 * the views and the activity reference.
 */
package com.welnolix.perfectme.camera;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;

public class CameraActivity_ViewBinding implements Unbinder {
    private CameraActivity target;
    private View homeView;
    private View proView;
    private View albumView;

    @UiThread
    public CameraActivity_ViewBinding(final CameraActivity target, View source) {
        this.target = target;

        // findRequiredView throws if the id is absent from source; the quoted text names the
        // handler in that error.
        View homeView = Utils.findRequiredView(source, R.id.hotFlow, "method 'clickHome'");
        this.homeView = homeView;
        // The debouncing listener collapses rapid repeat clicks, so a quick double tap reaches
        // clickHome only once.
        homeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickHome();
            }
        });

        View proView = Utils.findRequiredView(source, R.id.btnProCamera, "method 'clickPro'");
        this.proView = proView;
        proView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickPro();
            }
        });

        View albumView = Utils.findRequiredView(source, R.id.next, "method 'clickAlbum'");
        this.albumView = albumView;
        albumView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAlbum();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind finds target already null and throws, instead of touching view fields
        // that are already null.
        if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Removing each listener drops the anonymous listener that holds the activity, so the
        // views no longer keep it reachable.
        this.homeView.setOnClickListener(null);
        this.homeView = null;
        this.proView.setOnClickListener(null);
        this.proView = null;
        this.albumView.setOnClickListener(null);
        this.albumView = null;
    }
}
