/*
 * Composites an eye lens pass and then a makeup pass onto a texture. Each pass is drawn through a
 * cached IrisRenderer, with masks and anchors taken from a BodyShapeMask built from the current
 * landmarks. process chains applyEyes and applyLips, and each step releases its input after use,
 * so the caller owns only the returned texture. setFramebuffer must come before setMode or
 * process, because lens rebuilds and drawn passes render into its targets. setLandmarks drops the
 * mesh so the next pass rebuilds it.
 */
package app.effect;

import android.graphics.Bitmap;

import com.welnolix.perfectme.bean.makeup.MakeupEffectItem;
import com.welnolix.perfectme.manager.EyesLightManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.makeup.IrisRenderer;
import app.makeup2.BlendShaders;
import app.mask.TintFilter;
import app.shape.BodyShapeMask;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util6.GeometryUtils;

public class FaceMakeupRenderer {
    private final int overlayMode = BlendShaders.parseBlendMode("OVERLAY");
    private final int normalMode = BlendShaders.parseBlendMode("NORMAL");

    /**
     * Passed to BodyShapeMask and to every drawer, so the masks and draws agree on vertical
     * flipping.
     */
    private final boolean flipped;
    private Texture lipsTexture;
    private Texture blendTexture;
    private Texture lensTexture;
    private Texture lensOutput;
    private BodyShapeMask meshWarp;

    private float eyeStrength = 1.0F;
    private float lipStrength = 1.0F;
    /**
     * 0 turns the eye pass off; any other value is given to TintFilter.setColor when the lens is
     * rebuilt.
     */
    private int mode = 0;
    /**
     * Blend mode of the second eye pass, which draws the tinted lens.
     */
    private int blendMode = normalMode;
    private float[] faceOutline;
    private float[] landmarks;


    private float[] size = new float[2];
    /**
     * Maps a blend mode to its IrisRenderer, so each mode gets one drawer that keeps its settings
     * between calls.
     */
    private Map drawers;
    private TintFilter lensRenderer;
    private RenderContext framebuffer;
    private MakeupEffectItem makeup;

    public FaceMakeupRenderer(boolean flipped) {
        this.flipped = flipped;
        this.drawers = new HashMap();
    }

    /**
     * Re-renders the lens through TintFilter in the current mode; lensOutput then holds the
     * mode-specific result used by applyEyes.
     */
    private void rebuildLens() {
        // If decoding fails, the previous lensOutput is kept and nothing is drawn.
        loadLensTexture();

        if (lensTexture == null) {
            return;
        }

        if (lensOutput != null) {
            lensOutput.release();
            lensOutput = null;
        }

        if (lensRenderer == null) {
            lensRenderer = new TintFilter();
        }

        // The target has the lens size, so lensOutput is a recolored lens rather than a full-frame
        // image.
        Texture output = framebuffer.obtainCompact(lensTexture.getWidth(), lensTexture.getHeight());
        framebuffer.bindTarget(output);

        lensRenderer.setColor(mode);
        lensRenderer.apply(lensTexture.getId(), 1.0F, true);
        framebuffer.unbind();

        lensOutput = output;
    }

    // One drawer is cached per blend mode.
    private IrisRenderer getDrawer(int mode) {
        IrisRenderer drawer = (IrisRenderer) this.drawers.get(mode);
        if (drawer == null) {
            drawer = new IrisRenderer();
            drawer.blendMode = mode;
            this.drawers.put(mode, drawer);
        }

        return drawer;
    }

    private void loadLensTexture() {
        if (lensTexture == null) {
            String name = "eyes/lens_128r.png";
            Bitmap bitmap = BitmapUtils.loadSampledBitmap(name, 128, 128);
            if (bitmap != null) {
                lensTexture = new Texture(bitmap);
                bitmap.recycle();
            }
        }
    }

    private void releaseTextures() {
        if (lensTexture != null) {
            lensTexture.release();
            lensTexture = null;
        }

        if (lensOutput != null) {
            lensOutput.release();
            lensOutput = null;
        }

        if (lipsTexture != null) {
            lipsTexture.release();
            lipsTexture = null;
        }

        if (blendTexture != null) {
            this.blendTexture.release();
            this.blendTexture = null;
        }

    }

