/*
 * Applies touch-up effects to faces on the GL render thread. For each TouchUpMask with a nonzero
 * value, except AUTO, a mask image is warped onto the face landmarks by a LandmarkMeshRenderer
 * into cachedFrame. MaskBlendFilter then mixes the current image with two LUT textures through
 * that mask, and each result feeds the next item. onInitFilters creates the renderers and
 * textures, then recomputeAll bakes the edits of every other face into primaryFrame so that
 * onFrameUpdate only applies the selected face live. saveResult renders primaryFrame at backup
 * size into PageCache. Textures are reference counted: every retain or obtain is paired with a
 * release.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLES20;
import android.util.AttributeSet;

import app.gl4.Texture;
import app.gl4.RenderContext;

import analytics.events.EventLogger;

import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.edit.EditCategory;
import com.welnolix.perfectme.edit.TouchUpMask;
import com.welnolix.perfectme.face.FaceMeshWarp;
import app.mesh.LandmarkMeshRenderer;
import com.welnolix.perfectme.touchup.MaskBlendFilter;
import app.gl6.GlUtil;
import com.welnolix.perfectme.util.BitmapUtils;

import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

public class TouchUpTextureView extends BaseTextureView {

    public float[] landmarks;

    /**
     * One GL texture id per TouchUpMask, indexed by ordinal. The list is fixed at seven slots, so
     * the enum may have at most seven values or initView's set throws.
     */
    private List<Integer> itemTextures;
    private int lut001Texture;
    private int lut002Texture;
    public boolean touchUpEnabled;
    /**
     * Stays 0 in this class. A paramsIndex equal to it selects landmarkFilter; any other value
     * selects landmarkFilterAlt.
     */
    private int styleIndex = 0;
    private LandmarkMeshRenderer landmarkFilter;
    private LandmarkMeshRenderer landmarkFilterAlt;
    private MaskBlendFilter blendFilter;
    private com.welnolix.perfectme.gl.EffectRenderer renderer11;
    /**
     * Latest warped mask written by renderLandmarks, read by applyItem as the fourth blend input,
     * and replaced for every item.
     */
    private Texture cachedFrame;

    public TouchUpTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);


        itemTextures = Arrays.asList(-1, -1, -1, -1, -1, -1, -1);

    }


    /**
     * The redraw is queued on the render thread because onFrameUpdate issues GL calls.
     */
    public void setLandmarks(float[] landmarks) {
        this.landmarks = landmarks;
        postToRenderThread(this::onFrameUpdate);
    }

    @Override
    public void processWithCallback(final OnFinishListener onFinishListener) {

        saveResult(onFinishListener);

    }

    /**
     * The size is read from the backup bitmap before posting, so the readback happens at full
     * image size rather than preview size. The listener fires only when getResult returns a
     * bitmap.
     */
    private void saveResult(OnFinishListener onFinishListener) {
        imageWidth = PageCache.getInstance().getBackupBitmap().getWidth();
        imageHeight = PageCache.getInstance().getBackupBitmap().getHeight();
        postToRenderThread(() -> {
            // render the edited texture at full size and read it back
            Texture tex = frameRenderer.obtain(imageWidth, imageHeight);
            // getResult is called while tex is still bound, so it reads the pixels just drawn into
            // tex.
            frameRenderer.bindTarget(tex);
            renderer11.draw(null, null, primaryFrame.getId());
            Bitmap result = getResult();
            frameRenderer.unbind();
            tex.release();
            if (result != null) {
                PageCache.getInstance().setResultBitmap(result, false);
                onFinishListener.onFinish();
            }
        });
    }

    @Override
    public void onFrameUpdate() {
        // There is no surface to draw on yet.
        if (previewSurface == null) {
            return;
        }
        // Loads the masks, LUTs and frames the first time only; later calls return at once.
        initView();

        // applyItems returns a retained texture, so it is released after it is handed to
        // setFrame.
        clearScreen();
        Texture tex = applyItems(primaryFrame);

        // Without landmarks, or while the original is shown, the untouched copy secondaryFrame is
        // displayed instead of the edited result.
        setFrame(landmarks != null && showEdited ? tex : secondaryFrame);
        tex.release();
    }

    @Override
    public void onReleaseResources() {
        try {
            // release textures
            renderer11.release();
            // Includes the -1 slots of masks that failed to load.
            for (Integer texture : itemTextures) {
                GlUtil.deleteTexture(texture);
            }
            GlUtil.deleteTexture(lut001Texture);
            GlUtil.deleteTexture(lut002Texture);
            if (cachedFrame != null) cachedFrame.release();
            if (landmarkFilter != null) landmarkFilter.release();
            if (blendFilter != null) blendFilter.release();
        } catch (Exception ignore) {
        }

    }

    /**
     * Stores a copy of the backup image scaled to the view as the processed bitmap. This must come
     * first, because padToScreen and updateLandmarkFilters size everything from it.
     */
    @Override
    public void onInitFilters() {
        PageCache.getInstance().setProcessedBitmap(BitmapUtils.scaleToFitSafe(
                PageCache.getInstance().getBackupBitmap(), getWidth(), getHeight()
        ));

        if (primaryFrame != null) {
            primaryFrame.release();
        }
        // Clearing primaryFrame forces the following initView to load all textures.
        primaryFrame = null;

        // init texture
        renderer11 = new com.welnolix.perfectme.gl.EffectRenderer();
        initView();

        // The filters must exist before onFrameUpdate, because applyItem uses blendFilter and both
        // landmark renderers.
        blendFilter = new MaskBlendFilter();
        landmarkFilterAlt = new LandmarkMeshRenderer("touch_up/landmarks2.json", 300);
        landmarkFilter = new LandmarkMeshRenderer("touch_up/landmarks.json", 300);

        onFrameUpdate();
        // Reloads primaryFrame from the backup and bakes the other faces' edits, then redraws.
        recomputeAll(null, false);
    }


    public void setStrength(float strength) {
        postToRenderThread(this::onFrameUpdate);
    }


    public void initView() {
        // primaryFrame doubles as the "already loaded" flag; everything below runs only when it
        // is null.
        if (primaryFrame == null) {
            // 加载 lut 和 item 位图
            for (int i = 0; i < TouchUpMask.values().length; i++) {
                TouchUpMask mask = TouchUpMask.values()[i];
                this.itemTextures.set(i, loadMaskTexture(mask.getMaskPath(), Color.BLACK));
            }

            Bitmap bitmap = BitmapUtils.decodeAssetBitmap("touch_up/positive/lut/lut001.png");
            lut001Texture = OpenGlUtils.loadTexture(bitmap, -1, true);
            bitmap = BitmapUtils.decodeAssetBitmap("touch_up/positive/lut/lut002.png");
            lut002Texture = OpenGlUtils.loadTexture(bitmap, -1, true);


            // Both frames start from the backup image. primaryFrame is edited later, while
            // secondaryFrame stays the original shown for comparison.
            primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
            secondaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());


        }

    }

    /**
     * frameCount is the selected face. In preview mode, for example with 3 faces, frameCount 1 and
     * faces 0 and 2 edited, tex1 goes through applyFilter for face 0 and then face 2, becomes
     * primaryFrame, and face 1 is applied live by onFrameUpdate. In export mode face 1 is also
     * baked in. Any exception skips the listener.
     */
    public void recomputeAll(OnFinishListener onFinishListener, boolean export) {
        try {
            if (!export) {
                imageWidth = PageCache.getInstance().getBackupBitmap().getWidth();
                imageHeight = PageCache.getInstance().getBackupBitmap().getHeight();
            }

            if (primaryFrame != null)
                primaryFrame.release();
            primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
            // On export the selected face's current settings are saved first, because
            // setHistoryList below switches to other faces.
            if (export)
                saveHistoryTo(frameCount);

            // tex1 holds its own reference, so swapping or releasing primaryFrame later cannot
            // free it.
            Texture tex1 = primaryFrame.retain();

            // Without matching face lists and a valid frameCount, primaryFrame remains the plain
            // backup image.
            if (faceBeans != null && faceList != null && faceList.size() == faceBeans.size()
                    && frameCount < faceList.size()) {

                for (int i = 0; i < faceBeans.size(); i++) {

                    // Faces with no touch-up intensity or no landmarks are skipped.
                    if (i != frameCount && hasFaceEdit(i) && faceList.get(i).getLandmark() != null) {
                        setHistoryList(i);
                        this.landmarks = faceList.get(i).getLandmark();
                        Texture temp = tex1;
                        tex1 = applyFilter(tex1, export ? PageCache.getInstance().getBackupBitmap().getWidth() : imageWidth,
                                export ? PageCache.getInstance().getBackupBitmap().getHeight() : imageHeight, frameRenderer);

                        saveHistoryTo(i);
                        // The previous texture is released only after applyFilter has produced the
                        // new one from it.
                        temp.release();
                    }
                }

                // Restores the selected face's landmarks and history, which the loop changed.
                this.landmarks = faceList.get(frameCount).getLandmark();
                setHistoryList(frameCount);

                // Safe to release here because tex1 carries its own reference.
                primaryFrame.release();
                primaryFrame = tex1;


                if (!export) {
                    onFrameUpdate();
                } else {
                    tex1 = applyFilter(tex1, imageWidth, imageHeight, frameRenderer);

                    primaryFrame.release();
                    primaryFrame = tex1;
                }

            }
            if (onFinishListener != null)
                onFinishListener.onFinish();

        } catch (Exception ignore) {

        }
    }

    /**
     * Returns true as soon as any TOUCH_UP intensity is nonzero. For example [0, 0.3] gives true,
     * while [0, 0] or an empty array gives false.
     */
    public boolean hasFaceEdit(int index) {

        float[] reshapes = faceBeans
                .get(index)
                .getReshapeIntensitys(EditCategory.TOUCH_UP);

        boolean drawFrame = false;
        for (float reshape : reshapes) {
            if (reshape != 0) {
                drawFrame = true;
                break;
            }
        }
        return drawFrame;
    }

    /**
     * Retains the input so that the caller's reference stays valid. Each successful item returns a
     * new texture, and the previous one is released. A failing item is logged and skipped, leaving
     * the chain unchanged. If every value is zero, the retained input itself comes back. Either
     * way the caller must release the result.
     */
    public Texture applyItems(Texture tex1) {
        tex1 = tex1.retain();
        for (TouchUpMask touch : TouchUpMask.values()) {
            if (touch.ordinal() == TouchUpMask.AUTO.ordinal() || touch.getValue() == 0) {
                continue;
            }
            GLES20.glViewport(0, 0, imageWidth, imageHeight);
            try {
                Texture temp = applyItem(touch, tex1, frameRenderer);
                if (temp != null) {
                    tex1.release();
                    tex1 = temp;
                }
            } catch (Exception e) {
                EventLogger.logRaw("测试统计", "TouchUp_" + e.getMessage());
            }
        }

        return tex1;
    }

    /**
     * The mask mesh is drawn on black in a first pass. A second pass copies it with the identity
     * matrix into aux4, which is kept as cachedFrame. aux3 is released because only the copy is
     * kept.
     */
    private void renderLandmarks(int textureId, int paramsIndex) {
        // draw mesh on a aux textuer to render that texture
        Texture aux3 = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(aux3);
        clearScreen();
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, imageWidth, imageHeight);
        if (paramsIndex == styleIndex)
            landmarkFilter.draw(textureId);
        else
            landmarkFilterAlt.draw(textureId);
        frameRenderer.unbind();

        // re-render that aux texture into the cache
        Texture aux4 = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(aux4);
        clearScreen();
        GLES20.glViewport(0, 0, imageWidth, imageHeight);
        renderer11.draw(GlUtil.IDENTITY_MATRIX, null, aux3.getId());
        frameRenderer.unbind();

        if (cachedFrame != null) cachedFrame.release();
        cachedFrame = aux4;
        aux3.release();
    }

    /**
     * The items are applied at imageWidth by imageHeight, while the final draw uses the given
     * width and height; the export path passes the backup size there.
     */
    public Texture applyFilter(Texture tex1, int width, int height, RenderContext frameRenderer) {

        tex1 = applyItems(tex1);

        Texture aux5 = frameRenderer.obtain(width, height);
        frameRenderer.bindTarget(aux5);
        clearScreen();
        {
            // draw final
            renderer11.draw(null, null, tex1.getId());
        }
        frameRenderer.unbind();
        // Drops applyItems' result once it has been drawn into aux5. The caller owns aux5.
        tex1.release();

        return aux5;
    }

    /**
     * Centers the bitmap on a canvas of the processed size, filled with color, only when both
     * sides are smaller. For example, a 300x300 mask on 1080x1440 gets gapX 390 and gapY 570;
     * otherwise the bitmap is returned as is.
     */
    private Bitmap padToScreen(Bitmap bitmap, int color, boolean mock) {
        int swidth = PageCache.getInstance().getProcessedBitmap().getWidth();
        int sheight = PageCache.getInstance().getProcessedBitmap().getHeight();

        if (bitmap.getWidth() < swidth && bitmap.getHeight() < sheight) {
            int gapX = (swidth - bitmap.getWidth()) / 2;
            int gapY = (sheight - bitmap.getHeight()) / 2;

            Bitmap aux = Bitmap.createBitmap(swidth, sheight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(aux);
            canvas.drawColor(color);
            canvas.drawBitmap(bitmap, gapX, gapY, null);

            return aux;
        }

        return bitmap;
    }


    private Texture applyItem(TouchUpMask touchUp, Texture texture, RenderContext textureManager) {
        if (touchUp.getValue() == 0) return null;

        // FOREHEAD uses the contour transform; every other item uses the ellipse transform.
        updateLandmarkFilters(itemTextures.get(touchUp.ordinal()), landmarks,
                styleIndex, touchUp.ordinal() == TouchUpMask.FOREHEAD.ordinal());

        Texture aux = textureManager.obtain(imageWidth, imageHeight);
        textureManager.bindTarget(aux);
        clearScreen();
        {
            // Blend inputs, in order: the current image, the two LUTs and the warped mask. The
            // strength is the item value, or 0 while the original is shown.
            blendFilter.blend(Arrays.asList(
                    texture.getId(), lut001Texture, lut002Texture, cachedFrame.getId()
            ), showEdited ? touchUp.getValue() : 0, 0, 0, 1);
        }
        textureManager.unbind();
        return aux;
    }

    /**
     * Scales the asset to fit 300x300, pads it with fill and uploads it. Returns -1 when the
     * bitmap ends up null.
     */
    public int loadMaskTexture(String assetPosTex, int fill) {
        Bitmap bitmap = BitmapUtils.decodeAssetBitmap(assetPosTex);
        bitmap = BitmapUtils.scaleToFit(bitmap, 300.0, 300.0);
        if (bitmap != null) {
            bitmap = padToScreen(bitmap, fill, assetPosTex.equals("touch_up/lip/saturation002.png"));
            return OpenGlUtils.loadTexture(bitmap, -1, true);
        }
        return -1;
    }

    /**
     * The mesh is built in processed-bitmap coordinates, so landmarks must be in that space. With
     * null landmarks, cachedFrame keeps its previous mask.
     */
    public void updateLandmarkFilters(int textureId, float[] fs, int paramsIndex, boolean brow) {
        if (fs == null) return;

        int width = PageCache.getInstance().getProcessedBitmap().getWidth();
        int height = PageCache.getInstance().getProcessedBitmap().getHeight();
        if (paramsIndex == styleIndex) {
            float[] mesh = brow ? FaceMeshWarp.createContourTransform(fs, width, height) :
                    FaceMeshWarp.createEllipseTransform(fs, width, height);
            landmarkFilter.setLandmarks(mesh, false);
        } else {
            float[] mesh = FaceMeshWarp.createBoundsTransform(fs, width, height);
            landmarkFilterAlt.setLandmarks(mesh, false);
        }
        FaceMeshWarp.midpoint(FaceMeshWarp.pointFAt(fs, 60), FaceMeshWarp.pointFAt(fs, 67));

        renderLandmarks(textureId, paramsIndex);
    }

}
