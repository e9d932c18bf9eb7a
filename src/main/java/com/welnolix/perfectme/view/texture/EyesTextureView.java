/*
 * Renders eye edits on a photo that may hold several faces: the edits of every face except the
 * selected one (frameCount) are baked into primaryFrame, while the selected face's edits are
 * applied live through applyAllEffects on each draw. updateFace has to run before any effect is
 * applied, because it sets faceInfo, builds the remapped eyeFaceInfo and hands face data and the
 * image size to every filter in filters and to colorFilter. applyAllEffects chains the whiten,
 * detail, vivid, brighten and color-intensity steps, releasing each intermediate texture. The same
 * chain feeds the preview, the saved result, captured bitmaps and the pixel read by pickEyeAt.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import app.gl4.Texture;

import com.welnolix.perfectme.activity.gledit.GLEditEyesActivity;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.edit.AutoEyesType;
import com.welnolix.perfectme.edit.EditCategory;
import com.welnolix.perfectme.face.FaceDetector;
import com.welnolix.perfectme.filter.eye.BrightenFilter;
import com.welnolix.perfectme.filter.eye.ColorFilter2;
import app.gl5.FaceShaderFilter;
import app.gl5.EyesColorFilter;
import app.gl5.EyesDetailsFilter;
import com.welnolix.perfectme.filter.eye.EyeWhitenFilter;
import com.welnolix.perfectme.gl.EffectRenderer;
import app.gl6.GlUtil;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.util.VectorMath;

import java.util.ArrayList;
import java.util.List;

public class EyesTextureView extends BaseTextureView {
    /**
     * Face whose landmarks drive the live effects; updateFace replaces it, applyWhiten reads it,
     * and while it is null applyAllEffects applies nothing.
     */
    public FaceInfoBean faceInfo;
    /**
     * Copy of faceInfo with landmarks remapped by FaceDetector and detect type 0; this is the face
     * the shader filters in the list receive.
     */
    public FaceInfoBean eyeFaceInfo;
    private EffectRenderer effectRenderer;
    public EyesDetailsFilter detailFilter;
    public EyesColorFilter vividFilter;
    public EyeWhitenFilter whitenFilter;
    private BrightenFilter brightenFilter;
    private ColorFilter2 colorFilter;
    /**
     * The filters that updateFace configures and that are released together; colorFilter is not in
     * this list and gets its face data separately.
     */
    public List<FaceShaderFilter> filters = new ArrayList<>();

    public EyesTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onInitFilters() {
        effectRenderer = new EffectRenderer();
        whitenFilter = new EyeWhitenFilter(getContext(), getViewWidth(), getViewHeight());
        detailFilter = new EyesDetailsFilter(getContext(), getViewWidth(), getViewHeight());
        vividFilter = new EyesColorFilter(getContext(), getViewWidth(), getViewHeight());
        brightenFilter = new BrightenFilter();
        colorFilter = new ColorFilter2();
        // The color filter is given frameRenderer as its texture cache here, before any apply call
        // can reach it.
        colorFilter.setTextureCache(frameRenderer);

        // Only these four are added, and updateFace loops over this list, so a filter left out
        // would never receive face data.
        filters.add(whitenFilter);
        filters.add(detailFilter);
        filters.add(vividFilter);
        filters.add(brightenFilter);

        // Faces that are not selected are baked into primaryFrame before the first draw, so they
        // show up straight away.
        if (faceList != null && faceList.size() > 0) {
            redrawAllFaces(null, false);
        }
        // Draws the first frame; with no faces primaryFrame is still null here, and onFrameUpdate
        // creates it through releaseSurfaces.
        onFrameUpdate();
    }

    @Override
    public void onReleaseResources() {
        for (FaceShaderFilter filter : filters) {
            filter.release();
        }
        if (effectRenderer != null) {
            effectRenderer.release();
        }
        if (colorFilter != null) {
            colorFilter.release();
        }
        // Nulling pendingTexture makes the next pickEyeAt render a fresh texture instead of
        // reading a released one.
        if (pendingTexture != null) {
            pendingTexture.release();
            pendingTexture = null;
        }
    }

    /**
     * Builds eyeFaceInfo from faceInfo; with no face the previous eyeFaceInfo is kept as it was.
     */
    private void copyFaceInfo() {
        if (faceInfo == null) {
            return;
        }
        eyeFaceInfo = new FaceInfoBean(faceInfo);
        eyeFaceInfo.setLandmark(FaceDetector.remapLandmarks(faceInfo.getLandmark()));
        eyeFaceInfo.setDetectType(0);
    }

    /**
     * Creates any missing source texture lazily: primaryFrame from the manual bitmap or the
     * backup bitmap, secondaryFrame from the core bitmap or the main bitmap. Textures that already
     * exist are kept.
     */
    public void releaseSurfaces() {
        Bitmap bitmap;
        // Runs before every preview draw, so a frame left null (for example when redrawAllFaces
        // throws after releasing primaryFrame) is rebuilt from the unedited source.
        if (primaryFrame == null) {
            if (GLEditEyesActivity.getManualBitmap() != null) {
                bitmap = GLEditEyesActivity.getManualBitmap();
            } else {
                bitmap = PageCache.getInstance().getBackupBitmap();
            }
            primaryFrame = new Texture(bitmap);
        }
        if (secondaryFrame == null) {
            if (GLEditEyesActivity.getCoreBitmap() != null) {
                bitmap = GLEditEyesActivity.getCoreBitmap();
            } else {
                bitmap = PageCache.getInstance().getMainBitmapSafe();
            }
            secondaryFrame = new Texture(bitmap);
        }
    }

    /**
     * Rebuilds primaryFrame by baking in the eye edits of every face other than frameCount, one
     * after another. The selected face is only prepared here, and its effects are applied live
     * when drawn. Any exception ends the method quietly and onFinish is then not called.
     */
    public void redrawAllFaces(OnFinishListener onFinish, boolean updateSelectedFaceNumber) {
        try {
            if (primaryFrame != null) {
                primaryFrame.release();
            }
            // Nulled at once so that if a later step throws, the next draw recreates it instead of
            // drawing a released texture.
            primaryFrame = null;
            // Saves the current edit state under the selected face index before setHistoryList
            // loads the states of other faces.
            if (updateSelectedFaceNumber) {
                saveHistoryTo(frameCount);
            }
            // Clears filter state left from the previous face before updateFace configures the
            // filters again.
            for (FaceShaderFilter filter : filters) {
                filter.release();
            }
            Bitmap previousBitmap;
            if (GLEditEyesActivity.getManualBitmap() != null) {
                previousBitmap = GLEditEyesActivity.getManualBitmap();
            } else {
                previousBitmap = PageCache.getInstance().getBackupBitmap();
            }
            // Works on a mutable ARGB_8888 copy, so recycling inside the loop never touches the
            // activity's or cache's bitmap.
            previousBitmap = previousBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // Falls back to the unedited copy when face data is missing, the two lists differ in
            // length or the selected index is out of range; for example 3 entries in faceList and
            // 2 in faceBeans means no face is baked.
            if (faceBeans == null || faceList == null || faceList.size() != faceBeans.size() || frameCount >= faceList.size()) {
                primaryFrame = new Texture(previousBitmap);
                BitmapUtils.recycleBitmap(previousBitmap);
            } else {
                for (int i = 0; i < faceBeans.size(); i++) {
                    // Skips the selected face, faces with no eye edit and faces without landmarks.
                    if (i != frameCount && hasFaceEdit(i) && faceList.get(i).getLandmark() != null) {
                        setHistoryList(i);
                        Texture sourceTexture = new Texture(previousBitmap);
                        // Points the filters at face i, measured on the bitmap that already holds
                        // the faces baked so far.
                        updateFace(faceList.get(i), previousBitmap);
                        Texture nextTexture = applyAllEffects(sourceTexture);
                        sourceTexture.release();
                        // When the chain produced a different texture, its pixels become the
                        // working bitmap, so each later face is drawn on top of the earlier ones;
                        // otherwise the current bitmap is kept.
                        if (nextTexture != sourceTexture) {
                            BitmapUtils.recycleBitmap(previousBitmap);
                            previousBitmap = nextTexture.readBitmap(false);
                        }
                        nextTexture.release();
                        saveHistoryTo(i);
                        for (FaceShaderFilter filter : filters) {
                            filter.release();
                        }
                    }
                }
                // Restores the selected face's edit state and face data last, so live drawing and
                // later edits target it.
                setHistoryList(frameCount);
                updateFace(faceList.get(frameCount), previousBitmap);
                primaryFrame = new Texture(previousBitmap);
                BitmapUtils.recycleBitmap(previousBitmap);
                onFrameUpdate();
            }
            if (onFinish != null) {
                onFinish.onFinish();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reports whether a face has any nonzero eye setting, scanning the entries in index order. The
     * COLOR entry on its own never counts. If the first nonzero entry is COLOR_INTENSITY, the
     * answer depends only on whether a color is chosen, and no later entry is checked. For
     * example, an array that is all zero except COLOR set to 3 gives false, and COLOR_INTENSITY
     * 0.5 with COLOR 0 and every other entry 0 also gives false.
     */
    public boolean hasFaceEdit(int faceIndex) {
        float[] reshapeIntensitys = faceBeans.get(faceIndex).getReshapeIntensitys(EditCategory.EYES);
        for (int index = 0; index < reshapeIntensitys.length; index++) {
            float intensity = reshapeIntensitys[index];
            if (index == AutoEyesType.COLOR.ordinal() || intensity == 0.0f) {
                continue;
            }
            if (index == AutoEyesType.COLOR_INTENSITY.ordinal()) {
                // the color intensity only counts once a color is chosen
                return (int) reshapeIntensitys[AutoEyesType.COLOR.ordinal()] != 0;
            }
            return true;
        }
        return false;
    }

    /**
     * Each apply method returns a texture the caller must release; without its filter it returns a
     * retained reference to the input, so the caller's release pattern stays the same.
     */
    public Texture applyDetail(Texture texture, float intensity) {
        if (detailFilter == null) {
            return texture.retain();
        }
        return detailFilter.applyFilter(texture, intensity, frameRenderer);
    }

    public Texture applyVivid(Texture texture, float intensity) {
        if (vividFilter == null) {
            return texture.retain();
        }
        return vividFilter.applyFilter(texture, intensity, frameRenderer);
    }

    /**
     * Gives the whitening filter two eye regions, each a center point plus a half-width taken from
     * landmark pairs. X values are divided by imageWidth and y values by imageHeight; each
     * radius is divided by the width only.
     */
    public Texture applyWhiten(Texture texture, float intensity) {
        // Needs a face at frameCount; otherwise the input is passed through retained.
        if (faceList == null || faceList.size() <= frameCount || whitenFilter == null) {
            return texture.retain();
        }
        // Landmarks form a flat array of x,y pairs, so each even index is an x value and the next
        // index its y.
        float[] landmarks = faceInfo.getLandmark();
        PointF p64 = new PointF(landmarks[64], landmarks[65]);
        PointF p72 = new PointF(landmarks[72], landmarks[73]);
        PointF p30 = new PointF(landmarks[30], landmarks[31]);
        PointF p38 = new PointF(landmarks[38], landmarks[39]);
        // Each radius is half the distance between two landmark points; for example, points 40
        // pixels apart give a radius of 20, which is sent as 20 / imageWidth.
        float secondRadius = VectorMath.distance(p64, p72) / 2f;
        float firstRadius = VectorMath.distance(p30, p38) / 2f;
        whitenFilter.setEyeRegion(new float[]{landmarks[42] / imageWidth, landmarks[43] / imageHeight, firstRadius / imageWidth, landmarks[76] / imageWidth, landmarks[77] / imageHeight, secondRadius / imageWidth});
        whitenFilter.setImageSize(new float[]{imageWidth, imageHeight});
        whitenFilter.setShowMask(false);
        return whitenFilter.apply(texture, intensity, frameRenderer);
    }

    /**
     * The color comes from the COLOR setting, not from the intensity argument, and colorFilter
     * must already have face data from updateFace.
     */
    public Texture applyColorIntensity(Texture texture, float intensity) {
        if (colorFilter == null) {
            return texture.retain();
        }
        colorFilter.setColor((int) AutoEyesType.COLOR.getValue());
        return colorFilter.apply(texture, intensity);
    }

    public Texture applyBrighten(Texture texture, float intensity) {
        if (brightenFilter == null) {
            return texture.retain();
        }
        return brightenFilter.apply(texture, intensity, frameRenderer);
    }

    /**
     * Chains every nonzero AutoEyesType setting in enum order, each step taking the previous
     * output. The working texture starts as a retained reference to the input, and every texture
     * it replaces is released, so the caller owns one reference to the result and still owns its
     * input. Types not handled in the switch, such as COLOR, add no step. Synchronized, so two
     * calls cannot run the chain at the same time.
     */
    public synchronized Texture applyAllEffects(Texture texture) {
        Texture newTexture = texture.retain();
        for (AutoEyesType item : AutoEyesType.values()) {
            if (item.getValue() != 0 && faceInfo != null) {
                float value = item.getValue();
                Texture applied = null;
                switch (item) {
                    case WHITEN:
                        applied = applyWhiten(newTexture, value);
                        break;
                    case DETAIL:
                        applied = applyDetail(newTexture, value);
                        break;
                    case VIVID:
                        applied = applyVivid(newTexture, value);
                        break;
                    case BRIGHTEN:
                        applied = applyBrighten(newTexture, value);
                        break;
                    case COLOR_INTENSITY:
                        applied = applyColorIntensity(newTexture, value);
                        break;
                }
                // A null result leaves the working texture as it was.
                if (applied != null) {
                    newTexture.release();
                    newTexture = applied;
                }
            }
        }
        return newTexture;
    }

    /**
     * Sets faceInfo and builds eyeFaceInfo, then gives every listed filter the size of the
     * processed bitmap from the page cache and the remapped face together with the bitmap
     * argument. colorFilter instead gets normalized landmarks and iris points from the original
     * bean. The local width and height leave the view's imageWidth and imageHeight unchanged.
     */
    public void updateFace(FaceInfoBean faceInfoBean, Bitmap bitmap) {
        faceInfo = faceInfoBean;
        int imageWidth = PageCache.getInstance().getProcessedBitmap().getWidth();
        int imageHeight = PageCache.getInstance().getProcessedBitmap().getHeight();
        copyFaceInfo();
        for (FaceShaderFilter filter : filters) {
            filter.outputWidth = imageWidth;
            filter.outputHeight = imageHeight;
            filter.applyEffect(eyeFaceInfo, bitmap, -1);
        }
        colorFilter.setFaceData(FaceDetector.normalizeBeanLandmarks(faceInfoBean), faceInfoBean.getIrisPoints(), imageWidth, imageHeight);
    }

    /**
     * Renders primaryFrame with the live effects into an offscreen target of image size and reads
     * it back through getResult while that target is still bound, then stores it in the page
     * cache. onFinish is called only when a bitmap was read, and the listener is not null-checked.
     */
    @Override
    public void processWithCallback(OnFinishListener onFinishListener) {
        Texture finalTexture = applyAllEffects(primaryFrame);
        Texture targetTexture = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(targetTexture);
        effectRenderer.draw(null, null, finalTexture.getId());
        Bitmap bitmap = getResult();
        frameRenderer.unbind();
        finalTexture.release();
        targetTexture.release();
        if (bitmap != null) {
            PageCache.getInstance().updateBitmap(bitmap, false);
            onFinishListener.onFinish();
        }
    }

    /**
     * Does the same render as processWithCallback, but on the render thread, and hands the pixels
     * to callback there instead of to the page cache.
     */
    public void captureBitmap(BitmapCallback callback) {
        postToRenderThread(() -> {
            Texture finalTexture = applyAllEffects(primaryFrame);
            Texture targetTexture = frameRenderer.obtain(imageWidth, imageHeight);
            frameRenderer.bindTarget(targetTexture);
            effectRenderer.draw(null, null, finalTexture.getId());
            // Reads from the bound target, so this has to come before unbind.
            Bitmap bitmap = GlUtil.readPixelsBitmap(0, 0, imageWidth, imageHeight);
            frameRenderer.unbind();

            if (callback != null) {
                callback.onResult(bitmap);
            }
            finalTexture.release();
            targetTexture.release();
        });
    }

    /**
     * Redraws the preview; calling releaseSurfaces first makes sure both frames exist before
     * either is used.
     */
    @Override
    public void onFrameUpdate() {
        if (previewSurface == null || effectRenderer == null) {
            return;
        }
        releaseSurfaces();
        clearScreen();
        Texture result;
        // Showing the original draws secondaryFrame, which holds no edits. It is retained so the
        // single release below balances it.
        if (showEdited) {
            result = applyAllEffects(primaryFrame);
        } else {
            result = secondaryFrame.retain();
        }
        setFrame(result);
        result.release();
    }

    /**
     * Receives the captureBitmap result on the render thread.
     */
    public interface BitmapCallback {
        void onResult(Bitmap bitmap);
    }

    /**
     * Holds the inverse of the view's display matrix, recomputed on each pickEyeAt call.
     */
    private Matrix inverseMatrix = new Matrix();

    /**
     * Maps the touch point through the inverse display matrix, then on the render thread reads one
     * pixel at that point minus the image offsets and passes the value to callback. The first call
     * renders the edited frame into pendingTexture, sized to the view minus the offsets on both
     * sides. Later calls reuse it until makeCurrent or onReleaseResources drops it, so it shows
     * the edits as they were when drawn. Example: with offsetX 30, a point mapped to x 130 reads
     * column 100.
     */
    public void pickEyeAt(float x, float y, HairTextureView.TextureIdCallback callback) {
        if (callback == null) {
            return;
        }
        final float[] xy = new float[]{x, y};
        matrix.invert(inverseMatrix);
        // The mapping runs on the calling thread, so later matrix changes do not affect the queued
        // read.
        inverseMatrix.mapPoints(xy);

        postToRenderThread(() -> {
            if (previewSurface == null) {
                return;
            }
            if (pendingTexture != null) {
                frameRenderer.bindTarget(pendingTexture);

                int textureId = GlUtil.readPixel((int) (xy[0] - offsetX), (int) (xy[1] - offsetY));
                frameRenderer.unbind();
                callback.onTextureReady(textureId);
            } else {
                releaseSurfaces();
                clearScreen();
                Texture result = applyAllEffects(primaryFrame);
                pendingTexture = frameRenderer.obtain((int) (getWidth() - offsetX * 2), (int) (getHeight() - offsetY * 2));
                frameRenderer.bindTarget(pendingTexture);
                effectRenderer.draw(null, null, result.getId());
                int textureId = GlUtil.readPixel((int) (xy[0] - offsetX), (int) (xy[1] - offsetY));
                callback.onTextureReady(textureId);

                frameRenderer.unbind();
                result.release();
            }
        });
    }

    /**
     * Cached render used by pickEyeAt; null until the first pick.
     */
    private Texture pendingTexture;

    /**
     * Drops the pick cache on the render thread; the second null check covers a release that
     * happened between posting and running.
     */
    public void makeCurrent() {
        if (pendingTexture != null) {
            postToRenderThread(() -> {
                if (pendingTexture != null) {
                    pendingTexture.release();
                    pendingTexture = null;
                }
            });
        }
    }
}