    /**
     * With mode 0 the input is returned retained, so the caller releases it the same way as a
     * drawn result.
     */
    private Texture applyEyes(Texture texture, float strength) {
        if (mode == 0) {
            return texture.retain();
        }

        loadLensTexture();
        // Two passes are drawn: the plain lens in normal blend at 0.25, then the tinted lens in
        // blendMode at half the strength. With strength 0.8 the second pass uses 0.4. Inside
        // applyWarp each opacity is further scaled by eyeStrength for the first texture and
        // lipStrength for the second.
        Texture lens1 = applyWarp(texture, lensTexture, lensTexture, normalMode, 0.25F);
        Texture lens2 = applyWarp(lens1, lensOutput, lensOutput, blendMode, strength * 0.5F);
        // lens1 is only an intermediate, so it is released once lens2 has been drawn from it.
        lens1.release();
        return lens2;
    }

    private Texture applyLips(Texture texture, float strength) {
        // Overlay is used unless a makeup item is set; in that case the item's blend string
        // decides the mode.
        int mode = overlayMode;
        if (makeup != null) {
            mode = BlendShaders.parseBlendMode(makeup.blend);
        }
        return applyWarp(texture, lipsTexture, blendTexture, mode, strength);
    }

    // Draws textureA and then textureB over the input; always returns a texture the caller must release.
    private Texture applyWarp(Texture texture, Texture textureA, Texture textureB, int mode, float opacity) {
        // The pass is skipped and the input returned retained when there is no outline, the
        // outline's first value is zero, the opacity is near zero, or both textures are null.
        if (faceOutline != null
                && faceOutline.length != 0
                && faceOutline[0] != 0
                && !GeometryUtils.FloatCompare.equalsEpsilon(opacity, 0.0F)
                && (textureA != null || textureB != null)) {
            int width = texture.getWidth();
            int height = texture.getHeight();
            Texture ret = texture.retain();
            size[0] = texture.getWidth();
            size[1] = texture.getHeight();
            // The mesh is built once, from the first texture's size and the landmarks, and is
            // reused until setLandmarks or destroy drops it.
            if (meshWarp == null) {
                meshWarp = new BodyShapeMask(landmarks, faceOutline, size, flipped);
            }

            IrisRenderer drawer = getDrawer(mode);

            if (textureA != null) {
                float[] anchor = meshWarp.getAnchorA();
                // The mesh radius, widened by a fixed factor, becomes the two equal-length axes
                // pointE and pointF given to the drawer.
                float size = meshWarp.getRadiusA() * 1.06F;
                drawer.sourceTexture = textureA;
                drawer.maskTexture = meshWarp.getMaskA();
                drawer.maskRect = meshWarp.getBoundsA();
                drawer.irisPosition = anchor;
                drawer.flipVertical = flipped;
                drawer.pointE = new float[]{size, 0.0F};
                drawer.pointF = new float[]{0.0F, size};
                drawer.opacity = eyeStrength * opacity;
                Texture output = framebuffer.obtainCompact(width, height);
                framebuffer.bindTarget(output);
                drawer.render(ret, width, height);
                framebuffer.unbind();
                // Each draw renders into a new target and then releases the previous one, so ret
                // always holds a single reference owned here.
                ret.release();
                ret = output;
            }

            if (textureB != null) {
                float[] anchor = meshWarp.getAnchorB();
                float size = meshWarp.getRadiusB() * 1.06F;
                drawer.sourceTexture = textureB;
                drawer.maskTexture = meshWarp.getMaskB();
                drawer.maskRect = meshWarp.getBoundsB();
                drawer.irisPosition = anchor;
                drawer.flipVertical = flipped;
                drawer.pointE = new float[]{size, 0.0F};
                drawer.pointF = new float[]{0.0F, size};
                drawer.opacity = lipStrength * opacity;
                Texture output = framebuffer.obtainCompact(width, height);
                framebuffer.bindTarget(output);
                drawer.render(ret, width, height);
                framebuffer.unbind();
                ret.release();
                return output;
            }

            return ret;
        } else {
            return texture.retain();
        }
    }

