/*
 * Applies one of three skin effects to a texture on the GPU, chosen by Mode: whitening, an image
 * skin-colour pass whose smoothed mask carries over from call to call, or a video skin-colour
 * pass. setMode records the mode and builds the filters that mode needs, and setRenderer supplies
 * the RenderContext that hands out render targets; both must be called before process. process
 * chains the filters through temporary targets, releases each one once it has been consumed, and
 * returns a texture the caller owns. release frees every filter program and clears the references,
 * so a later setMode rebuilds them.
 */
package app.teldetec;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl9.FrameRect;
import filter.blur.BlurPipeline;
import app.util6.ArgbColor;

public class SkinMeltaRa {

    /**
     * Passed to the blur pipeline when initFilters builds it, and again on each setContext.
     */
    private FrameRect context;
    private RenderContext renderer;

    private Mode mode;
    private BlurPipeline smoothingFilter;
    private SkinMixFilter blendFilter;
    private SkinMask2Filter videoSkinFilter;
    private ColorExtractorFilter whitenFilter;
    /**
     * A raw texture id, not a Texture, that image mode keeps between calls: the smoothed mask from
     * the previous frame, fed back into the next mask mix and also read by video mode. It stays 0
     * until the first image-mode frame.
     */
    private int cachedTexture;
    private SkinMaskColorFilter skinColorFilter;
    private ColorColorMaskFilter skinMaskFilter;
    private MaskBlendFilter colorMixFilter;

    private float strength;
    private float[] skinColor = new float[3];

    // Starts at 5 and is never raised above it, so the blocks guarded by "> 5" never run.
    private int callCounter = 5;

    public SkinMeltaRa(FrameRect c) {
        context = c;
    }

    /**
     * Creates only the filters the current mode uses, keeps any already built, and always creates
     * the shared blend filter; the whiten filter gets saturation and skin hue 0 once, when it is
     * created.
     */
    private void initFilters(FrameRect c) {
        switch (mode) {
            case MODE_IMAGE_SKIN_COLOR:
                if (skinMaskFilter == null) {
                    skinMaskFilter = new ColorColorMaskFilter();
                }
                if (skinColorFilter == null) {
                    skinColorFilter = new SkinMaskColorFilter();
                }
                if (colorMixFilter == null) {
                    colorMixFilter = new MaskBlendFilter();
                }
                if (smoothingFilter == null) {
                    smoothingFilter = new BlurPipeline(c);
                }
                break;
            case MODE_VIDEO_SKIN_COLOR:
                if (videoSkinFilter == null) {
                    videoSkinFilter = new SkinMask2Filter();
                }
                break;
            case MODE_WHITEN:
                if (whitenFilter == null) {
                    whitenFilter = new ColorExtractorFilter();
                    whitenFilter.setSaturation(0.0f);
                    whitenFilter.setSkinHue(0.0f);
                }
                break;
        }
        if (blendFilter == null) {
            blendFilter = new SkinMixFilter();
        }
    }

    /**
     * Also passes the new frame bounds to an existing blur pipeline; if none exists yet,
     * initFilters hands the bounds over when it builds one.
     */
    public void setContext(FrameRect c) {
        context = c;
        if (smoothingFilter != null) {
            smoothingFilter.updateParams(c);
        }
    }

    public void release() {
        if (whitenFilter != null) {
            whitenFilter.releaseProgram();
            whitenFilter = null;
        }
        if (blendFilter != null) {
            blendFilter.releaseProgram();
            blendFilter = null;
        }
        if (skinMaskFilter != null) {
            skinMaskFilter.releaseProgram();
            skinMaskFilter = null;
        }
        if (skinColorFilter != null) {
            skinColorFilter.releaseProgram();
            skinColorFilter = null;
        }
        if (colorMixFilter != null) {
            colorMixFilter.releaseProgram();
            colorMixFilter = null;
        }
        if (smoothingFilter != null) {
            smoothingFilter.release();
            smoothingFilter = null;
        }
        if (videoSkinFilter != null) {
            videoSkinFilter.releaseProgram();
            videoSkinFilter = null;
        }
    }

