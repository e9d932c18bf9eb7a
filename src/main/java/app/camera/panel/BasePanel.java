/*
 * Manages a panel whose view is built lazily on the first request to show it, then placed by the
 * subclass and bound with ButterKnife. setShown is the one entry point for toggling: showing runs
 * onEnter, activity.showPanel, onShow and onEnterFinished in that order, and hiding runs onLeave,
 * activity.hidePanel, onCleanup and onDetached. The shown flag, written only by onEnter and
 * onLeave, makes repeated requests no-ops and feeds isUnavailable. Most other methods are empty
 * hooks for subclasses to override.
 */
package app.camera.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.LayoutRes;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welnolix.perfectme.camera.CameraActivity;
import com.welnolix.perfectme.databinding.ActivityCameraBinding;

import app.camera.CameraWindow;

public abstract class BasePanel {

    protected final CameraActivity activity;
    protected final ActivityCameraBinding binding;
    private Unbinder unbinder;
    protected View root;
    private boolean shown;
    protected CameraWindow controller;

    public BasePanel(CameraActivity activity) {
        this.activity = activity;
        this.binding = activity.binding;
    }

    private void ensureInflated() {
        // Inflation happens at most once because root stays non-null afterwards; a layout id of 0
        // leaves root null, so setShown(true) then returns without entering.
        if (root == null && getLayoutId() != 0) {
            root = inflateView();
            attachToContainer();

            // ButterKnife.bind with an activity searches the activity's window, so root must
            // already be attached by attachToContainer for its views to be found.
            unbinder = ButterKnife.bind(this, activity);
            onViewCreated();
        }
    }

    protected void onEnterFinished() {
    }

    protected void onLeave() {
        // Subclasses that override onLeave or onEnter must call super, or shown goes stale and
        // setShown misjudges the next request.
        shown = false;
    }

    protected void onEnter() {
        shown = true;
    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onResume() {

    }

    protected void onShow() {

    }

    public void setController(CameraWindow controller) {
        this.controller = controller;
    }

    public final void setShown(boolean show) {
        // A repeated request does nothing, e.g. setShown(false) on a panel never shown returns
        // here.
        if (isShown() == show) return;
        if (show) ensureInflated();
        if (root == null) return;

        if (show) {
            // onEnter sets shown before the other steps, so isUnavailable is already false inside
            // onShow; on hide, onLeave clears it first, so it is true during onCleanup.
            onEnter();
            activity.showPanel(this);
            onShow();
            onEnterFinished();
        } else {
            onLeave();
            activity.hidePanel(this);
            onCleanup();
            onDetached();
        }
    }

    public void makeVisible() {
        // Requires root, which exists only after the panel has been shown once.
        root.setVisibility(View.VISIBLE);
    }

    public final void refreshActivity() {
        activity.updateProBadge();
        activity.updateBottomButtons();
    }

    public void onItemSelected(int position) {
    }

    public boolean isBusy() {
        // False while no controller is set.
        return controller != null && controller.isCameraOpened();
    }

    public boolean isActivityDestroyed() {
        return activity.isFinishing() || activity.isDestroyed();
    }

    public View findView(int id) {
        return activity.findViewById(id);
    }

    public final Context getContext() {
        return activity;
    }

    public View getRootView() {
        return root;
    }

    public String getResString(int id) {
        return activity.getResources().getString(id);
    }

    public void makeGone() {
        root.setVisibility(View.GONE);
    }

    protected View inflateView() {
        return LayoutInflater.from(activity).inflate(getLayoutId(), null);
    }

    /**
     * @return 判断界面是否显示中。
     */
    public boolean isShown() {
        return shown;
    }

    /**
     * 该方法可以判断一些界面的是否可操作（是否有效的）。
     */
    public boolean isUnavailable() {
        return isActivityDestroyed() || !isShown();
    }

    public void onRefresh() {
    }

    public void unbindViews() {
        // Does nothing if the views were never bound.
        if (unbinder != null) unbinder.unbind();
    }

    protected abstract void attachToContainer();

    public void onEditModeChanged(boolean isEditMode) {
    }

    public void onLoadingChanged(boolean isLoading) {
    }

    public void onProgressChanged(int progress) {

    }

    public void onTouchModeChanged(boolean touchMode) {
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void onPageChanged(int position) {
    }

    public void onCompareChanged(boolean isCompare) {
    }

    public boolean tryHide() {
        // Hides only a visible panel on a live activity and returns whether it did, so a hidden
        // panel yields false.
        boolean available = !isUnavailable();
        if (available) setShown(false);
        return available;
    }

    public void onRestart() {

    }

    protected void onCleanup() {
    }


    /**
     * 选项内容视图已经初始化，可以绑定view了
     */
    protected void onViewCreated() {

    }

    /**
     * 视图资源
     */
    @LayoutRes
    protected abstract int getLayoutId();

    protected void onDetached() {

    }
}