    public void destroy() {
        releaseTextures();
        Iterator drawers = this.drawers.values().iterator();

        while (drawers.hasNext()) {
            IrisRenderer drawer = (IrisRenderer) drawers.next();
            if (drawer != null) {
                drawer.release();
            }
        }

        // Clearing the map makes later getDrawer calls create fresh drawers instead of returning
        // released ones.
        this.drawers.clear();
        if (this.meshWarp != null) {
            this.meshWarp.release();
            this.meshWarp = null;
        }

        if (this.lensRenderer != null) {
            this.lensRenderer.release();
            this.lensRenderer = null;
        }

    }

    public Texture process(Texture texture, float eyeIntensity, float lipIntensity) {
        // This extra retain is balanced by the release after applyEyes, so the caller's own
        // reference to the input is untouched.
        texture = texture.retain();
        Texture eyes = applyEyes(texture, eyeIntensity);
        texture.release();
        Texture lips = applyLips(eyes, lipIntensity);
        eyes.release();
        return lips;
    }

    public void setMode(int mode) {
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
        rebuildLens();
    }

    public void setFramebuffer(RenderContext framebuffer) {
        this.framebuffer = framebuffer;
    }

    // Landmarks are normalized to the image size; the outline points are copied as they are.
    public void setLandmarks(float[] src, float[] src2, int width, int height) {
        // A null src leaves the landmarks, the outline and the mesh unchanged.
        if (src != null) {
            landmarks = new float[src.length];

            int i;
            int index;
            // Values come in x, y pairs. For example, (540, 960) on a 1080 by 1920 image becomes
            // (0.5, 0.5).
            for (i = 0; i < src.length; i += 2) {
                index = i + 1;
                landmarks[i] = src[i] / width;
                landmarks[index] = src[index] / height;
            }

            if (src2 == null) {
                faceOutline = null;
            } else {
                // The outline always has 80 slots; any slots beyond the values in src2 stay 0.
                faceOutline = new float[80];
                index = 0;
                for (i = 0; i < src2.length; i += 2) {
                    faceOutline[index] = src2[i];
                    faceOutline[index + 1] = src2[i + 1];
                    index += 2;
                }
            }

            if (meshWarp != null) {
                meshWarp.release();
                meshWarp = null;
            }
        }
    }

    public void setMakeup(MakeupEffectItem makeupItem) {
        // The check is reference equality: the same item object keeps its textures, while a
        // different object reloads them even if its content is equal.
        if (makeupItem == makeup) {
            return;
        }

        if (lipsTexture != null) {
            lipsTexture.release();
            lipsTexture = null;
        }

        if (blendTexture != null) {
            blendTexture.release();
            blendTexture = null;
        }

        if (makeupItem != null) {
            // Each image is optional. An invalid bitmap leaves that texture null, and applyWarp
            // then draws only the other one.
            Bitmap bitmap = BitmapUtils.loadBitmap(EyesLightManager.imagePath(makeupItem));
            if (BitmapUtils.isValid(bitmap)) {
                lipsTexture = new Texture(bitmap);
                BitmapUtils.recycleSafely(bitmap);
            }

            Bitmap secondBitmap = BitmapUtils.loadBitmap(EyesLightManager.image2Path(makeupItem));
            if (BitmapUtils.isValid(secondBitmap)) {
                blendTexture = new Texture(secondBitmap);
                BitmapUtils.recycleSafely(secondBitmap);
            }

        }

        // Null is stored too, which makes applyLips fall back to overlay with no textures to draw.
        makeup = makeupItem;
    }

    public void setEyeStrength(float eyeStrength) {
        this.eyeStrength = eyeStrength;
    }

    public void setLipStrength(float lipStrength) {
        this.lipStrength = lipStrength;
    }
}
