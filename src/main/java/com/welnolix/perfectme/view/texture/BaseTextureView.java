/*
 * Shows an edited photo in a TextureView, with pinch, pan and zoom, drawn by OpenGL on a render
 * thread of its own. The view itself is the thread's Runnable: run() starts a Looper and a
 * RenderHandler, and surface callbacks, redraw requests and release all post work onto that
 * thread. The image is fitted into the view with letterbox offsets (baseRect), moved by the Matrix
 * from touch gestures, and turned into normalized corner coordinates (transformRect) that
 * drawFrame hands to the GlRenderer. Subclasses supply the filters (onInitFilters), the per-frame
 * processing (onFrameUpdate) and their own cleanup (onReleaseResources). Undo and redo stacks of
 * FaceHistoryBean live here too, and saveHistoryTo and setHistoryList swap them with the per-face
 * MultiFaceBean list.
 */
package com.welnolix.perfectme.view.texture;

import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.edit.AutoBeautyType;
import com.welnolix.perfectme.edit.AutoEyesType;
import com.welnolix.perfectme.edit.TouchUpMask;
import com.welnolix.perfectme.edit.EditCategory;

import app.blur.FaceDetectState;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.TextureView;

import androidx.annotation.Nullable;

import app.gl4.RenderContext;
import app.gl4.Texture;

import app.gl6.EglCore;
import app.gl6.GlRenderer;
import app.gl6.GlUtil;

import app.media2.SkinResources;

import app.reshape4.ReshapeUtil;
import app.reshape4.ReshapeValues;

