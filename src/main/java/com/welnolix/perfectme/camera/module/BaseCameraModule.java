/*
 * Base for the camera screen's modules. Each module holds the host activity, the activity's view
 * binding and, once setSettings runs, the camera window. init calls bindViews, which has
 * ButterKnife bind the subclass's annotated fields and clicks to the activity's views. The
 * lifecycle hooks do nothing here, and subclasses override the ones they need.
 */
package com.welnolix.perfectme.camera.module;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welnolix.perfectme.camera.CameraActivity;
import com.welnolix.perfectme.databinding.ActivityCameraBinding;

import app.camera.CameraWindow;

public abstract class BaseCameraModule {
    private Unbinder unbinder;
    protected CameraWindow camera;
    protected CameraActivity activity;
    protected ActivityCameraBinding binding;

    /**
     * The binding is read from the activity once, here. The activity must therefore be non-null
     * and have its binding already set, and later changes to it are not picked up.
     */
    public BaseCameraModule(CameraActivity activity) {
        this.activity = activity;
        this.binding = this.activity.binding;
    }

    public boolean isActivityInvalid() {
        return this.activity == null || this.activity.isFinishing() || this.activity.isDestroyed();
    }

    public View findView(int viewId) {
        return this.activity.findViewById(viewId);
    }

    /**
     * Returns an empty string when no activity is held, instead of failing.
     */
    public String getStringRes(int strId) {
        return this.activity != null ? this.activity.getResources().getString(strId) : "";
    }

    public void bindViews() {
        unbinder = ButterKnife.bind(this, this.activity);
    }

    /**
     * camera stays null until this runs, so subclass code that uses camera depends on it being
     * called first.
     */
    public void setSettings(CameraWindow camera) {
        this.camera = camera;
    }

    /**
     * Runs once all modules exist; binds the module's views and clicks.
     */
    public void init() {
        bindViews();
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onHiddenChanged(boolean hidden) {

    }

    public void onVisibleChanged(boolean visible) {

    }

    public void onModeChanged(int openedMode) {

    }

    public void onShown(boolean shown) {

    }

    public void onFocusChanged(boolean focus) {

    }

    public void onCaptureChanged(boolean capture) {

    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onDestroyView() {

    }

}
