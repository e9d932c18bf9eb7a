/*
 * Reads the current frame back to CPU memory and hands it to VideoDetectManager to get or decode a
 * mask, then passes the frame on unchanged through the base filter. It only reads back when no
 * valid sticker data is cached for the time and some redact segment of detect type 1 << 6 exists.
 * Frames are scaled so the longer side is at most 1920 before readback.
 */
package app.redact2;

import app.gl6.GlUtil;

import app.gl.ShowFilter2;

import app.gl4.Texture;

import app.discover.CacheManager;
import app.discover.VideoDetectManager;

import facedata.FaceRegions;

import com.welnolix.video.redact.RedactSegmentPool;

import java.nio.ByteBuffer;

import preview.BaseDrawer;

public class RedactMaskFilter extends FilterBase {

    /**
     * RGBA bytes for the frame at the limited size; cleared before and after each frame so no
     * stale data carries over.
     */
    private byte[] pixels;
    private ShowFilter2 pixelReader;
    private Texture inputTexture;
    private int width;
    private int height;

    public RedactMaskFilter(BaseDrawer env) {
        super(env);
    }

    private void saveMask(int frameWidth, int frameHeight, long time) {
        if (needsMask(time)) {
            VideoDetectManager.getInstance().getOrDecodeMask(
                    readPixels(), width, height, time);
        }
    }

    /**
     * Draws the input into a temporary texture at the limited size, which performs the downscale,
     * then reads 4 bytes per pixel: 1920x1080 gives 8,294,400 bytes. It only reads once per frame
     * because pixels is cached.
     */
    private byte[] readPixels() {
        if (pixels == null) {
            if (pixelReader == null) {
                pixelReader = new ShowFilter2();
            }
            Texture tempTexture = glContext.obtain(width, height);
            glContext.bindTarget(tempTexture);
            pixelReader.draw(inputTexture.getId(), GlUtil.IDENTITY_MATRIX, null);
            ByteBuffer buffer = GlUtil.readPixelsBuffer(0, 0, width, height);
            glContext.unbind();
            tempTexture.release();
            pixels = new byte[width * height * 4];
            buffer.get(pixels);
        }
        return pixels;
    }

    /**
     * Valid cached sticker data for the time means no readback is needed.
     */
    private boolean needsMask(long time) {
        FaceRegions stickerInfo = CacheManager.getInstance().getStickerAt(time);
        if (stickerInfo != null && stickerInfo.isValid2()) {
            return false;
        }
        return !RedactSegmentPool.getInstance()
                .getAllRedactSegmentsByDetectType(1 << 6).isEmpty();
    }

    /**
     * Keeps the frame size when the longer side is at most 1920, otherwise scales both sides by
     * the same factor: 3840x2160 becomes 1920x1080.
     */
    private void limitSize(int frameWidth, int frameHeight) {
        int max = 1920;
        int dim = Math.max(frameWidth, frameHeight);
        if (dim <= max) {
            width = frameWidth;
            height = frameHeight;
        } else {
            float scale = max / (float) dim;
            width = Math.round(frameWidth * scale);
            height = Math.round(frameHeight * scale);
        }
    }

    @Override
    public Texture applyEffect(Texture input, int frameWidth, int frameHeight) {
        // inputTexture is only set for the duration of this call and is cleared afterward, so no
        // texture reference is held between frames.
        inputTexture = input;
        limitSize(frameWidth, frameHeight);
        pixels = null;

        saveMask(frameWidth, frameHeight, currentTime);

        inputTexture = null;
        pixels = null;

        return super.applyEffect(input, frameWidth, frameHeight);
    }

    @Override
    public void release() {
        super.release();
        if (pixelReader != null) {
            pixelReader.release();
            pixelReader = null;
        }
    }
}
