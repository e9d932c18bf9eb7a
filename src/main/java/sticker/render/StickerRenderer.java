/*
 * Composites a list of sticker layers onto an input texture on the GPU. applyStickers flips the
 * input, runs renderSticker once per layer and flips the result back. For each layer with a
 * CropRegion mask, renderSticker loads the image through TextureCache, warps it over a triangle
 * mesh, cuts it with a per-layer mask, places it with the layer's meshPoints matrix and blends it
 * over the running result. Textures are shared by retain/release, and each method that returns one
 * hands the caller a reference to release. init must run before rendering, and setTarget before
 * any target is acquired.
 */
package sticker.render;

import app.bean.copy.CropRegion;
import app.bean.copy.Mask;
import app.gl.BlurFilter;
import app.gl.ShowFilter2;
import app.gl.base.BlendRenderer;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.layer.Layer;
import image.transform.ImageMath;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerRenderer extends FrameProcessor {
    /**
     * Created once on first use. It serves as the mask for a layer that has none cached, and as
     * the middle input of the mask blend.
     */
    private Texture emptyTexture;
    /**
     * Holds one reference per layer id to its finished mask; cacheTexture replaces an entry and
     * releases the old one.
     */
    private final Map<Integer, Texture> textureMap = new HashMap<>();
    /**
     * Holds one reference per layer id. renderSticker reads entries without removing them, and
     * consumeStickerTexture removes one and folds it into textureMap.
     */
    private final Map<Integer, Texture> pendingMap = new HashMap<>();
    private SoftLightBlendFilter blendFilter;
    private MultiplyBlendFilter multiplyFilter;
    private ShowFilter2 transformFilter;
    private PresentFilter presentFilter;
    private BlendRenderer maskFilter;
    private BlurFilter extraFilter;

    /**
     * Chooses how applyOptionalBlend merges: a draw-over when true, the mask filter when false.
     */
    private boolean enabled = true;

    private final TextureCache textureCache = new TextureCache();

    /**
     * Mode 0 selects SoftLightBlendFilter and any other value selects MultiplyBlendFilter. The
     * result is drawn into a new width x height target.
     */
    private Texture blendLayers(Texture bottom, Texture top, int mode, float opacity, float brightness, int width, int height) {
        Texture result = this.acquireTarget(width, height);

        if (mode == 0) {
            this.blendFilter.render(bottom.getId(), top.getId(), opacity, brightness, 1.0f);
        } else {
            this.multiplyFilter.render(bottom.getId(), top.getId(), opacity, brightness, 1.0f);
        }

        this.releaseTarget();
        return result;
    }

    /**
     * Builds the shared texture only once, from an 8x8 ARGB bitmap that is recycled right after
     * the Texture is constructed. Each call returns a fresh reference, and the field keeps its own
     * reference until releaseResources.
     */
    private Texture createEmptyTexture() {
        if (this.emptyTexture == null) {
            final Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            this.emptyTexture = new Texture(bitmap);
            bitmap.recycle();
        }

        return this.emptyTexture.retain();
    }

    /**
     * Scales y by -1 on an identity matrix, mirroring src top-to-bottom into a new target of the
     * same size.
     */
    private Texture flipVertically(Texture src) {
        Texture outputTexture = this.acquireTarget(src.getWidth(), src.getHeight());

        float[] mvp = GlUtil.IDENTITY_MATRIX.clone();
        android.opengl.Matrix.scaleM(mvp, 0, 1.0f, -1.0f, 1.0f);
        this.transformFilter.draw(src.getId(), mvp, null);

        this.releaseTarget();
        return outputTexture;
    }

    /**
     * A miss falls back to the blank texture, so the caller always gets a reference to release.
     */
    private Texture getCachedTexture(int layerId) {
        Texture texture = this.textureMap.get(layerId);
        if (texture == null) {
            return this.createEmptyTexture();
        }
        return texture.retain();
    }

    /**
     * The output size comes from width and height, not from the inputs. The blank texture is
     * released once the draw is issued.
     */
    private Texture applyMask(Texture base, Texture mask, int width, int height) {
        Texture result = this.acquireTarget(width, height);
        Texture empty = this.createEmptyTexture();

        this.maskFilter.blend(base.getId(), empty.getId(), mask.getId(), 1.0f, false);

        empty.release();
        this.releaseTarget();
        return result;
    }

    /**
     * When enabled, base is drawn first and overlay is blended on top of it. Otherwise overlay is
     * used as the mask for base through applyMask.
     */
    private Texture applyOptionalBlend(Texture base, Texture overlay, int width, int height) {
        if (enabled) {
            Texture result = this.acquireTarget(width, height);

            this.transformFilter.draw(base.getId(), null, null);
            this.transformFilter.drawBlend(overlay.getId(), null, null, false, true);

            this.releaseTarget();
            return result;
        } else {
            return applyMask(base, overlay, width, height);
        }
    }

    /**
     * Returns a new reference to input unchanged when the layer is null, its mask is not a
     * CropRegion, or the image at cropRegion.path cannot be loaded.
     */
    private Texture renderSticker(Layer layer, Texture input, int outputWidth, int outputHeight) {
        if (layer == null) {
            return input.retain();
        }

        Mask mask = layer.mask;
        if (!(mask instanceof CropRegion)) {
            return input.retain();
        }

        CropRegion cropRegion = (CropRegion) mask;

        // The copy is used twice: to invert the pending texture back to sticker size, and to place
        // the finished sticker at output size.
        float[] savedTransform = layer.meshPoints.clone();

        // This is acquired before the early return below, so that path releases it too.
        Texture maskTexture = getCachedTexture(layer.layerId);

        Texture rawTexture = this.textureCache.get(cropRegion.path);
        if (rawTexture == null) {
            maskTexture.release();
            return input.retain();
        }

        int layerWidth = rawTexture.getWidth();
        int layerHeight = rawTexture.getHeight();
        // Records the image size on the layer, and consumeStickerTexture later reads it back as
        // its target size.
        layer.maxWidth = layerWidth;
        layer.maxHeight = layerHeight;

        // cropRegion.flags is passed as the angle that selects the mesh layout.
        Texture warped = this.warpMesh(rawTexture, cropRegion.flags, layer.quad.gridPoints, layer.quad.handles);
        rawTexture.release();

        // After each step the texture it replaces is released, so only one reference per
        // intermediate image stays live.
        Texture flipped = this.flipVertically(warped);
        warped.release();
        warped = flipped;

        // The entry is read without being removed, so the same pending texture is reapplied on
        // every call until consumeStickerTexture takes it.
        Texture pendingUV = this.pendingMap.get(layer.layerId);
        boolean hasUV = pendingUV != null;
        if (hasUV) {
            Texture transformed = applyInvertedTransform(pendingUV, savedTransform, layerWidth, layerHeight);
            Texture combined = applyOptionalBlend(maskTexture, transformed, layerWidth, layerHeight);
            transformed.release();

            maskTexture.release();
            maskTexture = combined;
        }

        // Cuts the warped sticker with the merged mask at sticker size.
        Texture warped2 = applyMask(warped, maskTexture, layerWidth, layerHeight);
        warped.release();
        maskTexture.release();

        warped = warped2;

        // Uses savedTransform as the vertex matrix to place the sticker inside an output-sized
        // target.
        Texture greyProcessed = this.acquireTarget(outputWidth, outputHeight);
        this.transformFilter.draw(warped.getId(), savedTransform, null);
        this.releaseTarget();
        warped.release();

        // layer.posY is the opacity and one tenth of layer.posX is the brightness; for example,
        // posX 5 gives 0.5.
        Texture blended = this.blendLayers(input, greyProcessed, cropRegion.blendMode, layer.posY, layer.posX * 0.1f, outputWidth, outputHeight);
        greyProcessed.release();

        return blended;
    }

    /**
     * Each triangle takes six floats from vertices and from handles at offset i*6, so both arrays
     * need at least 6 * triangleCount values. For example, 6 indices give 2 triangles, read at
     * offsets 0 and 6. Each draw overwrites the target without blending.
     */
    private Texture warpMesh(Texture source, int angle, float[] points, float[] handles) {
        Texture result = this.acquireTarget(source.getWidth(), source.getHeight());

        float[] vertices = ImageMath.buildTriangleVertices(angle, points);
        int[] triangles = ImageMath.getTriangleIndices(angle);
        int triangleCount = triangles.length / 3;

        // Each triangle is drawn separately from three x/y pairs.
        for (int i = 0; i < triangleCount; i++) {
            int offset = i * 6;

            float[] coords = {
                    vertices[offset + 0], vertices[offset + 1],
                    vertices[offset + 2], vertices[offset + 3],
                    vertices[offset + 4], vertices[offset + 5]
            };

            float[] texCoords = {
                    handles[offset + 0], handles[offset + 1],
                    handles[offset + 2], handles[offset + 3],
                    handles[offset + 4], handles[offset + 5]
            };

            this.presentFilter.setPositions(coords);
            this.presentFilter.setTexCoords(texCoords);
            this.presentFilter.draw(source.getId());
        }

        this.releaseTarget();
        return result;
    }

    /**
     * Draws source through the inverse of transform into a width x height target. Calling
     * frameTexture.unbind directly does the same as releaseTarget.
     */
    private Texture applyInvertedTransform(Texture source, float[] transform, int width, int height) {
        Texture result = acquireTarget(width, height);

        float[] invertTransform = new float[16];
        Matrix.invertM(invertTransform, 0, transform, 0);
        transformFilter.draw(source.getId(), invertTransform, null);
        this.frameTexture.unbind();

        return result;
    }

    /**
     * Creates only the filters that are missing, so repeated calls keep the existing ones. The
     * ShowFilter2 clear color is set to all-zero RGBA.
     */
    public void init() {
        if (this.blendFilter == null) {
            this.blendFilter = new SoftLightBlendFilter();
        }

        if (this.multiplyFilter == null) {
            this.multiplyFilter = new MultiplyBlendFilter();
        }

        if (this.transformFilter == null) {
            this.transformFilter = new ShowFilter2();
            this.transformFilter.setClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        }

        if (this.presentFilter == null) {
            this.presentFilter = new PresentFilter();
        }

        if (this.maskFilter == null) {
            this.maskFilter = new BlendRenderer();
        }

        if (this.extraFilter == null) {
            this.extraFilter = new BlurFilter();
        }
    }

    /**
     * Nulls each field after release so that init can rebuild everything. Every reference held in
     * both maps, in the image cache and in the blank texture is given up.
     */
    public void releaseResources() {
        if (this.blendFilter != null) {
            this.blendFilter.release();
            this.blendFilter = null;
        }

        if (this.multiplyFilter != null) {
            this.multiplyFilter.release();
            this.multiplyFilter = null;
        }

        if (this.transformFilter != null) {
            this.transformFilter.release();
            this.transformFilter = null;
        }

        if (this.presentFilter != null) {
            this.presentFilter.release();
            this.presentFilter = null;
        }

        if (this.maskFilter != null) {
            this.maskFilter.release();
            this.maskFilter = null;
        }

        if (this.extraFilter != null) {
            this.extraFilter.release();
            this.extraFilter = null;
        }

        for (Integer key : this.textureMap.keySet()) {
            Texture texture = this.textureMap.get(key);
            if (texture != null) {
                texture.release();
            }
        }
        this.textureMap.clear();

        for (Integer key : this.pendingMap.keySet()) {
            Texture texture = this.pendingMap.get(key);
            if (texture != null) {
                texture.release();
            }
        }
        this.pendingMap.clear();

        this.textureCache.clear();

        if (this.emptyTexture != null) {
            this.emptyTexture.release();
            this.emptyTexture = null;
        }
    }

    /**
     * An empty or unset sticker list returns a new reference to input without drawing. Otherwise
     * the result is a new texture the caller must release.
     */
    public Texture applyStickers(Texture input, int outputWidth, int outputHeight) {
        if (this.stickers == null || this.stickers.size() == 0) {
            return input.retain();
        }

        Texture current = flipVertically(input);

        // Each layer's output becomes the next layer's input, and the previous composite is
        // released at once.
        for (Layer layer : this.stickers) {
            Texture processed = renderSticker(layer, current, outputWidth, outputHeight);
            current.release();
            current = processed;
        }

        Texture result = flipVertically(current);
        current.release();

        return result;
    }

    /**
     * Returns null when nothing is pending for the layer. Otherwise the pending texture is
     * inverted through meshPoints at maxWidth x maxHeight, merged into the cached mask and stored
     * in textureMap.
     */
    public Texture consumeStickerTexture(Layer layer) {
        Texture pendingTexture = this.pendingMap.remove(layer.layerId);
        if (pendingTexture == null) {
            return null;
        }

        Texture transformed = applyInvertedTransform(pendingTexture, layer.meshPoints, layer.maxWidth, layer.maxHeight);
        pendingTexture.release();

        Texture maskTexture = getCachedTexture(layer.layerId);
        Texture combined = applyOptionalBlend(maskTexture, transformed, layer.maxWidth, layer.maxHeight);
        maskTexture.release();
        transformed.release();

        // textureMap keeps the reference from applyOptionalBlend, so the caller receives a
        // separate one.
        this.cacheTexture(layer, combined);
        return combined.retain();
    }

    /**
     * The capacity is one more than requested; for example, size 3 gives capacity 4.
     */
    public void setCacheSize(int size) {
        this.textureCache.setCapacity(size + 1);
    }

    private List<Layer> stickers;

    public void setStickers(List<Layer> layers) {
        this.stickers = layers;
    }

    /**
     * Takes over the caller's reference and releases any texture already stored for the same layer
     * id.
     */
    public void cacheTexture(Layer layer, Texture texture) {
        Texture original = this.textureMap.get(layer.layerId);
        if (original != null) {
            original.release();
        }
        this.textureMap.put(layer.layerId, texture);
    }

    /**
     * Takes over the caller's reference and releases any pending texture already stored for the
     * same layer id.
     */
    public void cachePendingTexture(Layer layer, Texture texture) {
        Texture original = this.pendingMap.get(layer.layerId);
        if (original != null) {
            original.release();
        }
        this.pendingMap.put(layer.layerId, texture);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
