/*
 * Holds one sticker's texture, loading frames either straight from files or through a shared frame
 * cache keyed by resource directory. updateFrame picks a frame from elapsed time and prefetches
 * the next one, loadFrame loads a chosen index from disk, and release frees the texture and the
 * cache group.
 */
package app.effect3;

import android.graphics.Bitmap;

import com.welnolix.perfectme.bean.effect.layer.StickerEffectLayer;

import app.gl4.Texture;
import com.welnolix.perfectme.util.BitmapUtils;
import effect.decode.FrameEffectDecoder;
import texture.TextureParams;

public class StickerLayerItem extends TextureParams {
    public StickerEffectLayer layer;
    public String resDir;
    private FrameEffectDecoder frameCache;
    private Texture texture = null;

    public StickerLayerItem(int frameIndex, String resDir, FrameEffectDecoder decoder) {
        this.frameIndex = frameIndex;
        this.resDir = resDir;
        this.frameCache = decoder;
    }

    /**
     * Returns the texture after retain() when one is loaded, otherwise null.
     */
    public Texture getTexture() {
        return this.texture != null ? this.texture.retain() : null;
    }

    /**
     * Requests decoding of the following frame, wrapping to the first: with 5 frames, index 4
     * prefetches index 0. frameFiles must be non-empty, or the modulo divides by zero.
     */
    public void preloadFrame(int index) {
        int nextIndex = (index + 1) % this.layer.frameFiles.size();
        frameCache.requestDecode(resDir, this.layer.frameFiles.get(nextIndex));
    }


    public void release() {
        if (this.texture != null) {
            this.texture.release();
            this.texture = null;
        }
        // Nulling the cache makes a second release skip recycleGroup.
        if (this.frameCache != null) {
            this.frameCache.recycleGroup(resDir);
            this.frameCache = null;
        }
    }

    public void loadFrame(int index) {
        if (this.layer != null) {
            if (this.layer.frameFiles != null) {
                if (!this.layer.frameFiles.isEmpty()) {
                    // Only the upper bound is checked here; updateStickerLayer passes only
                    // bestFrame values of 0 or more.
                    if (index < this.layer.frameFiles.size()) {
                        Bitmap bitmap = BitmapUtils.loadScaledBitmap(this.layer.frameFiles.get(index));
                        if (BitmapUtils.isValid(bitmap)) {
                            if (this.texture != null) {
                                this.texture.release();
                            }
                            this.texture = new Texture(bitmap);
                            bitmap.recycle();
                        }
                    }
                }
            }
        }
    }

    public void updateFrame(long timeUs, boolean stickyCapture) {
        if (this.layer != null && timeUs >= this.startTime && this.layer.frameFiles != null && !this.layer.frameFiles.isEmpty()) {
            // A single-frame sticker is loaded once and then kept, whatever the time.
            if (this.layer.frameFiles.size() == 1) {
                if (this.texture == null) {
                    Bitmap bitmap = frameCache.getBitmap(resDir, this.layer.frameFiles.get(0));
                    if (BitmapUtils.isValid(bitmap)) {
                        this.texture = new Texture(bitmap);
                        bitmap.recycle();
                        return;
                    }
                    return;
                }
                return;
            }
            // Elapsed time divided by frameInterval, wrapped by the frame count: start 1,000,000,
            // time 1,250,000, interval 100,000 and 4 files give 2 % 4 = 2.
            int frameIndex = (int) (((timeUs - this.startTime) / this.layer.frameInterval) % ((long) this.layer.frameFiles.size()));

            Bitmap bitmap = frameCache.getBitmap(resDir, this.layer.frameFiles.get(frameIndex));
            if (BitmapUtils.isValid(bitmap)) {
                if (this.texture != null) {
                    this.texture.release();
                }
                this.texture = new Texture(bitmap);
            }
            // Prefetching is skipped when the flag is set.
            if (!stickyCapture) {
                preloadFrame(frameIndex);
            }
        }
    }
}