import app.util7.DensityUtil;
import app.util6.GeometryUtils;
import app.util6.Logger;
import app.util6.Matrices;
import app.util6.ToastUtil;
import app.util6.Vector2D;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.FaceHistoryBean;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.MultiFaceBean;
import com.welnolix.perfectme.data.EditHistory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class BaseTextureView extends TextureView
        implements TextureView.SurfaceTextureListener, Runnable {
    public static int defaultSize;
    /** Index of the selected face, shared by the face screens and their texture views. */
    public static int frameCount;
    /**
     * Side of the magnifier square: 150 dp converted to pixels once, when the class loads;
     * defaultMagnifierHeight matches it.
     */
    public static int defaultMagnifierWidth = DensityUtil.dpToPx(150.0F);
    public static int defaultMagnifierHeight = DensityUtil.dpToPx(150.0F);
    /**
     * View-pixel position of the view centre after the Matrix maps it; set by updateCenter
     * together with translateX and translateY.
     */
    public float centerX;
    public float centerY;

    public EGLSurface currentSurface;
    /**
     * Working intensity values for the selected face and the current beautyMode; setHistoryList
     * replaces them with a clone of the face's stored array.
     */
    public float[] intensities;
    public float[] intensities2;
    public float[] extraValues;
    /**
     * The user's zoom and pan in view pixels; it is applied to baseRect, and its entry 0 (x scale)
     * is read back as the current zoom.
     */
    public Matrix matrix;
    public int outputHeight;
    public int outputWidth;

    /**
     * Texture that renderFrame redraws; it is held through retain() in setFrame and released on
     * replacement and on release.
     */
    protected Texture currentFrame;
    protected boolean magnifierEnabled;
    protected int[] magnifierParams;
    protected TexInitListener texInitListener;
    protected TextureTransformer viewPosListener;
    /**
     * Computed by getRenderSize on its first call and cached from then on.
     */
    private Size renderSize;
    private float[] clearColorValues;
    /**
     * Width of the fitted image inside the view: the view width minus both horizontal offsets;
     * contentHeight works the same way vertically.
     */
    public int contentWidth;
    public int contentHeight;
    /**
     * Four corners of the fitted image in view pixels as x,y pairs, in the order top-left,
     * top-right, bottom-right, bottom-left.
     */
    private float[] baseRect;
    public int imageHeight;

    public int imageWidth;
    public List<MultiFaceBean> faceBeans;

    /**
     * Run from onSurfaceTextureUpdated each time the TextureView receives a new frame.
     */
    private Runnable updateRunnable;
    /**
     * Correction applied after a pinch ends so the one finger still down keeps panning from the
     * pinch midpoint instead of jumping.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    public SurfaceTexture surfaceTexture;
    public EGLSurface previewSurface;
    /**
     * Tiny 2x2 offscreen surface; releaseSurfaces makes it current so the GL context stays usable
     * while no window surface exists.
     */
    public EGLSurface pbufferSurface;
    public EglCore eglCore;
    private GlRenderer glFilter;
    /**
     * Null until run() has created it on the render thread, and null again once the looper stops;
     * canRender and the post methods check it.
     */
    public RenderHandler renderHandler;
    public boolean enabled;
    /** While true, subclasses draw the frame but do not present it. */
    public boolean suspended;
    /**
     * Finger positions at pinch start; their distance is the reference for the scale ratio in
     * onTouchMove.
     */
    public PointF touchPoint1;
    public PointF touchPoint2;
    /**
     * Last single-finger point or pinch midpoint; pans are measured from it and pinches pivot on
     * it.
     */
    public PointF touchCenter;
    public PointF lastMidPoint;
    public float scale = 1.0F;
    /**
     * Distance ratio applied at the previous pinch move, so each move only applies the change
     * since then; updateCenter resets it to 1.
     */
    public float lastScale = 1.0F;
    public float translateX = 0.0F;
    public float translateY = 0.0F;
    public float prevScale = 1.0F;
    public float[] texMatrix = new float[16];
    /**
     * Normalized device coordinates of the image quad, from -1 to 1, in the order top-left,
     * top-right, bottom-left, bottom-right; built by updateTexCoords.
     */
    private float[] transformRect;
    protected RenderContext frameRenderer;
    public Texture primaryFrame = null;
    public Texture secondaryFrame = null;
    public boolean inputEnabled = true;
    public float offsetX;
    public float offsetY;
    public List<FaceInfoBean> faceList;
    /**
     * Undo stack of FaceHistoryBean; the last element is the most recent edit. redoList below is
     * the matching redo stack.
     */
    public List historyList = new ArrayList<>();
    public List redoList = new ArrayList<>();
    public EditCategory beautyMode;
    private float[] matrixValues = new float[9];
    private Matrix invertMatrix;
    private float[] matrixBuffer;
    /**
     * When non-zero, getViewWidth uses this instead of getWidth(); it is set after the first
     * layout and on every surface size change.
     */
    public int viewWidthOverride;
    public int viewHeightOverride;
    /**
     * Volatile because the render thread sets isReleased while the UI thread reads it through
     * canRender.
     */
    private volatile boolean isReleased = false;
    private volatile boolean isReleasing = false;
    /**
     * Set once the first size-change task has created the renderer and run onInitFilters; a later
     * new surface then re-initializes the filters in onSurfaceTextureAvailable.
     */
    private boolean surfaceReady;
    private boolean pendingFlag;
    /**
     * While true, drawFrame leaves the EGL surface bound after drawing.
     */
    public boolean keepEglSurface;
    /** Subclasses draw the edited result while true and the original while false. */
    public boolean showEdited = true;
    /**
     * Set by notifyViewportReady after the first layout pass; from then on addViewportCallback
     * answers at once instead of queuing.
     */
    private boolean drawnOnce = false;
    protected List pendingCallbacks;
    /**
     * Magnifier glViewport as x, y, width, height; x and the size are fixed, and drawMagnifier
     * rewrites y on every draw.
     */
    private int[] magnifierViewport;

    public BaseTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.matrix = new Matrix();
        this.beautyMode = EditCategory.FACE;
        this.invertMatrix = new Matrix();
        this.matrixBuffer = new float[9];

        this.pendingFlag = false;
        this.keepEglSurface = false;
        this.pendingCallbacks = new ArrayList<>();
        initView();
    }

    /**
     * Makes the pbuffer current before destroying the window surface, so the context is never left
     * current on a destroyed surface.
     */
    private void releaseSurfaces() {
        if (this.eglCore != null && this.pbufferSurface != null) {
            this.setCurrentSurface(this.pbufferSurface);
        }

        if (this.eglCore != null && this.previewSurface != null) {
            this.eglCore.releaseSurface(this.previewSurface);
            this.previewSurface = null;
        }

    }

    private void setCurrentSurface(EGLSurface surface) {
        this.currentSurface = surface;
        this.eglCore.makeCurrent(surface);
    }

    /**
     * Keeps one MultiFaceBean per face. With more beans than faces, all beans are dropped and
     * rebuilt; for example 3 beans and 2 faces give 2 fresh beans, and the stored history is lost.
     * With fewer beans, the existing ones are kept and new ones are appended.
     */
    public void setFaces(List faces) {
        this.faceList = faces;
        if (this.faceBeans.size() > faces.size()) {
            this.faceBeans = new ArrayList<>();
        }

        for (int i = this.faceBeans.size(); i != faces.size(); ++i) {
            MultiFaceBean faceBean = new MultiFaceBean();
            this.faceBeans.add(faceBean);
        }

    }

    /**
     * Converts landmarks in place from the processed bitmap to the backup bitmap scale, as
     * GLBasicsFaceActivity.applyFaceLandmark does for a face's stored landmarks.
     */
    public void scaleCoords(int[] landmarks) {
        // Example: backup width 2000 and processed width 1000 give a factor of 2.0, so landmark
        // 150 becomes 300; the int cast truncates any fraction.
        float scale = (float) PageCache.getInstance().getBackupBitmap().getWidth() /
                PageCache.getInstance().getProcessedBitmap().getWidth();
        for (int i = 0; i < landmarks.length; i++) {
            landmarks[i] = (int) (landmarks[i] * scale);
        }
    }

    public boolean isReleased() {
        return this.isReleased;
    }

    /** Switches between the edited result and the original, and redraws. */
    public void setShowEdited(boolean showEdited) {
        this.showEdited = showEdited;
        this.postFaceUpdate();
    }

    /**
     * Gates every post to the render thread: false once release() has started, after teardown, or
     * before the handler exists.
     */
    public boolean canRender() {
        return !this.isReleasing && !this.isReleased && this.renderHandler != null;
    }

    /**
     * Runs on the UI thread from the first-layout task in initView; each queued listener receives
     * the fitted size and offsets once, and then the queue is cleared.
     */
    private void notifyViewportReady() {
        this.drawnOnce = true;
        for (Iterator iterator = this.pendingCallbacks.iterator(); iterator.hasNext(); ) {
            ViewportListener listener = (ViewportListener) iterator.next();
            listener.onViewport(this.contentWidth, this.contentHeight, this.offsetX, this.offsetY);
        }
        this.pendingCallbacks.clear();
    }

    /**
     * dx and dy are in view pixels; the Matrix change is mirrored to viewPosListener so an
     * attached overlay can follow.
     */
    public void translate(float dx, float dy) {
        this.matrix.postTranslate(dx, dy);
        this.updateCenter();
        this.refreshLayout();
        if (this.viewPosListener != null) {
            this.viewPosListener.onTranslate(dx, dy);
        }
    }

    /**
     * Treats the zoom as 1 when it is within 0.01 of it, so float drift from repeated pinches
     * still counts as unzoomed.
     */
    public boolean isScaleOne() {
        return Math.abs(this.scale - 1.0D) < 0.01D;
    }

    protected void onSurfaceReady() {
    }

    public void onAfterDraw() {
    }

    /**
     * Links the new entry to the previous top entry's index and menu index. A new edit invalidates
     * redo, so the redo stack is cleared.
     */
    public void addHistory(FaceHistoryBean faceHistoryBean) {
        if (this.historyList.size() > 0) {
            List list = this.historyList;
            faceHistoryBean.setPerIndex(((FaceHistoryBean) list.get(list.size() - 1)).getCurrentIndex());
            list = this.historyList;
            faceHistoryBean.setPerMenuIndex(((FaceHistoryBean) list.get(list.size() - 1)).getCurrentMenuIndex());
        }

        this.historyList.add(faceHistoryBean);
        this.redoList.clear();
    }

    /**
     * Quitting the looper ends Looper.loop() in run(). The handler is also nulled here so
     * canRender turns false at once.
     */
    public void stopRenderThread() {
        if (this.renderHandler != null) {
            this.renderHandler.getLooper().quit();
            this.renderHandler = null;
        }

    }

    /**
     * Pops the newest redo entry, lets the caller's bean record the opposite values from it, and
     * pushes that bean onto the undo stack. The popped entry is returned for the caller to apply;
     * an empty stack returns null and changes nothing.
     */
    public FaceHistoryBean redo(FaceHistoryBean faceHistoryBean) {
        if (this.redoList.size() > 0) {
            List list = this.redoList;
            FaceHistoryBean faceHistoryBean1 = (FaceHistoryBean) list.get(list.size() - 1);
            faceHistoryBean.updateOppositeParam(faceHistoryBean1);
            this.historyList.add(faceHistoryBean);
            list = this.redoList;
            list.remove(list.size() - 1);
            return faceHistoryBean1;
        } else {
            return null;
        }
    }

    public abstract void onFrameUpdate();

    protected abstract void onReleaseResources();

    /**
     * Runs only once. The teardown executes on the render thread, where the GL context lives:
     * subclass resources first, then textures, renderer, SurfaceTexture and EGL surfaces, EGL
     * itself, and finally the looper.
     */
    public void release() {
        if (!this.isReleasing && !this.isReleased) {
            this.postToRenderThread(new Runnable() {
                @Override
                public void run() {
                    BaseTextureView.this.isReleased = true;
                    BaseTextureView.this.onReleaseResources();
                    if (BaseTextureView.this.primaryFrame != null) {
                        BaseTextureView.this.primaryFrame.release();
                        BaseTextureView.this.primaryFrame = null;
                    }

                    if (BaseTextureView.this.secondaryFrame != null) {
                        BaseTextureView.this.secondaryFrame.release();
                        BaseTextureView.this.secondaryFrame = null;
                    }

                    if (BaseTextureView.this.currentFrame != null) {
                        BaseTextureView.this.currentFrame.release();
                        BaseTextureView.this.currentFrame = null;
                    }

                    BaseTextureView.this.secondaryFrame = null;
                    BaseTextureView.this.primaryFrame = null;
                    if (BaseTextureView.this.glFilter != null) {
                        BaseTextureView.this.glFilter.release();
                        BaseTextureView.this.glFilter = null;
                    }

                    if (BaseTextureView.this.surfaceTexture != null) {
                        BaseTextureView.this.surfaceTexture.release();
                        BaseTextureView.this.surfaceTexture = null;
                    }

                    if (BaseTextureView.this.frameRenderer != null) {
                        BaseTextureView.this.frameRenderer.release();
                        BaseTextureView.this.frameRenderer = null;
                    }

                    if (BaseTextureView.this.eglCore != null) {
                        if (BaseTextureView.this.previewSurface != null) {
                            BaseTextureView.this.eglCore.releaseSurface(BaseTextureView.this.previewSurface);
                            BaseTextureView.this.previewSurface = null;
                        }

                        if (BaseTextureView.this.pbufferSurface != null) {
                            BaseTextureView.this.eglCore.releaseSurface(BaseTextureView.this.pbufferSurface);
                            BaseTextureView.this.pbufferSurface = null;
                        }

                        BaseTextureView.this.currentSurface = null;
                        BaseTextureView.this.eglCore.release();
                    }

                    BaseTextureView.this.stopRenderThread();
                }
            });
            // Set only after posting, because postToRenderThread refuses work once isReleasing is
            // true; setting it earlier would drop the teardown task.
            this.isReleasing = true;
        }
    }

    /**
     * Message 2 makes the RenderHandler call renderFrame. Removing any queued copy first merges
     * bursts of requests, such as many touch moves, into one redraw; any exception is printed and
     * dropped.
     */
    public void postRender() {
        if (this.canRender()) {
            try {
                this.renderHandler.removeMessages(2);
                Message message = this.renderHandler.obtainMessage(2);
                this.renderHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same merging as postRender, but message 1 runs onFrameUpdate so the subclass processes the
     * frame again.
     */
    public void postFaceUpdate() {
        if (this.canRender()) {
            try {
                this.renderHandler.removeMessages(1);
                Message message = this.renderHandler.obtainMessage(1);
                this.renderHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Clears zoom and pan, rebuilds the corner coordinates, queues a redraw and tells
     * viewPosListener to reset too.
     */
    public void resetTransform() {
        this.scale = 1.0F;
        this.matrix.reset();
        this.refreshLayout();
        this.updateCenter();
        this.invalidate();
        if (this.viewPosListener != null) {
            this.viewPosListener.reset();
        }
    }

    /**
     * Fits the image inside the view. Example: image 4000x3000 (ratio 1.33) in a 1080x1920 view
     * (0.56). The image is wider, so offsetX is 0 and offsetY = round((1920 - 0.75 * 1080) / 2) =
     * 555. Unlike initSizes, the offsets are rounded here.
     */
    public void updateLayout() {
        if ((float) this.imageWidth / (float) this.imageHeight > (float) this.getViewWidth() / (float) this.getViewHeight()) {
            this.offsetX = 0.0F;
            this.offsetY = (float) Math.round(((float) this.getViewHeight() - (float) this.imageHeight / (float) this.imageWidth * this.getViewWidth()) / 2.0F);
        } else {
            this.offsetX = (float) Math.round(((float) this.getViewWidth() - (float) this.imageWidth / (float) this.imageHeight * this.getViewHeight()) / 2.0F);
            this.offsetY = 0.0F;
        }

        this.updateTransform(true);
    }

    /**
     * Sets the reference fingers for a coming pinch, or the anchor for a one-finger pan, and
     * clears any post-pinch pan correction.
     */
    public void onPointerDown(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            this.touchPoint1.set(event.getX(0), event.getY(0));
            this.touchPoint2.set(event.getX(1), event.getY(1));
            this.touchCenter.set((this.touchPoint1.x + this.touchPoint2.x) / 2.0F, (this.touchPoint1.y + this.touchPoint2.y) / 2.0F);
        } else if (event.getPointerCount() == 1) {
            this.touchCenter.set(event.getX(), event.getY());
        }

        this.touchOffsetX = 0.0F;
        this.touchOffsetY = 0.0F;
    }

    /**
     * The task is dropped without notice when rendering is not possible: before run() has created
     * the handler, or once release has begun.
     */
    public void postToRenderThread(Runnable runnable) {
        if (this.canRender()) {
            if (this.renderHandler != null) {
                this.renderHandler.post(runnable);
            }

        }
    }

    /**
     * Maps the view centre through the Matrix; the pan is that point's shift from the true centre.
     * lastScale is reset so the next pinch starts a fresh ratio, and prevScale records the zoom at
     * that moment.
     */
    public void updateCenter() {
        float[] array = new float[]{(float) this.getWidth() / 2.0F, (float) this.getHeight() / 2.0F};
        this.matrix.mapPoints(array);
        this.translateX = array[0] - (float) this.getWidth() / 2.0F;
        this.translateY = array[1] - (float) this.getHeight() / 2.0F;
        this.centerX = array[0];
        this.centerY = array[1];
        this.lastScale = 1.0F;
        this.prevScale = this.scale;
    }

    /**
     * Saves the working history for the face at faceIndex into that face's bean. The target lists are padded
     * first because Collections.copy requires a destination at least as long as the source. Only
     * the references are copied, not the history entries themselves. An index beyond the face list
     * is ignored.
     */
    public void saveHistoryTo(int faceIndex) {
        if (this.faceBeans.size() > faceIndex) {
            this.faceBeans.get(faceIndex).getHistoryList().clear();
            this.faceBeans.get(faceIndex).getReHistoryList().clear();

            while (this.faceBeans.get(faceIndex).getHistoryList().size() < this.historyList.size()) {
                this.faceBeans.get(faceIndex).getHistoryList().add(new FaceHistoryBean());
            }

            while (this.faceBeans.get(faceIndex).getReHistoryList().size() < this.redoList.size()) {
                this.faceBeans.get(faceIndex).getReHistoryList().add(new FaceHistoryBean());
            }

            Collections.copy(this.faceBeans.get(faceIndex).getHistoryList(), this.historyList);
            Collections.copy(this.faceBeans.get(faceIndex).getReHistoryList(), this.redoList);
            // The bean's intensity array for the current beautyMode goes to that mode's getValue
            // (FACE passes both arrays to ReshapeValues.fillValues); any other mode leaves the
            // arrays as they are.
            if (this.beautyMode == EditCategory.TOUCH_UP) {
                TouchUpMask.getValue(this.faceBeans.get(faceIndex).getReshapeIntensitys(this.beautyMode));
            } else if (this.beautyMode == EditCategory.FACE) {
                ReshapeValues.fillValues(this.faceBeans.get(faceIndex).getReshapeIntensitys(this.beautyMode), this.faceBeans.get(faceIndex).getReshapeIntensitys2(this.beautyMode));
            } else if (this.beautyMode == EditCategory.AUTO_BEAUTY) {
                AutoBeautyType.getValue(this.faceBeans.get(faceIndex).getReshapeIntensitys(this.beautyMode));
            } else if (this.beautyMode == EditCategory.EYES) {
                AutoEyesType.getValue(this.faceBeans.get(faceIndex).getReshapeIntensitys(this.beautyMode));
            }
        }

    }

    /**
     * Keeps the total zoom between 0.75 and 10. Example: zoom 8 and factor 1.5 would give 12, so
     * the factor becomes 10 / 8 = 1.25. The pivot is the view centre.
     */
    public void zoomBy(float factor) {
        this.matrix.getValues(this.matrixValues);
        this.scale = this.matrixValues[0];
        if (this.scale * factor > 10.0F) {
            factor = 10.0F / this.scale;
        } else if (this.scale * factor < 0.75F) {
            factor = 0.75F / this.scale;
        }

        this.matrix.postScale(factor, factor, (float) this.getWidth() / 2.0F, (float) this.getHeight() / 2.0F);
        this.matrix.getValues(this.matrixValues);
        this.scale = this.matrixValues[0];
        this.updateCenter();
        this.refreshLayout();
        if (this.viewPosListener != null) {
            this.viewPosListener.onZoom(factor, factor, (float) this.getWidth() / 2.0F, (float) this.getHeight() / 2.0F);
        }
    }

    /**
     * Same clamping as zoomBy, but the zoom pivots on the given view point, which is also passed
     * on to viewPosListener.
     */
    public void zoomAt(float factor, float pivotX, float pivotY) {
        this.matrix.getValues(this.matrixValues);
        this.scale = this.matrixValues[0];
        if (this.scale * factor > 10.0F) {
            factor = 10.0F / this.scale;
        } else if (this.scale * factor < 0.75F) {
            factor = 0.75F / this.scale;
        }

        this.matrix.postScale(factor, factor, pivotX, pivotY);
        this.matrix.getValues(this.matrixValues);
        this.scale = this.matrixValues[0];
        this.updateCenter();
        this.refreshLayout();
        if (this.viewPosListener != null) {
            this.viewPosListener.onZoom(factor, factor, pivotX, pivotY);
        }
    }

    /**
     * Releases the binding of the current EGL surface through EglCore, when one exists.
     */
    protected void unbindSurface() {
        if (this.currentSurface != null && this.eglCore != null) {
            this.eglCore.unbindSurface(this.currentSurface);
        }

    }

    public abstract void onInitFilters();

    public abstract void processWithCallback(OnFinishListener listener);

    /**
     * Locking sets inputEnabled false; a frame update is then queued so subclasses can redraw for
     * the new state.
     */
    public void setInputLocked(boolean locked) {
        this.inputEnabled = !locked;
        this.postFaceUpdate();
    }

    /**
     * Mirror of redo: pops the newest undo entry, the caller's bean records the opposite values,
     * and that bean goes onto the redo stack. Returns the popped entry, or null when nothing can
     * be undone.
     */
    public FaceHistoryBean undo(FaceHistoryBean faceHistoryBean) {
        if (this.historyList.size() > 0) {
            List list = this.historyList;
            FaceHistoryBean faceHistoryBean1 = (FaceHistoryBean) list.get(list.size() - 1);
            faceHistoryBean.updateOppositeParam(faceHistoryBean1);
            this.redoList.add(faceHistoryBean);
            list = this.historyList;
            list.remove(list.size() - 1);
            return faceHistoryBean1;
        } else {
            return null;
        }
    }

    /**
     * Keeps the existing baseRect, since only the Matrix changed, then recomputes the normalized
     * corners and queues a redraw.
     */
    public void refreshLayout() {
        this.updateTransform(false);
    }

    /**
     * The displayed size comes from EditHistory's current bitmap and outputWidth/outputHeight from
     * its scaled bitmap; the fit is the same as in updateLayout but without rounding.
     */
    public void initSizes() {
        this.imageWidth = EditHistory.getInstance().getCurrentBitmap().getWidth();
        this.imageHeight = EditHistory.getInstance().getCurrentBitmap().getHeight();
        this.outputWidth = EditHistory.getInstance().getScaledBitmap().getWidth();
        this.outputHeight = EditHistory.getInstance().getScaledBitmap().getHeight();
        if ((float) this.imageWidth / (float) this.imageHeight > (float) this.getViewWidth() / (float) this.getViewHeight()) {
            this.offsetX = 0.0F;
            this.offsetY = ((float) this.getViewHeight() - (float) this.imageHeight / (float) this.imageWidth * this.getViewWidth()) / 2.0F;
        } else {
            this.offsetX = ((float) this.getViewWidth() - (float) this.imageWidth / (float) this.imageHeight * this.getViewHeight()) / 2.0F;
            this.offsetY = 0.0F;
        }

        this.updateTransform(true);
    }

    /**
     * Builds baseRect if it is missing, then returns a mapped copy, so the stored rectangle is
     * never changed.
     */
    protected float[] getCurTransformPointValues() {
        this.updateBaseRect(false);
        float[] array = this.baseRect.clone();
        this.matrix.mapPoints(array);
        return array;
    }

    /**
     * Half the normalized width span times the view width. Example: x from -0.5 to 0.5 in a
     * 1080-pixel view gives 1.0 / 2 * 1080 = 540. Before the first layout it returns contentWidth.
     */
    public int getDisplayWidth() {
        return this.transformRect == null ? this.contentWidth : (int) ((this.transformRect[2] - this.transformRect[0]) / 2.0F * (float) this.getWidth());
    }

    @Nullable
    protected Looper getGLLooper() {
        return this.renderHandler != null ? this.renderHandler.getLooper() : null;
    }

    /**
     * The same Matrix instance is rewritten on each call, so callers must not keep it across
     * calls.
     */
    public Matrix getInvertMatrix() {
        this.matrix.invert(this.invertMatrix);
        return this.invertMatrix;
    }

    /**
     * Reads pixels from the framebuffer bound at the time, from origin 0,0, at imageWidth x
     * imageHeight; it needs the GL context, so it belongs on the render thread. Any failure yields
     * null.
     */
    public Bitmap getResult() {
        Bitmap result;
        try {
            result = GlUtil.readPixelsBitmap(0, 0, this.imageWidth, this.imageHeight);
        } catch (Exception e) {
            return null;
        }

        return result;
    }

    /**
     * Uses the mapped top-left corner and the x of the top-right and y of the bottom-right
     * corners; baseRect must already exist.
     */
    public RectF getTransformedRect() {
        float[] array = this.baseRect.clone();
        this.matrix.mapPoints(array);
        return new RectF(array[0], array[1], array[2], array[5]);
    }

    /**
     * Overrides View's property: returns the Matrix pan of the view centre, not the View's own
     * translationX; getTranslationY mirrors it.
     */
    @Override
    public float getTranslationX() {
        float[] array = new float[]{(float) this.getWidth() / 2.0F, (float) this.getHeight() / 2.0F};
        this.matrix.mapPoints(array);
        return array[0] - (float) this.getWidth() / 2.0F;
    }

    @Override
    public float getTranslationY() {
        float[] array = new float[]{(float) this.getWidth() / 2.0F, (float) this.getHeight() / 2.0F};
        this.matrix.mapPoints(array);
        return array[1] - (float) this.getHeight() / 2.0F;
    }

    /**
     * The override wins whenever it is non-zero; getViewWidth works the same way.
     */
    public int getViewHeight() {
        return this.viewHeightOverride == 0 ? this.getHeight() : this.viewHeightOverride;
    }

    public int getViewWidth() {
        return this.viewWidthOverride == 0 ? this.getWidth() : this.viewWidthOverride;
    }

    /**
     * force rebuilds baseRect from the current offsets; either way the corners are recomputed and
     * a redraw is queued.
     */
    public void updateTransform(boolean force) {
        this.updateTexCoords(force);
        this.postRender();
    }

    /**
     * Each mapped corner is converted with (p - half) / half on both axes. With width 1080, x = 0
     * gives -1 and x = 1080 gives 1; y is not flipped, so the view top maps to -1. Subclasses can
     * adjust the corners in transformPoints first.
     */
    protected void updateTexCoords(boolean force) {
        this.updateBaseRect(force);
        int width = this.getWidth();
        int height = this.getHeight();
        float[] points = this.baseRect.clone();
        this.matrix.mapPoints(points);
        this.transformPoints(points);
        float halfWidth = ((float) width / 2.0F);
        float halfHeight = ((float) height / 2.0F);
        // normalized device coordinates of the transformed image quad
        this.transformRect = new float[]{(points[0] - halfWidth) / halfWidth, (points[1] - halfHeight) / halfHeight, (points[2] - halfWidth) / halfWidth, (points[1] - halfHeight) / halfHeight, (points[0] - halfWidth) / halfWidth, (points[5] - halfHeight) / halfHeight, (points[2] - halfWidth) / halfWidth, (points[5] - halfHeight) / halfHeight};
        if (this.viewPosListener != null) {
            this.viewPosListener.onLayoutChanged();
        }
    }

    /**
     * Answers at once after the first layout pass; before it, the listener waits in
     * pendingCallbacks until notifyViewportReady.
     */
    public void addViewportCallback(ViewportListener listener) {
        if (this.drawnOnce) {
            listener.onViewport(this.contentWidth, this.contentHeight,
                    this.offsetX, this.offsetY);
        } else {
            this.pendingCallbacks.add(listener);
        }

    }

    /**
     * Example: a 1080x1920 view with offsets 0 and 555 gives content 1080x810 and corners from (0,
     * 555) to (1080, 1365).
     */
    private void updateBaseRect(boolean force) {
        if (this.baseRect == null || force) {
            this.contentWidth = (int) ((float) this.getWidth() - this.offsetX * 2.0F);
            this.contentHeight = (int) ((float) this.getHeight() - this.offsetY * 2.0F);
            this.baseRect = new float[]{this.offsetX, this.offsetY, (float) this.contentWidth + this.offsetX, this.offsetY, (float) this.contentWidth + this.offsetX, (float) this.contentHeight + this.offsetY, this.offsetX, (float) this.contentHeight + this.offsetY};
        }
    }

    /**
     * Hook for subclasses to adjust the mapped view-pixel corners before they become normalized
     * coordinates; it does nothing by default.
     */
    protected void transformPoints(float[] points) {
    }

    /**
     * The theme's canvas background colour, converted to floats once and cached.
     */
    private float[] getClearColor() {
        if (this.clearColorValues == null) {
            this.clearColorValues = Matrices.colorToFloats(SkinResources.getInstance().getColor(this.getContext(), R.color.edit_canvas_background_color));
        }

        return this.clearColorValues;
    }

    /**
     * Registers the surface callbacks and reads the image sizes now, while the fit that needs real
     * view sizes waits for a post. Face 0 gets a bean so index 0 always exists, its history loads
     * 300 ms later, and the render thread starts last.
     */
    private void initView() {
        this.setSurfaceTextureListener(this);
        this.touchPoint1 = new PointF();
        this.touchPoint2 = new PointF();
        this.touchCenter = new PointF();
        this.initSizes();
        // Runs after layout, when getWidth() and getHeight() are real; it captures them as
        // overrides, refits, and then releases the queued viewport callbacks.
        this.post(() -> {
            this.viewWidthOverride = this.getWidth();
            this.viewHeightOverride = this.getHeight();
            if ((float) this.imageWidth / (float) this.imageHeight > (float) this.getViewWidth() / (float) this.getViewHeight()) {
                this.offsetX = 0.0F;
                this.offsetY = ((float) this.getViewHeight() - (float) this.imageHeight / (float) this.imageWidth * this.getViewWidth()) / 2.0F;
            } else {
                this.offsetX = ((float) this.getViewWidth() - (float) this.imageWidth / (float) this.imageHeight * this.getViewHeight()) / 2.0F;
                this.offsetY = 0.0F;
            }

            this.updateCenter();
            this.updateTransform(true);
            this.notifyViewportReady();
        });
        this.intensities = ReshapeUtil.createDefaultValues();
        this.intensities2 = ReshapeUtil.createDefaultValues();
        this.faceBeans = new ArrayList<>();
        this.faceBeans.add(new MultiFaceBean());
        this.postDelayed(() -> this.setHistoryList(0), 300L);
        this.setOpaque(false);
        this.startRenderThread();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, final int width, final int height) {
        this.postToRenderThread(() -> {
            Logger.logDebug("BaseTextureView", this.getClass().getSimpleName() + " onSurfaceTextureAvailable: ");
            if (this.eglCore == null) {
                this.eglCore = new EglCore(null, 1);
                this.pbufferSurface = this.eglCore.createPbufferSurface(2, 2);
            }

            this.releaseSurfaces();
            this.surfaceTexture = surfaceTexture;
            this.previewSurface = this.eglCore.createWindowSurface(surfaceTexture);
            surfaceTexture.getTransformMatrix(this.texMatrix);
            this.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
            this.setCurrentSurface(this.previewSurface);
            this.unbindSurface();
            if (this.frameRenderer == null) {
                this.frameRenderer = new RenderContext();
            }

            if (this.surfaceReady) {
                try {
                    if (this.glFilter == null) {
                        this.glFilter = new GlRenderer();
                    }

                    this.onInitFilters();
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.e("BaseTextureView", "" + e.getMessage());
                    ToastUtil.showText(BaseTextureView.this.getContext().getString(R.string.spc_error));
                    ((Activity) this.getContext()).finish();
                }
            }

            this.onSurfaceReady();
        });
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        this.postToRenderThread(() -> {
            Logger.logDebug("BaseTextureView", this.getClass().getSimpleName() + " onSurfaceTextureDestroyed: ");
            this.releaseSurfaces();
        });
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, final int width, final int height) {
        this.postToRenderThread(() -> {
            Logger.logDebug("BaseTextureView", this.getClass().getSimpleName() + " onSurfaceTextureSizeChanged: ");
            try {
                this.viewWidthOverride = width;
                this.viewHeightOverride = height;
                this.updateLayout();
            } catch (Throwable ignored) {
            }

            try {
                if (!this.surfaceReady) {
                    if (this.glFilter == null) {
                        this.glFilter = new GlRenderer();
                    }

                    this.onInitFilters();
                    this.surfaceReady = true;
                }

                this.onFrameUpdate();
                this.onFrameUpdate();
            } catch (Throwable e) {
                Log.e("BaseTextureView", "" + e.getMessage());
                ToastUtil.showText(BaseTextureView.this.getContext().getString(R.string.spc_error));
                ((Activity) this.getContext()).finish();
            }

        });
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        if (this.updateRunnable != null) {
            this.updateRunnable.run();
        }

    }

    /**
     * Bounds are twice the override size, capped by the GL maximum texture size (4000 when the
     * query gives no positive value). The array is both the bounds and the output of
     * GeometryUtils.fitRect with the content size; the result is cached, so later size changes do
     * not update it.
     */
    public Size getRenderSize() {
        if (this.renderSize == null) {
            int max = GlUtil.getMaxTextureSize();
            if (max <= 0) {
                max = 4000;
            }
            float[] array = new float[]{Math.min(this.viewWidthOverride * 2.0F, (float) max), Math.min(this.viewHeightOverride * 2.0F, (float) max)};
            GeometryUtils.fitRect(this.contentWidth, this.contentHeight, array, array);
            this.renderSize = new Size((int) array[0], (int) array[1]);
        }
        return this.renderSize;
    }

    /**
     * Until a frame has been set, a redraw request becomes a frame update, so the subclass
     * produces the frame first.
     */
    protected void renderFrame() {
        if (this.currentFrame == null) {
            this.postFaceUpdate();
        } else {
            this.drawFrame(this.currentFrame.getId());
        }

    }

    @Override
    public void run() {
        Looper.prepare();
        this.renderHandler = new RenderHandler(this);
        Looper.loop();
        this.renderHandler = null;
    }

    /**
     * Draws the frame over the whole view, with the quad at transformRect and the magnifier on top
     * when enabled. Presenting the frame is left to the caller.
     */
    protected void drawFrame(int texId) {
        if (this.glFilter == null) {
            this.glFilter = new GlRenderer();
        }

        GLES20.glViewport(0, 0, this.getWidth(), this.getHeight());
        GlUtil.clearScreen();
        this.glFilter.render(null, GlUtil.CUBE_MATRIX_B, null, this.transformRect, texId);
        if (this.magnifierEnabled) {
            this.drawMagnifier(texId, this.magnifierParams);
        }

        if (!this.keepEglSurface) {
            this.unbindSurface();
        }

    }

    /**
     * Queues a redraw so the magnifier appears or disappears at once.
     */
    public void setDrawMagnifier(boolean enabled) {
        this.magnifierEnabled = enabled;
        this.postRender();
    }

    /**
     * The reverse of saveHistoryTo: loads face faceIndex's history and intensities into the working state,
     * then pushes them to the global value holder for the current mode.
     */
    public void setHistoryList(int faceIndex) {
        if (this.faceBeans.size() > faceIndex) {
            this.historyList.clear();
            this.redoList.clear();

            while (this.historyList.size() < this.faceBeans.get(faceIndex).getHistoryList().size()) {
                this.historyList.add(new FaceHistoryBean());
            }

            while (this.redoList.size() < this.faceBeans.get(faceIndex).getReHistoryList().size()) {
                this.redoList.add(new FaceHistoryBean());
            }

            Collections.copy(this.historyList, this.faceBeans.get(faceIndex).getHistoryList());
            Collections.copy(this.redoList, this.faceBeans.get(faceIndex).getReHistoryList());
            // Cloned so that edits to the working array do not write into the face's stored array.
            this.intensities = this.faceBeans.get(faceIndex).getReshapeIntensitys(this.beautyMode).clone();
            if (this.beautyMode == EditCategory.TOUCH_UP) {
                TouchUpMask.setValue(this.intensities);
            } else if (this.beautyMode == EditCategory.FACE) {
                this.intensities2 = this.faceBeans.get(faceIndex).getReshapeIntensitys2(this.beautyMode).clone();
                ReshapeValues.setAll(this.intensities, this.intensities2);
            } else if (this.beautyMode == EditCategory.AUTO_BEAUTY) {
                AutoBeautyType.setValue(this.intensities);
            } else if (this.beautyMode == EditCategory.EYES) {
                AutoEyesType.setValue(this.intensities);
            }
        }

    }

    /**
     * The array is cloned so later changes by the caller have no effect; drawMagnifier reads the
     * touch point in view pixels from entries 4 and 5. A redraw is queued only while the magnifier
     * is shown.
     */
    public void setMagnifierParams(int[] params) {
        if (params == null) {
            this.magnifierParams = null;
        } else {
            this.magnifierParams = params.clone();
        }

        if (this.magnifierEnabled) {
            this.postRender();
        }

    }

    public void setOnTexInitListener(TexInitListener listener) {
        this.texInitListener = listener;
    }

    public void setUpdateRun(Runnable runnable) {
        this.updateRunnable = runnable;
    }

    public void setViewPosListener(TextureTransformer textureTransformer) {
        this.viewPosListener = textureTransformer;
    }

    /**
     * Swaps in the new texture and draws it straight away; a null texture leaves the current frame
     * in place.
     */
    protected void setFrame(Texture texture) {
        if (texture != null) {
            if (this.currentFrame != null) {
                this.currentFrame.release();
            }

            this.currentFrame = texture.retain();
            this.drawFrame(texture.getId());
        }

    }

    /**
     * Pinch: the ratio is the current finger distance over the distance at pinch start, and the
     * step applied is ratio / lastScale. Example: start 200 px, now 300 px gives 1.5; with
     * lastScale 1.2 the step is 1.25, then clamped to a zoom of 0.75 to 10. The image also pans by
     * how far the midpoint moved.
     */
    public void onTouchMove(MotionEvent event, boolean afterPinch, boolean allowTranslate) {
        if (event.getPointerCount() == 2) {
            float distanceRatio = Vector2D.distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) / Vector2D.distance(this.touchPoint1.x, this.touchPoint1.y, this.touchPoint2.x, this.touchPoint2.y);
            this.matrix.getValues(this.matrixValues);
            this.scale = this.matrixValues[0];
            float scaleFactor = distanceRatio / this.lastScale;
            if (this.scale * scaleFactor > 10.0F) {
                scaleFactor = 10.0F / this.scale;
            } else if (this.scale * scaleFactor < 0.75F) {
                scaleFactor = 0.75F / this.scale;
            }

            this.matrix.postScale(scaleFactor, scaleFactor, this.touchCenter.x, this.touchCenter.y);
            this.matrix.getValues(this.matrixValues);
            this.scale = this.matrixValues[0];
            this.lastScale = distanceRatio;
            this.lastMidPoint = Vector2D.midpoint(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            this.matrix.postTranslate(this.lastMidPoint.x - this.touchCenter.x, this.lastMidPoint.y - this.touchCenter.y);
            if (this.viewPosListener != null) {
                this.viewPosListener.onZoom(scaleFactor, scaleFactor, this.touchCenter.x + this.offsetX, this.touchCenter.y + this.offsetY);
                this.viewPosListener.onTranslate(this.lastMidPoint.x - this.touchCenter.x, this.lastMidPoint.y - this.touchCenter.y);
            }

            this.touchCenter.set(this.lastMidPoint.x, this.lastMidPoint.y);
            this.refreshLayout();
        } else if (event.getPointerCount() == 1 && allowTranslate && !FaceDetectState.getInstance().isPending()) {
            if (afterPinch && this.lastMidPoint != null) {
                this.touchOffsetX = this.lastMidPoint.x - event.getX();
                this.touchOffsetY = this.lastMidPoint.y - event.getY();
            }

            this.matrix.postTranslate(event.getX() + this.touchOffsetX - this.touchCenter.x, event.getY() + this.touchOffsetY - this.touchCenter.y);
            if (this.viewPosListener != null) {
                this.viewPosListener.onTranslate(event.getX() + this.touchOffsetX - this.touchCenter.x, event.getY() + this.touchOffsetY - this.touchCenter.y);
            }

            this.touchCenter.set(event.getX(), event.getY());
            this.refreshLayout();
        }

    }

    /**
     * Magnifies the area under the touch point in entries 4 and 5 of params. The touch is mapped
     * back through the inverse Matrix into content coordinates, and the sampled region is the
     * magnifier size / 1.2 / zoom. Example: 450 px at zoom 2 samples 187.5 content pixels. Texture
     * v runs from the bottom, hence viewHeight - y.
     */
    protected void drawMagnifier(int texId, int[] params) {
        if (params != null) {
            if (this.magnifierViewport == null) {
                this.magnifierViewport = new int[]{0, this.getHeight() - defaultMagnifierHeight, defaultMagnifierWidth, defaultMagnifierHeight};
            }

            // move the magnifier away from the touch point
            if (params[4] >= defaultMagnifierWidth || params[5] >= defaultMagnifierHeight) {
                this.magnifierViewport[1] = this.getHeight() - defaultMagnifierHeight;
            } else {
                this.magnifierViewport[1] = 0;
            }

            GLES20.glViewport(magnifierViewport[0], magnifierViewport[1], magnifierViewport[2], magnifierViewport[3]);
            this.getInvertMatrix();
            int viewWidth = (int) ((float) this.getWidth() - this.offsetX * 2.0F);
            int viewHeight = (int) ((float) this.getHeight() - this.offsetY * 2.0F);
            float[] points = new float[]{(float) params[4], (float) params[5]};
            this.invertMatrix.mapPoints(points);
            PointF center = new PointF(points[0] - this.offsetX, points[1] - this.offsetY);
            this.matrix.getValues(this.matrixBuffer);
            float regionWidth = (float) defaultMagnifierWidth / 1.2F / this.matrixBuffer[0];
            float regionHeight = (float) defaultMagnifierHeight / 1.2F / this.matrixBuffer[4];
            float top = ((float) viewHeight - (center.y - regionHeight / 2.0F)) * 1.0F / (float) viewHeight;
            float bottom = ((float) viewHeight - (center.y + regionHeight / 2.0F)) * 1.0F / (float) viewHeight;
            float left = (center.x - regionWidth / 2.0F) * 1.0F / (float) viewWidth;
            float right = (center.x + regionWidth / 2.0F) * 1.0F / (float) viewWidth;
            // Shifts a region that crosses an edge back inside the texture while keeping its size,
            // then clamps to 0 to 1 for regions larger than the texture.
            if (left < 0.0F) {
                right -= left;
            }

            if (right > 1.0F) {
                left -= right - 1.0F;
            }

            if (bottom < 0.0F) {
                top -= bottom;
            }

            if (top > 1.0F) {
                bottom -= top - 1.0F;
            }

            top = Math.max(Math.min(top, 1.0F), 0.0F);
            bottom = Math.max(Math.min(bottom, 1.0F), 0.0F);
            left = Math.max(Math.min(left, 1.0F), 0.0F);
            right = Math.max(Math.min(right, 1.0F), 0.0F);
            points = new float[]{left, bottom, right, bottom, left, top, right, top};
            this.glFilter.render(GlUtil.CUBE_MATRIX_A, null, points, null, texId);
        }
    }

    /**
     * Binds the window surface and clears it to the cached background colour, with alpha forced to
     * 1.
     */
    public void clearScreen() {
        if (this.eglCore != null && this.previewSurface != null) {
            this.setCurrentSurface(this.previewSurface);
            float[] clearColor = this.getClearColor();
            GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], 1.0F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }

    }

    /**
     * Copies the zoom and pan into the caller's Matrix, replacing its contents.
     */
    public void copyTransform(Matrix matrix) {
        matrix.reset();
        matrix.set(this.matrix);
    }

    public void startRenderThread() {
        // The view itself is the Runnable, so the new thread enters run(); renderHandler stays
        // null until that thread creates it.
        if (this.renderHandler == null) {
            (new Thread(this)).start();
        }

    }

    /**
     * Holds the view weakly so queued messages do not keep a detached view alive. Message 1 runs
     * onFrameUpdate and message 2 runs renderFrame.
     */
    private static class RenderHandler extends Handler {
        private WeakReference<BaseTextureView> viewRef;

        public RenderHandler(BaseTextureView baseTextureView) {
            this.viewRef = new WeakReference<>(baseTextureView);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    if (this.viewRef.get() != null) {
                        (this.viewRef.get()).onFrameUpdate();
                    }
                    break;
                case 2:
                    if (this.viewRef.get() != null) {
                        (this.viewRef.get()).renderFrame();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public interface OnFinishListener {
        void onFinish();
    }

    public interface TexInitListener {
        void onTexInit(Texture texture);
    }

    /**
     * Receives the fitted image size and the letterbox offsets after the first layout pass.
     */
    public interface ViewportListener {
        void onViewport(int contentWidth, int contentHeight, float offsetX, float offsetY);
    }
}
