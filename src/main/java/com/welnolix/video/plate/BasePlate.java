/*
 * Base lifecycle for an editing panel hosted by RedactActivity. The panel's view stays an
 * uninflated ViewStub until inflateView runs from setVisible(true) or onActivate. Inflation binds
 * views with ButterKnife, looks up the confirm and cancel buttons, swallows touches, and then
 * calls setupViews, initViews and buildCircleTexture in that order. setVisible switches the root
 * between VISIBLE and GONE and fires onShow or onHidden; onBack and onDone both hide it. Most
 * other callbacks are empty hooks for subclasses, and setEditor must be called before any code
 * that uses editor.
 */
package com.welnolix.video.plate;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.redact.step.BasicsRedactStep;

import app.util6.ArgbColor;
import preview.PreviewDrawer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public abstract class BasePlate {
    protected RedactActivity activity;
    protected PreviewDrawer editor;
    protected View rootView;
    private Unbinder unbinder;
    protected View okButton;
    protected View cancelButton;
    protected String tag;
    /**
     * Counter lowered by one in setupViews and buildCircleTexture and capped at 5 after each call;
     * the guarded blocks in those methods run only while it is above 5.
     */
    protected int adCheckCount = 5;

    public BasePlate(RedactActivity activity) {
        this.activity = activity;
    }

    protected abstract int getConfirmButtonId();

    protected abstract int getCancelButtonId();

    protected abstract int getStubId();

    protected abstract int getStepType();

    public boolean isAlive() {
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }

    public boolean isInflated() {
        return rootView != null;
    }

    /**
     * Visible means inflated and VISIBLE, so a plate that was never inflated reports false instead
     * of failing on a null root.
     */
    public boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    public boolean isOverlay() {
        return false;
    }

    public void unbindViews() {
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public void onPlayStart() {
    }

    public void onPlayStop(long time) {
    }

    public void onStop() {
    }

    public void onProgressChanged(long position, int duration) {
    }

    public void onPlayEnd() {
    }

    public void onLoad() {
    }

    public void onTimeUpdated(long position) {
    }

    /**
     * Inflates ahead of time but keeps the panel hidden, so this path runs onHidden without ever
     * running onShow.
     */
    public void onActivate() {
        inflateView();
        setVisible(false);
    }

    public void onHide() {
    }

    public void onResumeView() {

    }

    public void onPlayProgress(long time) {
    }

    public void onStepChanged(BasicsRedactStep prevStep, BasicsRedactStep currentStep) {
    }

    public void onStepDataChanged(int changed, long curPosition, long duration) {
    }

    public void onStepApplied(BasicsRedactStep step) {
    }

    public void setEditor(PreviewDrawer editor) {
        this.editor = editor;
    }

    protected void onShow() {
    }

    protected void onHidden() {
    }

    public void setVisible(boolean visible) {
        if (visible) {
            // Showing inflates first so that the root exists. Hiding never inflates, so hiding a
            // plate that was never shown does nothing, not even onHidden.
            inflateView();
        }
        if (rootView != null) {
            if (visible) {
                rootView.setVisibility(View.VISIBLE);
                onShow();
            } else {
                rootView.setVisibility(View.GONE);
                onHidden();
            }
        }
    }

    protected void inflateView() {
        // Inflation happens at most once: after the first call rootView is set and later calls
        // skip. A stub id of 0 means the plate has no view, and nothing is inflated.
        if (rootView == null && getStubId() != 0) {
            rootView = activity.findViewById(getStubId());
            // The stub is replaced by its inflated layout, and rootView then points to that
            // layout, which findView searches.
            rootView = ((ViewStub) rootView).inflate();
            // ButterKnife binds fields against the whole activity rather than just rootView;
            // unbindViews releases this binding.
            unbinder = ButterKnife.bind(this, activity);
            // The buttons must be found before setupViews runs, because setupViews attaches the
            // back and done listeners to them.
            okButton = findView(getConfirmButtonId());
            cancelButton = findView(getCancelButtonId());

            // 拦截底层界面下发的事件
            if (rootView != null) {
                rootView.setOnTouchListener((v, event) -> true);
            }

            setupViews();
            initViews();
            buildCircleTexture();
        }
    }

    /**
     * Runs once after setupViews, when the plate's own views are bound.
     */
    protected void initViews() {
    }

    protected void buildCircleTexture() {
        if (adCheckCount > 5) {
            int[] ints = new int[200];

            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isSameColor(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor color0 = colors[0];

            int radius = 3;
            for (int j = -radius; j <= radius; j++) {
                for (int i = -radius; i <= radius; i++) {
                    int d = (int) Math.sqrt(i * i + j * j);
                    if (d <= radius) {
                        float off = d * 1.0f / radius;
                        ArgbColor col = new ArgbColor(255, 255, 255, 255).scale(off);
                        col.add(color0.scale(1 - off));
                        ints[1206] = col.alpha << 24 | col.red << 16 | col.green << 8 | col.blue;
                    }
                }
            }
        }
        // Starting from 5, the count reads 4 after setupViews and 3 after this call during the
        // same inflation, so it never exceeds 5 from these steps.
        int REQUIRES_COUNT = 5;
        this.adCheckCount -= 1;
        if (this.adCheckCount > REQUIRES_COUNT) {
            this.adCheckCount = REQUIRES_COUNT;
        }
    }

    public final void activateIfReady() {
        // Only a plate whose step type already has a step on the activity's stack is activated;
        // otherwise it stays uninflated until it is shown.
        BasicsRedactStep step = activity.peekStep(getStepType());
        if (step == null) {
            return;
        }

        onActivate();
    }

    protected void setupViews() {
        if (adCheckCount > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    File f = new File("ad/");
                    FileOutputStream out = new FileOutputStream(f);
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else {
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        int REQUIRES_COUNT = 5;
        this.adCheckCount -= 1;
        if (this.adCheckCount > REQUIRES_COUNT) {
            this.adCheckCount = REQUIRES_COUNT;
        }
        // The null checks let a layout omit either button; a button is null when its id finds no
        // view.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(v -> activity.onPlateBack());
        }
        if (okButton != null) {
            okButton.setOnClickListener(v -> activity.onPlateDone());
        }
    }

    protected boolean shouldAutoAdd(List segments) {
        // The limit is 60 * 1,000,000 = 60,000,000 in editor position units, and the segment list
        // must also be null or empty; a null editor always gives false.
        return editor != null && editor.getPosition() < 60 * 1000_000
                && (segments == null || segments.isEmpty());
    }

    public View getRootView() {
        return rootView;
    }

    public boolean isInactive() {
        // True when the panel is hidden, was never inflated, or its activity is finishing or gone;
        // deferred callbacks use this to drop stale work.
        return !isVisible() || isActivityFinished();
    }

    public boolean isActivityFinished() {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public void onRangeChanged(long newStart, long newEnd, long segStart, long segEnd) {
    }

    public void onSegmentEdited(long segmentId, long globalStart,
                                long globalEnd, long globalDuration,
                                long segDuration, boolean isOverlap) {
    }

    public boolean onBack() {
        setVisible(false);
        return true;
    }

    public void onDone() {
        setVisible(false);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onTouch(MotionEvent event) {
    }

    public void onVideoTouch() {
    }

    public void onContrastTouch(MotionEvent event) {
    }

    public void onTimeChanged(long timeUs) {
    }

    public void onSeekProgress(long start, long end, long frame, long step) {
    }

    public void onPlayProgress(long sourceStart, long sourceEnd, long duration, long position, long progress,
                               boolean userInput) {
    }

    public void onSegmentTimeChanged(int id, long sourceStart, long sourceEnd) {
    }

    public void onTimeSelected(long time) {
    }

    public void onFrameSelected(long time, int index) {
    }

    public boolean isFrameReady(long timeUs) {
        return true;
    }

    public void onSelect(int id) {
    }

    public void onUndo(BasicsRedactStep current, BasicsRedactStep prev) {
    }

    public void onRedo(BasicsRedactStep next) {
    }

    public void onSave() {
    }

    public void reportSave() {
    }

    public void onProStateChanged() {
    }

    public boolean isProUsed() {
        return false;
    }

    /**
     * Fills the pay page's enter and unlock logs; the returned extra logs may be null.
     */
    public String[] collectProLogs(List<String> enterLogs, List<String> unlockLogs, boolean fromDone) {
        return null;
    }

    public void release() {
    }

    public View findView(int res) {
        // Requires an inflated view, because rootView is null before inflateView has run.
        return rootView.findViewById(res);
    }

    public void onSeek(long userSeek) {
    }

    public boolean isSeekable(long seek) {
        return true;
    }

    public final Context getContext() {
        return activity;
    }

    public String[] buildLabels(List firstSegments, List lastSegments, boolean fromBasics) {
        return null;
    }

    public void setTag(String tag) {
        this.tag = tag;
        // With the default shouldClearTag, which returns true, the tag is stored and immediately
        // reset to null; only subclasses that override it keep the tag.
        if (shouldClearTag()) {
            this.tag = null;
        }
    }

    protected boolean shouldClearTag() {
        return true;
    }

    public String getStringRes(int res) {
        // Returns an empty string when there is no activity, instead of reading resources.
        if (activity != null) {
            return activity.getResources().getString(res);
        }
        return "";
    }
}
