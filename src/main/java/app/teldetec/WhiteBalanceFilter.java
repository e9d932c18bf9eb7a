/*
 * Adjusts the white balance or the skin colour of a texture on the GPU, chosen by Mode. initModes
 * or setModeAndBlur builds the filters for a mode together with the shared ones and loads two
 * lookup images into GL textures; setMode only changes the field, so the mode must have been
 * prepared first. process runs the chosen chain through temporary targets from the RenderContext,
 * steered by strength, blurRadius and blurMode, and returns a texture the caller must release.
 * release deletes the programs and lookup textures and resets state, so the next init reloads
 * them.
 */
package app.teldetec;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.prilaren.utils.EncryptShaderUtil;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;

public class WhiteBalanceFilter {
    private Mode mode;
    private RenderContext renderer;
    private GoldenBlackDiffFilter warmFilter;
    private ColdWhiteDiffFilter coldFilter;
    private SkinLutFilter whiteBalanceMixFilter;
    /**
     * GL texture ids of the lookup images, where -1 means not loaded: index 0 holds cold_white and
     * index 1 holds black_golden.
     */
    private int[] lutTextures = {-1, -1};
    private float strength;
    private BlurPipeline blurFilter;
    /**
     * Passed as the second argument of setTextures on the mask-blend and skin filters, the slot
     * where SkinMeltaRa passes a texture id.
     */
    private int blurRadius;
    /**
     * In the white-balance modes, 1 adds a blur pass; in skin-colour mode, 0 takes the short
     * two-pass path and any other value runs the full masked chain.
     */
    private int blurMode;

    private SkinMask2Filter skinColorFilter;
    private MaskBlendFilter smoothFilter;
    private SkinMixFilter meltaRa;
    private ColorColorMaskFilter skinMaskFilter;
    private SkinMaskColorFilter skinColorMixFilter;

    private float[] skinColor = new float[3];

    /**
     * Builds only what is missing, so calling it for several modes shares the common mask-blend,
     * mix and blur filters; the blur pipeline is set to scale 8 once, at creation.
     */
    private void initFilters(Mode mode) {
        switch (mode) {
            case MODE_WB:
            case MODE_SKIN_WB:
                if (warmFilter == null) {
                    warmFilter = new GoldenBlackDiffFilter();
                }
                if (coldFilter == null) {
                    coldFilter = new ColdWhiteDiffFilter();
                }
                if (whiteBalanceMixFilter == null) {
                    whiteBalanceMixFilter = new SkinLutFilter();
                }
                break;
            case MODE_SKIN_COLOR:
                if (skinMaskFilter == null) {
                    skinMaskFilter = new ColorColorMaskFilter();
                }
                if (skinColorMixFilter == null) {
                    skinColorMixFilter = new SkinMaskColorFilter();
                }
                if (skinColorFilter == null) {
                    skinColorFilter = new SkinMask2Filter();
                }
                break;
        }

        if (smoothFilter == null) {
            smoothFilter = new MaskBlendFilter();
        }
        if (meltaRa == null) {
            meltaRa = new SkinMixFilter();
        }
        if (blurFilter == null) {
            blurFilter = new BlurPipeline();
            blurFilter.setScale(8);
        }

        loadTextures();
    }

    private void loadTextures() {
        // A slot loads only while it still holds -1, so a missing asset (a null bitmap) leaves -1
        // and is retried on the next init; each bitmap is recycled once it has been uploaded.
        if (lutTextures[0] == -1) {
            Bitmap bitmap = EncryptShaderUtil.instance.getImageFromAsset("video_shader/texture/cold_white.jpg");
            if (bitmap != null) {
                lutTextures[0] = GlUtil.loadBitmapTexture(bitmap);
                bitmap.recycle();
            }
        }
        if (lutTextures[1] == -1) {
            Bitmap bitmap = EncryptShaderUtil.instance.getImageFromAsset("video_shader/texture/black_golden.jpg");
            if (bitmap != null) {
                lutTextures[1] = GlUtil.loadBitmapTexture(bitmap);
                bitmap.recycle();
            }
        }
    }

    /**
     * Prepares several modes up front so that later setMode calls can switch among them without
     * building filters.
     */
    public void initModes(Mode... modes) {
        for (Mode m : modes) {
            initFilters(m);
        }
    }

    public void release() {
        if (meltaRa != null) {
            meltaRa.releaseProgram();
            meltaRa = null;
        }
        if (skinMaskFilter != null) {
            skinMaskFilter.releaseProgram();
            skinMaskFilter = null;
        }
        if (skinColorMixFilter != null) {
            skinColorMixFilter.releaseProgram();
            skinColorMixFilter = null;
        }
        if (smoothFilter != null) {
            smoothFilter.releaseProgram();
            smoothFilter = null;
        }
        if (blurFilter != null) {
            blurFilter.release();
            blurFilter = null;
        }
        if (skinColorFilter != null) {
            skinColorFilter.releaseProgram();
            skinColorFilter = null;
        }
        if (warmFilter != null) {
            warmFilter.releaseProgram();
            warmFilter = null;
        }
        if (coldFilter != null) {
            coldFilter.releaseProgram();
            coldFilter = null;
        }
        if (whiteBalanceMixFilter != null) {
            whiteBalanceMixFilter.releaseProgram();
            whiteBalanceMixFilter = null;
        }
        // The ids go back to -1 so that a later init loads the lookup images again.
        GLES20.glDeleteTextures(2, lutTextures, 0);
        lutTextures[0] = -1;
        lutTextures[1] = -1;
    }

