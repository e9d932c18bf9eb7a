package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import java.util.List;

import app.beauty2.AutoBeautyType;
import app.beauty3.FaceBeautifier;
import app.gl4.Texture;
import cleanser.CleanserInfo;
import skin.SkinItem;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.gl.EffectRenderer;

/**
 * The cleanser screen's view. The base picture is the photo, or the last manual clean result;
 * in auto mode each face with a SkinItem strength gets the beautifier's cleanser pass on top.
 */
public class CleanserTextureView extends BaseTextureView {
    private CleanserInfo cleanserInfo;
    private List<FaceInfoBean> faces;
    private FaceBeautifier beautifier;
    private EffectRenderer capture;
    /**
     * This may be set from any thread. updateBase turns it into a texture on the render thread and
     * then clears it.
     */
    private Bitmap pendingBase;

    public CleanserTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFaceInfoBeanList(List<FaceInfoBean> faces) {
        this.faces = faces;
        postFaceUpdate();
    }

    /** The face picked for editing is dropped; the faces are kept for auto cleaning. */
    public void clearFaceSelection() {
        // Only a redraw happens here. The face list and the strengths are left unchanged.
        postFaceUpdate();
    }

    /** Shows the untouched photo while true. */
    public void showOriginal(boolean original) {
        showEdited = !original;
        postFaceUpdate();
    }

    /** A manual clean finished: its result becomes the base picture. */
    public void setCleanResult(String path, Bitmap bitmap) {
        pendingBase = bitmap;
        postFaceUpdate();
    }

    /** A history step: its strengths, and its clean result (or the photo when it has none). */
    public void setCleanserInfo(CleanserInfo info) {
        cleanserInfo = info;
        String path = info != null ? info.getImagePath() : null;
        // Decoding happens on the calling thread. If decodeFile gives null, the current base
        // picture stays.
        pendingBase = path != null ? android.graphics.BitmapFactory.decodeFile(path)
                : PageCache.getInstance().getBackupBitmap();
        postFaceUpdate();
    }

    /** The edited picture at image size, handed to the consumer on the GL thread. */
    public void requestBitmap(Consumer<Bitmap> consumer) {
        // The consumer runs on the render thread and must post any view work to the UI thread.
        postToRenderThread(() -> consumer.accept(readResult()));
    }

    private void updateBase() {
        if (primaryFrame == null) {
            primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
        }
        if (secondaryFrame == null) {
            // The secondary frame is always the photo, shown while the original is requested.
            secondaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
        }
        if (pendingBase != null) {
            // The old base is freed before it is replaced. pendingBase is cleared so the bitmap is
            // loaded only once.
            primaryFrame.release();
            primaryFrame = new Texture(pendingBase);
            pendingBase = null;
        }
    }

    /** Returns a texture the caller releases. */
    private Texture render() {
        updateBase();
        // Retaining the base means releasing texture in the loop never frees primaryFrame.
        Texture texture = primaryFrame.retain();
        // Without a history step or faces, the base picture is shown as it is.
        if (cleanserInfo == null || faces == null) {
            return texture;
        }
        if (beautifier == null) {
            beautifier = new FaceBeautifier();
            beautifier.setGlContext(frameRenderer);
        }
        // Only the cleanser strength is set while a face is drawn; the other tools' values are
        // put back afterwards.
        float[] saved = new float[AutoBeautyType.values().length];
        AutoBeautyType.getValue(saved);
        for (SkinItem item : cleanserInfo.getItems()) {
            // Items without effect, or with an index past the face list, are skipped. Index 2 with
            // two faces is one such case.
            if (!item.hasEffect() || item.getIndex() >= faces.size()) {
                continue;
            }
            // Every value is zeroed for each face, so the cleanser strength is the only effect
            // applied.
            AutoBeautyType.setValue(new float[saved.length]);
            AutoBeautyType.CLEANSER.setValue(item.getIntensity());
            beautifier.setFaceInfo(faces.get(item.getIndex()));
            Texture next = beautifier.applyAllEffects(texture, false);
            texture.release();
            texture = next;
        }
        AutoBeautyType.setValue(saved);
        return texture;
    }

    private Bitmap readResult() {
        if (capture == null) {
            capture = new EffectRenderer();
        }
        Texture result = render();
        // The target is image-size, so the result is read back at full size rather than preview
        // size.
        Texture target = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(target);
        capture.draw(null, null, result.getId());
        // The result is read while the target is bound, so this must come before unbind.
        Bitmap bitmap = getResult();
        frameRenderer.unbind();
        target.release();
        result.release();
        return bitmap;
    }

    @Override
    public void onFrameUpdate() {
        if (previewSurface == null) {
            return;
        }
        clearScreen();
        if (showEdited) {
            Texture result = render();
            setFrame(result);
            result.release();
        } else {
            // updateBase still runs so a pending base is taken in while the original is shown.
            updateBase();
            setFrame(secondaryFrame);
        }
    }

    @Override
    public void onInitFilters() {
        onFrameUpdate();
    }

    @Override
    protected void onReleaseResources() {
        if (beautifier != null) {
            beautifier.release();
            beautifier = null;
        }
        if (capture != null) {
            capture.release();
            capture = null;
        }
    }

    @Override
    public void processWithCallback(OnFinishListener listener) {
        postToRenderThread(() -> {
            Bitmap bitmap = readResult();
            // A null bitmap leaves the cache unchanged and skips onFinish.
            if (bitmap != null) {
                PageCache.getInstance().updateBitmap(bitmap, false);
                listener.onFinish();
            }
        });
    }
}