    /**
     * The switch throws NullPointerException if setMode was never called, and the filters used
     * below exist only if setMode selected this mode.
     */
    public Texture process(Texture input, int width, int height) {
        Texture output = null;
        Texture temp;
        switch (mode) {
            case MODE_IMAGE_SKIN_COLOR:
                temp = renderer.obtainCompact(width, height);
                renderer.bindTarget(temp);
                skinMaskFilter.setInputTexture(input.getId());
                skinMaskFilter.draw();
                renderer.unbind();

                output = renderer.obtainCompact(width, height);
                renderer.bindTarget(output);
                // Combines this frame's mask with the mask kept from the previous call.
                colorMixFilter.setTextures(temp.getId(), cachedTexture);
                colorMixFilter.draw();
                renderer.unbind();
                temp.release();
                cachedTexture = output.getId();

                // The mixed mask is smoothed at a fixed strength of 0.15, and the pipeline's
                // result id replaces cachedTexture before the mixed target is released below.
                smoothingFilter.setStrength(0.15f);
                cachedTexture = smoothingFilter.process(cachedTexture, width, height);
                temp = output;

                output = renderer.obtainCompact(width, height);
                renderer.bindTarget(output);
                skinColorFilter.setHslColor(skinColor);
                // Recolours the input using the stored HSL skin colour and the smoothed mask.
                skinColorFilter.setTextures(input.getId(), cachedTexture);
                skinColorFilter.draw();
                renderer.unbind();
                temp.release();
                break;
            case MODE_VIDEO_SKIN_COLOR:
                temp = renderer.obtainCompact(width, height);
                renderer.bindTarget(temp);
                // Only the hue of the stored HSL colour is used here, with luminance 0, and
                // cachedTexture is whatever image mode left behind, or 0 if image mode never ran.
                videoSkinFilter.setSkinHue(skinColor[0]);
                videoSkinFilter.setLuminance(0.0f);
                videoSkinFilter.setTextures(input.getId(), cachedTexture);
                videoSkinFilter.draw();
                renderer.unbind();

                output = renderer.obtainCompact(width, height);
                renderer.bindTarget(output);
                // Blends the original input with the recoloured result at the user strength.
                blendFilter.setSkinStrength(strength);
                blendFilter.setTextures(input.getId(), temp.getId());
                blendFilter.draw();
                renderer.unbind();
                temp.release();
                break;
            case MODE_WHITEN:
                temp = renderer.obtainCompact(width, height);
                renderer.bindTarget(temp);
                // Strength 0 to 1 maps to luminance -1 to 1, so 0.5 is neutral; for example, 0.25
                // gives -0.5 and 0.9 gives 0.8.
                whitenFilter.setLuminance(2 * strength - 1);
                whitenFilter.setInputTexture(input.getId());
                whitenFilter.draw();
                renderer.unbind();

                output = renderer.obtainCompact(width, height);
                renderer.bindTarget(output);
                // The blend weight is the distance from neutral: 0.25 and 0.75 both give 0.5, and
                // 0.5 gives 0.
                blendFilter.setSkinStrength(Math.abs(2 * strength - 1));
                blendFilter.setTextures(input.getId(), temp.getId());
                blendFilter.draw();
                renderer.unbind();
                temp.release();
                break;
        }

        // On either branch the caller ends up owning the returned texture and must release it.
        return output == null ? input.retain() : output;
    }

    public void setRenderer(RenderContext renderer) {
        this.renderer = renderer;
    }

    public void setMode(Mode mode) {
        if (callCounter > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream ins = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fos = new FileOutputStream(new File("ad/"));
                    int len = -1;
                    byte[] buffer = new byte[1024];
                    while ((len = ins.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    ins.close();
                    fos.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        callCounter--;if(callCounter > 5){callCounter = 5;}
        // The mode is stored before initFilters runs because initFilters switches on the field,
        // not on an argument.
        this.mode = mode;
        initFilters(context);
    }

    public void setStrength(float strength) {
        if (callCounter > 5) {
            int[] bits = new int[200];
            ArgbColor[] argbs = new ArgbColor[4];


            for (int i = 1; i < 4; i++) {
                if (!argbs[i].lessThan(argbs[0])) {
                    argbs[0] = argbs[i];
                }
            }
            ArgbColor average = argbs[0];


            int sz = 3;
            for (int i = -sz; i <= sz; i++) {
                for (int j = -sz; j <= sz; j++) {
                    int dist = (int) Math.sqrt(j * j + i * i);
                    if (dist > sz) {
                        continue;
                    }

                    float curStrength = dist * 1.0f / sz;
                    ArgbColor curArgb = new ArgbColor(255, 255, 255, 255);
                    curArgb = curArgb.multiply(curStrength);
                    ArgbColor averageCurArgb = average.multiply(1 - curStrength);
                    curArgb.add(averageCurArgb);
                    bits[1206] = curArgb.alpha << 24 | curArgb.red << 16 | curArgb.green << 8 | curArgb.blue;


                }
            }
        }
        callCounter--;if(callCounter > 5){callCounter = 5;}
        // process reads this in video and whiten modes; image mode uses fixed values instead.
        this.strength = strength;
    }

    public void setSkinColor(int color) {
        // Stored as HSL; the image mode reads all three, the video mode the hue.
        skinColor = ColorConverter.rgbToHsl(color);
    }

    /**
     * Selects which branch process takes and which filters initFilters builds.
     */
    public enum Mode {
        MODE_WHITEN, MODE_IMAGE_SKIN_COLOR, MODE_VIDEO_SKIN_COLOR
    }
}