    public Texture process(Texture input, int width, int height) {
        Texture temp = null;
        Texture skinTemp = null;
        Texture blurTemp = null;
        // The retained copy gives every path a texture to release; the white-balance modes release
        // it after the first pass, and skin-colour mode releases it at the end.
        Texture inputCopy = input.retain();
        Texture output = inputCopy;
        switch (mode) {
            case MODE_WB:
            case MODE_SKIN_WB:
                temp = renderer.obtainCompact(width, height);
                renderer.bindTarget(temp);
                // Above 0.5, the warm filter and the black_golden table (index 1) are used;
                // otherwise the cold filter and cold_white (index 0).
                if (strength > 0.5) {
                    warmFilter.renderTexture(inputCopy.getId());
                } else {
                    coldFilter.renderTexture(inputCopy.getId());
                }
                renderer.unbind();
                inputCopy.release();

                if (mode == Mode.MODE_SKIN_WB) {
                    skinTemp = temp;
                    temp = renderer.obtainCompact(width, height);
                    renderer.bindTarget(temp);
                    // Skin white-balance adds a mask-blend pass over the warm or cold result
                    // before the optional blur.
                    smoothFilter.setTextures(skinTemp.getId(), blurRadius);
                    smoothFilter.draw();
                    renderer.unbind();
                    skinTemp.release();
                }

                if (blurMode == 1) {
                    // The pipeline draws its intermediates into targets from the same
                    // RenderContext, so the pool is set before each blur.
                    blurFilter.setFramebufferPool(renderer);
                    blurTemp = blurFilter.blur(temp, width, height);
                    temp.release();
                    temp = blurTemp;
                }

                output = renderer.obtainCompact(width, height);
                renderer.bindTarget(output);
                int index = strength > 0.5 ? 1 : 0;
                // The mix amount grows with the distance from 0.5: a strength of 0.5 gives 0, 0.75
                // gives 1, and 0 or 1 gives 2.
                whiteBalanceMixFilter.drawLut(input.getId(), lutTextures[index], temp.getId(), Math.abs(4 * strength - 2));
                renderer.unbind();
                temp.release();
                break;
            case MODE_SKIN_COLOR:
                // With blurMode 0, the skin filter applies the colour directly and the result is
                // blended in, returning early after the retained copy is released.
                if (blurMode == 0) {
                    temp = renderer.obtainCompact(width, height);
                    renderer.bindTarget(temp);
                    skinColorFilter.setSkinHue(skinColor[0]);
                    skinColorFilter.setLuminance(0.0f);
                    skinColorFilter.setTextures(input.getId(), blurRadius);
                    skinColorFilter.draw();
                    renderer.unbind();

                    output = renderer.obtainCompact(width, height);
                    renderer.bindTarget(output);
                    meltaRa.setSkinStrength(strength);
                    meltaRa.setTextures(input.getId(), temp.getId());
                    meltaRa.draw();
                    renderer.unbind();
                    temp.release();
                    inputCopy.release();
                    return output;
                }


                // The full chain detects a skin mask, blends it, blurs it, recolours the input
                // with the HSL colour under that mask, then blends the result with the input at
                // the user strength.
                temp = renderer.obtainCompact(width, height);
                renderer.bindTarget(temp);
                skinMaskFilter.setInputTexture(input.getId());
                skinMaskFilter.draw();
                renderer.unbind();

                skinTemp = renderer.obtainCompact(width, height);
                renderer.bindTarget(skinTemp);
                smoothFilter.setTextures(temp.getId(), blurRadius);
                smoothFilter.draw();
                renderer.unbind();
                temp.release();

                blurFilter.setFramebufferPool(renderer);
                blurTemp = blurFilter.blur(skinTemp, width, height);
                skinTemp.release();

                temp = renderer.obtainCompact(width, height);
                renderer.bindTarget(temp);
                skinColorMixFilter.setHslColor(skinColor);
                skinColorMixFilter.setTextures(input.getId(), blurTemp.getId());
                skinColorMixFilter.draw();
                renderer.unbind();
                blurTemp.release();

                output = renderer.obtainCompact(width, height);
                renderer.bindTarget(output);
                meltaRa.setSkinStrength(strength);
                meltaRa.setTextures(input.getId(), temp.getId());
                meltaRa.draw();
                renderer.unbind();
                temp.release();
                inputCopy.release();
                break;
        }
        return output;
    }

    public void setRenderer(RenderContext renderer) {
        this.renderer = renderer;
    }

    /**
     * Compared against 0.5 in the white-balance modes, and used directly as the blend weight in
     * skin-colour mode.
     */
    public void setStrength(float strength) {
        this.strength = strength;
    }

    public void setSkinColor(int color) {
        skinColor = ColorConverter.rgbToHsl(color);
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void setBlurMode(int mode) {
        this.blurMode = mode;
    }

    /**
     * Unlike setMode, this also builds the filters for the new mode.
     */
    public void setModeAndBlur(Mode mode, int blurMode) {
        this.mode = mode;
        this.blurMode = blurMode;
        initFilters(mode);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public enum Mode {
        MODE_WB, MODE_SKIN_WB, MODE_SKIN_COLOR
    }
}
