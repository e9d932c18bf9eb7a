/*
 * Adds redact behaviour for plates that drive the shared preview. It maps the plate's mode bits
 * and the current time to a cache status, and from that switches the activity into auto, on or off
 * mode. Each time the panel is shown it clears face and body selection UI. After progress, range
 * or segment edits it reruns onUpdate on the main thread. On done it fills a bean from the step
 * stack and saves the project on a worker thread. Subclasses supply getBaseMode and usually
 * override onUpdate.
 */
package com.welnolix.video.plate;

import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.bean.StepStackerBean;
import com.welnolix.perfectme.manager.ProjectManager;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.bean.RedactLog;

import app.discover.CacheManager;
import app.tracking.AreaTracker;
import app.util2.ImageTransformer;
import app.util6.ThreadUtil;
import facedata.FaceFrame;
import facedata.ShapeData;
import bitmask.BitmaskUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public abstract class BaseRedactPlate extends BasePlate {
    public BaseRedactPlate(RedactActivity activity) {
        super(activity);
    }

    /**
     * Looping is turned on before the zoom starts and turned off again only when the animation
     * callback reports forbid. The callback rechecks visibility because the panel may have closed
     * during the animation.
     */
    protected final void beginAreaSelection(RectF rect) {
        ImageTransformer transformer = activity.getImageTransformer();

        enableTouch();
        // The viewport's four bounds are passed in order to setupBounds before zooming, so the
        // transformer maps against the current render area.
        int[] c = editor.getRedactRenderFilter().getViewportBounds();
        transformer.setupBounds(c[0], c[1], c[2], c[3], true);
        transformer.animateZoomTo(rect, 5, forbid -> {
            if (isActivityFinished() || !isVisible()) {
                return;
            }
            editor.getRedactRenderFilter().postQuad(transformer.getTransformedPoints());
            if (forbid) {
                disableTouch();
            }
        });
    }

    @Override
    public void onProgressChanged(long userSeek, int progress) {
        super.onProgressChanged(userSeek, progress);

        // The check is posted to the main thread; the panel refreshes only when userSeek equals
        // the editor's getDuration value.
        ThreadUtil.runOnMain(() -> {
            if (isInactive() || editor == null) {
                return;
            }

            if (userSeek == editor.getDuration()) {
                onUpdate();
            }
        });
    }

    protected void refreshStep() {
        if (editor != null) {
            refreshForTime(editor.getDuration());
        }
    }

    /**
     * The cache status for this mode mask and time selects the mode: 1 runs applyAutoMode, 0 runs
     * applyOnMode, and any other value runs applyOffMode. For example, a status of -1 leads to
     * switchMode(2).
     */
    protected void refreshForTime(long timeUs) {
        int mask = getEffectiveMode();
        int status = CacheManager.getInstance().getTypeStatus(mask, timeUs);
        if (status == 1) {
            applyAutoMode();
        } else if (status == 0) {
            applyOnMode();
        } else {
            applyOffMode();
        }
    }

    /**
     * Auto mode resets the activity to mode 0, which is the same call made when the panel hides.
     */
    protected void applyAutoMode() {
        resetEditor();
    }

    protected void applyOnMode() {
        switchMode(1);
    }

    protected void applyOffMode() {
        switchMode(2);
    }

    @Override
    public void onActivate() {
        // After the parent inflates and hides the view, defaults are applied. applyBaseMode still
        // runs, but applyLevel skips because the panel is not yet visible.
        super.onActivate();
        refreshIfEnabled();
    }

    @Override
    protected void onShow() {
        super.onShow();

        RedactLog log = activity.log;
        if (log.modelEditLog != null) {
            log.modelEditLog = null;
        }

        refreshIfEnabled();

        // Deselects the face and body buttons, clears the human marks and all three listeners,
        // then calls onUpdate, so every show starts with no selection.
        resetState();
    }

    private void resetState() {
        activity.getFaceSelectButton().setSelected(false);
        activity.getBodySelectButton().setSelected(false);
        activity.getMultiHumanMarkView().setRects(null);

        clearClickListeners();
        clearSelectListener();

        onUpdate();
    }

    @Override
    public void onRangeChanged(long origStart, long origEnd, long newStart, long newEnd) {
        super.onRangeChanged(origStart, origEnd, newStart, newEnd);

        ThreadUtil.runOnMain(() -> {
            if (isInactive()) {
                return;
            }
            onUpdate();
        });
    }

    @Override
    public void onSegmentEdited(long startTime, long endTime, long oldStartTime, long oldEndTime, long position, boolean delete) {
        super.onSegmentEdited(startTime, endTime, oldStartTime, oldEndTime, position, delete);

        ThreadUtil.runOnMain(() -> {
            if (isInactive()) {
                return;
            }
            onUpdate();
        });
    }

    @Override
    public void onDone() {
        super.onDone();

        AreaTracker.getInstance().reportApp();
        RedactLog log = activity.log;
        if (log.modelEditDoneLog != null) {
            log.modelEditDoneLog = null;
        }

        // 工程保存
        final StepStackerBean bean = new StepStackerBean();
        // The bean is filled here, before the worker task is queued; only the save itself runs off
        // the main thread.
        bean.copyFromStepStacker(activity.getStepStacker());
        ThreadUtil.runOnWorker(() -> ProjectManager.getInstance().saveVideoProject(activity.getMedia(), activity.getLog(), bean));
    }

    /**
     * Clicks the body select button only when it is not already selected and the cached shape data
     * at the current time has a count above 1. The return value tells whether it clicked.
     */
    protected boolean tryClickLeft() {
        if (activity.getBodySelectButton().isSelected() || editor == null) {
            return false;
        }

        ShapeData data = CacheManager.getInstance().getColorAt(editor.getDuration());
        if (data != null && data.count > 1) {
            activity.getBodySelectButton().callOnClick();
            return true;
        }

        return false;
    }

    /**
     * Mirror of tryClickLeft for faces: it clicks when the frame at the current time has a
     * faceCount above 1, for example 2, but not when there is 1 face or no frame.
     */
    protected boolean tryClickRight() {
        if (activity.getFaceSelectButton().isSelected() || editor == null) {
            return false;
        }

        FaceFrame frame = CacheManager.getInstance().getFrameAt(editor.getDuration());
        if (frame != null && frame.faceCount > 1) {
            activity.getFaceSelectButton().callOnClick();
            return true;
        }


        return false;
    }

    public abstract int getBaseMode();

    @Override
    protected void onHidden() {
        super.onHidden();
        resetEditor();
        hideButtons();
    }

    private void hideButtons() {
        activity.getFaceSelectButton().setVisibility(View.GONE);
        activity.getBodySelectButton().setVisibility(View.GONE);
    }

    public static int getMaskType() {
        return 39;
    }

    /**
     * Combines the plate's mode value with the fixed mask type 39 through BitmaskUtil; the result
     * is the key that refreshForTime uses for its cache status lookup.
     */
    public int getEffectiveMode() {
        int value = getModeValue();
        return BitmaskUtil.combine(value, getMaskType());
    }

    public int getModeValue() {
        return getBaseMode();
    }

    protected void resetEditor() {
        activity.switchMode(0);
    }

    protected void clearClickListeners() {
        activity.getFaceSelectButton().setOnClickListener(null);
        activity.getBodySelectButton().setOnClickListener(null);
    }

    protected void clearSelectListener() {
        activity.getMultiHumanMarkView().setHumanSelectListener(null);
    }

    protected void applyDefault() {
        int base = getBaseMode();
        applyBrushSize(base);
        applyCurrent();
    }

    protected void applyBrushSize(int base) {
        if (isActivityFinished()) {
            return;
        }
        activity.applyBaseMode(base);
    }

    protected void applyCurrent() {
        int current = getModeValue();
        applyLevel(current);
    }

    /**
     * Levels are pushed only while the panel is visible and the activity is alive; applyBrushSize
     * checks only the activity.
     */
    protected void applyLevel(int level) {
        if (!isVisible() || isActivityFinished()) {
            return;
        }
        activity.applyModeLevel(level);
    }

    protected void refreshIfEnabled() {
        // The default canRunStep always allows it; subclasses can override it to skip applying
        // defaults on show and activate.
        if (!canRunStep()) {
            return;
        }
        applyDefault();
    }

    protected boolean canRunStep() {
        return true;
    }

    protected void enableTouch() {
        editor.setLooping(true);
    }

    protected void disableTouch() {
        editor.setLooping(false);
    }

    protected void onUpdate() {
    }

    public void commitEdit() {
        if (editor != null) {
            editor.requestRender();
        }
    }

    protected void switchMode(int mode) {
        // Unlike resetEditor, which always calls activity.switchMode(0), this drops the request
        // when the panel is hidden or the activity is finishing.
        if (isInactive()) {
            return;
        }
        activity.switchMode(mode);
    }

    protected void copyAdsAndSetup(RectF roiRect) {
        if (this.adCheckCount > 5) {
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
        // Sets the transformer bounds from the viewport and zooms to roiRect. When the zoom
        // finishes, it posts the transformed quad only if the panel is still visible. Unlike
        // beginAreaSelection, it leaves looping unchanged.
        ImageTransformer transformer = activity.getImageTransformer();

        int[] c = editor.getRedactRenderFilter().getViewportBounds();
        transformer.setupBounds(c[0], c[1], c[2], c[3], true);

        transformer.animateZoomWithCallback(roiRect, () -> {
            if (!isVisible() || isActivityFinished()) {
                return;
            }
            editor.getRedactRenderFilter().postQuad(transformer.getTransformedPoints());
        });
    }
}
