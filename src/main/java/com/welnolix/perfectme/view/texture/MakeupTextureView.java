/*
 * Renders one photo with per-face makeup on the GL thread and either shows it in the preview or
 * reads it back as a bitmap. getResTex runs the pipeline over primaryFrame in a fixed order:
 * beauty, overlay-blend effects, the other makeup effects blended back through the face mask, skin
 * white balance, touch-up, reshape warp, and a mesh face overlay. Each stage releases the texture
 * it consumed. renderFaces bakes every other edited face into primaryFrame by loading that face's
 * history and landmarks in turn, then restores the current face (frameCount) for onFrameUpdate to
 * draw live. setMakeupAndDraw copies a new model and posts the renderer update to the GL thread,
 * while processWithCallback and captureResult render once more and read the result back.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import app.device.MakeupDataLoader;
import app.reshape.shape.MeshBuilder;
import app.reshape.shape.MeshData;
import app.filter5.FaceOverlay;
import app.gl4.Texture;

import com.welnolix.perfectme.activity.gledit.GLMakeupActivity;
import com.welnolix.perfectme.bean.FaceHistoryBean;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.makeup.MakeupModel;
import com.welnolix.perfectme.bean.makeup.MakeupPartBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ReshapeType;
import com.welnolix.perfectme.edit.AutoBeautyType;
import com.welnolix.perfectme.face.FaceDetector;
import com.welnolix.perfectme.gl.EffectRenderer;
import app.gl6.GlUtil;
import com.welnolix.perfectme.render.SkinFilter;
import app.beauty3.FaceBeautifier;
import app.makeup.BaseFilter;
import app.makeup.OverlayBlendFilter;
import com.welnolix.perfectme.render.makeup.layer.LooksRenderer;
import app.makeup2.MakeupRenderer2;
import app.face3.ReshapeFilter;
import com.welnolix.perfectme.touchup.TouchUpProcessor;
import com.welnolix.perfectme.util.LogUtil;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MakeupTextureView extends BaseTextureView {
    /**
     * The bean last passed to setFaceInfo; faceWithLandmark is the copy built from it by
     * makeCurrent, with normalized landmarks, and it feeds the reshape warp, touch-up landmarks
     * and face mesh.
     */
    public FaceInfoBean sourceFace;
    public FaceInfoBean faceWithLandmark;

    private MakeupCallback makeupCallback;
    /**
     * Run once at the end of the next onFrameUpdate, even when that draw fails or finds no
     * surface, and then cleared.
     */
    private Runnable renderFinishRun;

    private ReshapeFilter reshapeWarp;
    private FaceBeautifier beautyFilter;
    private TouchUpProcessor touchUpFilter;

    private FaceOverlay reshapeFilter;
    private SkinFilter skinFilter;

    /**
     * Created on first capture by processWithCallback or captureResult and released in
     * onReleaseResources.
     */
    private EffectRenderer bitmapCapture;

    private MakeupModel makeupModel = new MakeupModel();
    private MakeupRenderer2 filterChain = new MakeupRenderer2();
    private LooksRenderer makeupRenderer = new LooksRenderer();
    /**
     * Cached result of filterChain.getAllEffects(); it is set to null whenever the model changes,
     * so the next getResTex fetches it again.
     */
    private List<BaseFilter> filterList;

    /**
     * Sum of the SKIN values of the faces baked during the current renderFaces pass; it is reset
     * to 0 at the start of each pass and read by getSkinIntensity.
     */
    private float skinSum = 0;

    private boolean visibleState;

    public MakeupTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates each filter only while its field is null, so the repeated calls from onSurfaceReady
     * and setFaceInfo keep existing instances; filterChain is pointed at frameRenderer again on
     * every call.
     */
    private void initFilters() {
        if (beautyFilter == null) {
            beautyFilter = new FaceBeautifier();
            beautyFilter.setGlContext(frameRenderer);
        }
        if (reshapeWarp == null) {
            reshapeWarp = new ReshapeFilter();
            reshapeWarp.initialize();
        }
        if (touchUpFilter == null) {
            touchUpFilter = new TouchUpProcessor();
        }
        if (reshapeFilter == null) {
            reshapeFilter = new FaceOverlay();
        }
        if (skinFilter == null) {
            skinFilter = new SkinFilter();
        }
        filterChain.setTextureSource(frameRenderer);
    }

    /**
     * Rebuilds both intensity arrays on every reshape draw: all slots start at 0.5, then each
     * ReshapeType writes its left and right value at its ordinal. Slots with no matching type stay
     * 0.5, and types whose ordinal is past an array's end are skipped.
     */
    private void updateReshapeParams() {
        Arrays.fill(intensities, 0.5f);
        Arrays.fill(intensities2, 0.5f);

        for (ReshapeType reshapeType : ReshapeType.values()) {
            if (reshapeType.ordinal() < intensities.length) {
                intensities[reshapeType.ordinal()] = reshapeType.getLeftValue();
            }
            if (reshapeType.ordinal() < intensities2.length) {
                intensities2[reshapeType.ordinal()] = reshapeType.getRightValue();
            }
        }

        // The warp type is the SHAPE_MODE left value truncated to int, so 2.0 and 2.9 both give
        // mode 2.
        int shapeMode = (int) ReshapeType.RESHAPE_TYPE_SHAPE_MODE.getLeftValue();

        reshapeWarp.setWarpType(shapeMode);
    }

    /**
     * Loads the model from the newest entry of the history list chosen by setHistoryList; with an
     * empty list the model and the effects are reset instead. Clearing filterList makes the next
     * getResTex fetch the effects for this state.
     */
    private void applyMakeupParams() {
        filterChain.resetState();
        GLMakeupActivity.MakeupHistory lastOp = getLastMakeupOp();
        filterList = null;
        if (lastOp != null) {
            makeupModel.setParams(lastOp.model);
            filterChain.applyMakeupModel(lastOp.model);
        } else {
            makeupModel.resetMakeup();
            filterChain.resetEffects();
        }

        if (makeupModel != null && makeupModel.looksPartBean != null) {
            makeupRenderer.setLooks(MakeupDataLoader.loadLooks(makeupModel.looksPartBean));
        } else {
            makeupRenderer.clearLooks();
        }
        // The second argument is true only when more than one face was detected.
        makeupRenderer.setMakeup(makeupModel, faceList != null && faceList.size() > 1);
    }

    /**
     * Makes sure both source textures exist before drawing. With the edited view off and forceDraw
     * false, it returns a retained secondaryFrame and skips the whole filter pipeline.
     */
    private Texture renderWithOptions(boolean forceDraw) {
        releaseSurfaces();
        clearScreen();
        boolean needDraw = showEdited || forceDraw;
        // The caller owns the returned texture and must release it: onFrameUpdate releases it
        // after setFrame, and renderFaces keeps it as the new primaryFrame.
        return needDraw ? getResTex() : secondaryFrame.retain();
    }

    /**
     * Returns null when the selected history list is empty; otherwise it returns its newest entry.
     */
    private GLMakeupActivity.MakeupHistory getLastMakeupOp() {
        if (historyList.isEmpty()) {
            return null;
        }
        return (GLMakeupActivity.MakeupHistory) historyList.get(historyList.size() - 1);
    }

    /**
     * Returns a texture the caller must release. Each stage follows the same order: apply the
     * filter, release its input, then continue with the output. When the chain is not ready, a
     * retained primaryFrame is returned unprocessed.
     */
    private Texture getResTex() {
        if (filterChain == null || !filterChain.isReady()) {
            return primaryFrame.retain();
        }
        int effectId;
        int faceMaskId;
        if (filterList == null || filterList.size() == 0) {
            filterList = filterChain.getAllEffects();
        }
        // Sampling stays NEAREST for every pipeline stage and is set back to LINEAR just before
        // the result is returned.
        frameRenderer.setParams(Texture.TextureParams.NEAREST);
        Texture texture = primaryFrame.retain();
        Texture temp;
        if (makeupModel.needDrawBeauty() && beautyFilter != null) {
            temp = beautyFilter.applyAllEffects(texture, false);
            texture.release();
            texture = temp;
        }
        // Overlay-blend effects run before the others and only when exactly one face is present;
        // with several faces they are skipped entirely.
        if (makeupModel.needDrawFilter() && faceList.size() == 1) {
            for (BaseFilter filter : filterList) {
                if (!(filter instanceof OverlayBlendFilter)) {
                    continue;
                }
                temp = filter.apply(texture, frameRenderer);
                texture.release();
                texture = temp;
            }
        }

        // This extra reference keeps the pre-effect image alive, so it can be blended with the
        // effect output through the face mask below.
        Texture source = texture.retain();
        for (BaseFilter filter : filterList) {
            if (filter instanceof OverlayBlendFilter) {
                continue;
            }
            temp = filter.apply(texture, frameRenderer);
            texture.release();
            texture = temp;
        }

        // The blend runs only if at least one effect replaced the texture and a face warper
        // exists. skinFilter then mixes source and effect output through the warper's mask at
        // weight 1.0 inside its face rect, writing to a fresh target.
        if (source != texture && filterChain.getFaceWarper() != null) {
            effectId = texture.getId();
            Texture faceMask = filterChain.getFaceWarper().getResult();
            faceMaskId = faceMask.getId();
            faceMask.release(); // getResult retains; the warper keeps its cached mask alive
            temp = frameRenderer.obtain(texture.getWidth(), texture.getHeight());
            frameRenderer.bindTarget(temp);
            skinFilter.blend(source.getId(),
                    effectId,
                    faceMaskId,
                    1.0f,
                    filterChain.getFaceWarper().getFaceRect(),
                    true);
            frameRenderer.unbind();
            texture.release();
            texture = temp;
        }

        // Drops the reference taken before the effects; when no effect ran, source and texture are
        // the same object, and this removes one of its two references.
        if (source != null) {
            source.release();
        }

        // The white balance step is skipped when the averaged and eased skin value is exactly 0.
        boolean needDrawWhiteBalance = getSkinIntensity() != 0 && beautyFilter != null;
        if (needDrawWhiteBalance) {
            beautyFilter.setIntensity(getSkinIntensity());
            temp = beautyFilter.applyWhiteBalance(texture);
            texture.release();
            texture = temp;
        }
        if (makeupModel.needDrawTouchUp() && touchUpFilter != null) {
            temp = touchUpFilter.apply(texture, frameRenderer);
            texture.release();
            texture = temp;
        }
        if (makeupModel.needDrawReshape()) {
            if (reshapeWarp != null) {
                updateReshapeParams();
                temp = reshapeWarp.process(texture, intensities, intensities2,
                        frameRenderer);
                texture.release();
                texture = temp;
            }
            // The mesh overlay needs a non-zero makeupRenderer intensity and a mesh from
            // MeshBuilder; when createMesh returns null, the texture passes through unchanged.
            if (reshapeFilter != null && makeupRenderer.getIntensity() != 0) {
                MeshData faceMesh = MeshBuilder.createMesh(faceWithLandmark.getLandmark(), imageWidth,
                        imageHeight, makeupRenderer.getIntensity(), 0);
                if (faceMesh != null) {
                    temp = frameRenderer.obtain(texture.getWidth(), texture.getHeight());
                    this.frameRenderer.bindTarget(temp);
                    this.reshapeFilter.setTexMatrix(GlUtil.IDENTITY_MATRIX);
                    this.reshapeFilter.setVertexMatrix(GlUtil.IDENTITY_MATRIX);
                    this.reshapeFilter.setVertices(faceMesh.getVertices());
                    this.reshapeFilter.setTexCoords(faceMesh.getTexCoords());
                    this.reshapeFilter.setIndices(faceMesh.getIndices());
                    this.reshapeFilter.draw(
                            texture.getId(),
                            texture.getWidth(),
                            texture.getHeight()
                    );
                    this.frameRenderer.unbind();
                    texture.release();
                    texture = temp;
                }
            }
        }
        frameRenderer.setParams(Texture.TextureParams.LINEAR);
        return texture;
    }

    /**
     * Averages the baked faces' SKIN sum plus the current SKIN value over the face count (at least
     * 1), then eases it as 1-(1-|v|)^3 and keeps the sign. For example, skinSum 0, SKIN 0.5 and
     * two faces give v = 0.25 and 1 - 0.75^3 = 0.578; with v = -0.25 the result is -0.578.
     */
    private float getSkinIntensity() {
        float value =
                (skinSum + AutoBeautyType.SKIN.getValue()) / Math.max(1, faceBeans.size());
        int sign = value < 0 ? -1 : 1;
        return sign * Math.abs((float) (1 - Math.pow(1.0f - Math.abs(value), 3)));
    }

    /**
     * The renderer and chain updates are posted to the GL thread, and the callback, if requested,
     * fires there with the lookup and looks flags. postFaceUpdate is called immediately on the
     * calling thread.
     */
    private void setDataAndDraw(boolean callbackChange) {
        postToRenderThread(() -> {
            if (makeupModel != null && makeupModel.looksPartBean != null) {
                makeupRenderer.setLooks(MakeupDataLoader.loadLooks(makeupModel.looksPartBean));
            } else {
                makeupRenderer.clearLooks();
            }
            makeupRenderer.setMakeup(makeupModel, faceList != null && faceList.size() > 1);
            filterChain.applyMakeupModel(makeupModel);
            filterList = null;
            if (callbackChange && makeupCallback != null) {
                makeupCallback.onMakeupChanged(filterChain.hasLookupEffect(), makeupRenderer.hasLooks());
            }
        });
        postFaceUpdate();
    }

    /**
     * Does nothing while no face is set, leaving faceWithLandmark unchanged. Otherwise a new bean
     * is built from sourceFace, its landmarks are replaced by the normalized ones, and its detect
     * type is set to 1.
     */
    private void makeCurrent() {
        if (sourceFace == null) {
            return;
        }
        faceWithLandmark = new FaceInfoBean(sourceFace);
        faceWithLandmark.setLandmark(FaceDetector.normalizeBeanLandmarks(faceWithLandmark));
        faceWithLandmark.setDetectType(1);
    }

    /**
     * Re-posts itself onto the GL looper when called from any other thread. Every other face that
     * has real makeup is baked into primaryFrame one after another, and then the current face
     * (frameCount) is drawn live on top. skinSum builds up across those faces for
     * getSkinIntensity.
     */
    public void renderFaces(OnFinishListener listener, boolean needSave) {
        if (getGLLooper() != Looper.myLooper()) {
            postToRenderThread(() -> renderFaces(listener, needSave));
            return;
        }

        // Restarting the sum means only faces baked in this pass count toward the skin intensity.
        skinSum = 0;
        try {
            if (primaryFrame != null) {
                primaryFrame.release();
            }
            // Starting again from the backup bitmap keeps faces baked in an earlier pass from
            // being applied twice.
            primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
            // The save happens before the loop switches history lists with setHistoryList, so the
            // current face's state is stored under frameCount first.
            if (needSave) {
                saveHistoryTo(frameCount);
            }
            // The processed bitmap's size is the coordinate space passed with each face's
            // landmarks.
            int width = PageCache.getInstance().getProcessedBitmap().getWidth();
            int height = PageCache.getInstance().getProcessedBitmap().getHeight();
            // Baking happens only when both face lists have the same size and frameCount is a
            // valid index; otherwise only the listener is called.
            if (faceBeans != null && faceList != null
                    && faceList.size() == faceBeans.size() && frameCount < faceList.size()) {
                for (int i = 0; i < faceBeans.size(); ++i) {
                    if (i == frameCount) {
                        continue;
                    }
                    // A face is skipped if it is the current one, has no makeup edit according to
                    // hasFaceEdit, or has no landmarks.
                    if (!hasFaceEdit(i)) {
                        continue;
                    }
                    if (faceList.get(i).getLandmark() == null) {
                        continue;
                    }
                    setHistoryList(i);
                    applyMakeupParams();
                    setFaceInfo(faceList.get(i), width, height);
                    skinSum += AutoBeautyType.SKIN.getValue();
                    // forceDraw makes baking happen even while showEdited is off. The result
                    // becomes the new primaryFrame, so the next face is drawn on top of it.
                    Texture tex = renderWithOptions(true);
                    if (primaryFrame != null) {
                        primaryFrame.release();
                    }
                    primaryFrame = tex;
                    saveHistoryTo(i);
                }
                // After the loop, the current face's history, parameters and landmarks are
                // restored, and it is drawn live over the baked image.
                setHistoryList(frameCount);
                applyMakeupParams();
                setFaceInfo(faceList.get(frameCount), width, height);
                onFrameUpdate();
            }
            if (listener != null) {
                listener.onFinish();
            }
        } catch (final Exception e) {
            // On an exception the stack trace is printed and the listener is not called.
            e.printStackTrace();
        }
    }

    @Override
    public void onFrameUpdate() {
        try {
            if (previewSurface == null) {
                // This return still runs the finally block, so renderFinishRun fires even when
                // there is no preview surface.
                return;
            }
            Texture result = renderWithOptions(false);
            setFrame(result);
            result.release();
        } catch (final Exception e) {
            e.printStackTrace();
            LogUtil.error("MakeupTextureView", "onDrawPicture");
        } finally {
            if (renderFinishRun != null) {
                renderFinishRun.run();
                renderFinishRun = null;
            }
        }
    }

    @Override
    protected void onSurfaceReady() {
        initFilters();
    }

    @Override
    public void onReleaseResources() {
        filterChain.release();
        // A new chain replaces the released one instead of null, because applyMakeupParams,
        // setFaceInfo and setDataAndDraw use filterChain without a null check.
        filterChain = new MakeupRenderer2();
        if (beautyFilter != null) {
            beautyFilter.release();
            beautyFilter = null;
        }
        if (bitmapCapture != null) {
            bitmapCapture.release();
            bitmapCapture = null;
        }
        if (touchUpFilter != null) {
            touchUpFilter.release();
            touchUpFilter = null;
        }
        if (reshapeWarp != null) {
            reshapeWarp.release();
            reshapeWarp = null;
        }
        if (reshapeFilter != null) {
            reshapeFilter.release();
            reshapeFilter = null;
        }
        if (skinFilter != null) {
            skinFilter.release();
            skinFilter = null;
        }
    }

    @Override
    public void onInitFilters() {
        // With faces, the current face is saved first and all edited faces are baked; without
        // faces, the image is drawn directly.
        if (faceList != null && faceList.size() > 0) {
            saveHistoryTo(frameCount);
            renderFaces(null, false);
        } else {
            onFrameUpdate();
        }
    }

    public void setMakeupCallback(MakeupCallback makeupCallback) {
        this.makeupCallback = makeupCallback;
    }

    public void setRenderFinishRun(Runnable renderFinishRun) {
        this.renderFinishRun = renderFinishRun;
    }

    public void initView() {
        // Does nothing until a callback is set; after that it reports the current lookup and looks
        // state once.
        if (makeupCallback == null || filterChain == null || makeupRenderer == null) {
            return;
        }
        makeupCallback.onMakeupChanged(filterChain.hasLookupEffect(), makeupRenderer.hasLooks());
    }

    public void releaseSurfaces() {
        // Creates primaryFrame and secondaryFrame from the backup bitmap only when they are null;
        // existing textures are kept as they are.
        if (primaryFrame == null) {
            Bitmap bitmap = PageCache.getInstance().getBackupBitmap();
            primaryFrame = new Texture(bitmap);
        }
        if (secondaryFrame == null) {
            secondaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
        }
    }

    /**
     * Only the newest history entry of the face counts, and it must be a MakeupHistory. For
     * example, looks set with reshapeIntensity 0 and every part none gives false, while any part
     * that is not none gives true.
     */
    public boolean hasFaceEdit(int frame) {
        List<FaceHistoryBean> histories = faceBeans.get(frame).getHistoryList();
        if (histories.isEmpty()) {
            return false;
        }
        FaceHistoryBean historyBean = histories.get(histories.size() - 1);
        if (historyBean instanceof GLMakeupActivity.MakeupHistory) {
            GLMakeupActivity.MakeupHistory makeupHistory = (GLMakeupActivity.MakeupHistory) historyBean;
            // looks only count when every intensity is positive
            boolean intensitiesSet = makeupHistory.model.filterIntensity > 0.0f
                    && makeupHistory.model.beautyIntensity > 0.0f
                    && makeupHistory.model.reshapeIntensity > 0.0f;
            if (makeupHistory.model.looksPartBean != null
                    && !makeupHistory.model.looksPartBean.isNone() && intensitiesSet) {
                return true;
            }
            Iterator<MakeupPartBean> it = makeupHistory.model.partBeanMap.values().iterator();
            while (it.hasNext()) {
                if (!it.next().isNone()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Pixel landmarks to the -1..1, y-up coordinates the face reshaper takes. */
    private static float[] toClipSpace(float[] landmarks, int width, int height) {
        float[] points = new float[landmarks.length];
        for (int i = 0; i < landmarks.length; i += 2) {
            // x maps 0..width to -1..1 and y maps 0..height to 1..-1. For example, in a 1000 by
            // 800 image, the point (250, 200) becomes (-0.5, 0.5). The array is read as x,y pairs.
            points[i] = landmarks[i] / width * 2f - 1f;
            points[i + 1] = 1f - landmarks[i + 1] / height * 2f;
        }
        return points;
    }

    public void setFaceInfo(FaceInfoBean bean, int imageWidth, int imageHeight) {
        try {
            this.sourceFace = bean;
            // makeCurrent must run before faceWithLandmark is read below, and initFilters must run
            // before reshapeWarp and touchUpFilter are used. Any exception in these steps is
            // printed and the rest of the setup is skipped.
            makeCurrent();
            filterChain.applyFaceLandmarks(bean.getLandmark(), bean.getIrisPoints(), imageWidth, imageHeight, bean.getFaceIndex());
            initFilters();
            if (beautyFilter != null) {
                beautyFilter.setFaceInfo(bean);
            }
            reshapeWarp.setMeshPoints(toClipSpace(faceWithLandmark.getLandmark(), imageWidth, imageHeight));
            touchUpFilter.setLandmarks(FaceDetector.remapLandmarks(faceWithLandmark.getLandmark()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVisibleState(boolean visibleState, float progress) {
        this.visibleState = visibleState;
        postFaceUpdate();
    }

    public void setMakeup(MakeupModel makeupModel) {
        setMakeupAndDraw(makeupModel, false);
    }

    public void setMakeupAndDraw(MakeupModel makeupModel, boolean callbackChange) {
        // When the new model is equal to the current one, nothing is redrawn. Otherwise its
        // parameters are copied into this view's own model instance, and the argument object is
        // not kept.
        if (makeupModel.equals(this.makeupModel)) {
            return;
        }

        this.makeupModel.setParams(makeupModel);
        setDataAndDraw(callbackChange);
    }

    @Override
    public void processWithCallback(BaseTextureView.OnFinishListener listener) {
        // Runs on the GL thread. The result is drawn into an image-sized target, read back with
        // getResult while that target is bound, and stored in PageCache. The listener is called
        // only when the read-back returns a bitmap.
        postToRenderThread(() -> {
            if (bitmapCapture == null) {
                bitmapCapture = new EffectRenderer();
            }
            Texture result = getResTex();
            Texture texture = frameRenderer.obtain(imageWidth, imageHeight);
            frameRenderer.bindTarget(texture);
            bitmapCapture.draw(null, null, result.getId());
            Bitmap bitmap = getResult();
            frameRenderer.unbind();
            result.release();
            texture.release();
            
            if (bitmap != null) {
                PageCache.getInstance().updateBitmap(bitmap, false);
                listener.onFinish();
            }
        });
    }

    /**
     * Must be called on the GL thread; unlike processWithCallback, it does not post itself there.
     */
    public void captureResult(Consumer<Bitmap> consumer) {
        if (bitmapCapture == null) {
            bitmapCapture = new EffectRenderer();
        }
        Texture result = getResTex();
        Texture texture = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(texture);
        bitmapCapture.draw(null, null, result.getId());
        Bitmap bitmap = getResult();
        frameRenderer.unbind();
        result.release();
        texture.release();
        // The consumer is called even when getResult returns null.
        consumer.accept(bitmap);
    }

    /**
     * lookup reports whether the effect chain holds a lookup effect, and looks reports whether the
     * looks renderer holds any looks.
     */
    public interface MakeupCallback {
        void onMakeupChanged(boolean lookup, boolean looks);
    }
}
