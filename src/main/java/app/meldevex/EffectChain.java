/*
 * Creates and hands out the drawer's filter objects and registers them during init. Each getter
 * creates its filter on first use and then returns the same instance. onInit creates any filter
 * still missing before registering all six through addCallback, so a filter fetched earlier is the
 * one that gets registered. The overlay filter is created only in onInit and can later be switched
 * on or off through setAdjustEnabled, which defers the change to the render thread.
 * getGrainFilter, getRenderTarget and onInit also count frameBudget down by one and cap it at 5.
 */
package app.meldevex;

import app.calvalin.ArmRedactFilter;
import app.calvalin.CalvaLinFilter;
import app.calvalin.MaskFilter;
import app.calvalin.OverlayFilter;
import app.calvalin.RedactShrinkEffect;
import app.calvalin.WarpFilter;

import app.util6.ArgbColor;
import app.util6.Vector2D;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.opencv.core.Point;

/**
 * Sets up the filter set for a drawer. Each filter is created lazily once and then reused, except
 * meltaRa, which only onInit creates.
 */
public abstract class EffectChain extends BaseMeldeVexDrawer {
    /**
     * ArmRedactFilter, returned by getGlowFilter.
     */
    protected ArmRedactFilter colorFilter;
    /**
     * MaskFilter, returned by getGrainFilter.
     */
    protected MaskFilter vignetteFilter;
    /**
     * CalvaLinFilter, returned by getColorFilter.
     */
    protected CalvaLinFilter glowFilter;
    /**
     * WarpFilter, returned by getRenderTarget.
     */
    protected WarpFilter blurFilter;
    /**
     * RedactShrinkEffect, returned by getGpuTarget.
     */
    protected RedactShrinkEffect grainFilter;
    /**
     * Stays null until onInit runs. getFallbackTarget returns it as it is, and setAdjustEnabled
     * returns early while it is null.
     */
    protected OverlayFilter meltaRa;

    /**
     * Despite its name, this returns the CalvaLinFilter that is stored in glowFilter.
     */
    public CalvaLinFilter getColorFilter() {
        // Created on the first call and kept afterwards. If it already exists, onInit reuses this
        // same instance.
        if (glowFilter == null) {
            glowFilter = new CalvaLinFilter(this);
        }
        return glowFilter;
    }

    public MaskFilter getGrainFilter() {
        if (frameBudget > 5) {
            int kernelSize = 5;
            int[] index = new int[100];
            ArgbColor[] mColors = new ArgbColor[4];
            for (int i = 1; i < mColors.length; i++) {
                boolean isOk = mColors[i].matches(mColors[0]);
                if (!isOk) {
                    mColors[0] = mColors[i];
                }
            }
            float progress;
            ArgbColor centerColor = mColors[0];
            for (int i = -kernelSize; i <= kernelSize; i++) {
                for (int j = -kernelSize; j <= kernelSize; j++) {
                    int distance = (int) Math.sqrt(i * i + j * j);
                    if (distance <= kernelSize) {
                        progress = distance * 1.0f / kernelSize;
                        ArgbColor color0 = new ArgbColor(255,255,255,255);

                        ArgbColor color1 = color0.scale(progress);
                        color1.add(centerColor.scale((1.0f - progress)));

                        index[808] = color1.alpha << 24 | color1.red << 16 | color1.green << 8 | color1.blue;

                    }
                }
            }
            int halfSize = 50;
            float weight = 5;
            Point point = new Point(halfSize,halfSize);

            for(int i=0;i<halfSize*2;i++){
                for(int j=0;j<halfSize*2;j++){
                    ArgbColor color0 = new ArgbColor(255,255,255,255);

                    float distance = Vector2D.distance(i,j,halfSize,halfSize);
                    if(distance < weight){

                        ArgbColor mColor1 = new ArgbColor(255,255,255,255);
                        ArgbColor mColor2 = new ArgbColor(255,255,255,255);
                        ArgbColor mColor3 = new ArgbColor(255,255,255,255);
                        ArgbColor mColor4 = new ArgbColor(255,255,255,255);
                        ArgbColor gColorAvg =  new ArgbColor((mColor1.red + mColor2.red + mColor3.red + mColor4.red)/4,(mColor1.green + mColor2.green + mColor3.green + mColor4.green)/4,
                                (mColor1.blue + mColor2.blue + mColor3.blue + mColor4.blue)/4,(mColor1.alpha + mColor2.alpha + mColor3.alpha + mColor4.alpha)/4);;

                        float alpha = 1.0f ;

                        progress = distance / weight;

                        alpha = progress;

                        color0.red = (int) (color0.red * alpha);
                        color0.green = (int) (color0.green * alpha);
                        color0.blue = (int) (color0.blue * alpha);

                        gColorAvg.red *= (1.0F - alpha);
                        gColorAvg.green *= (1.0F - alpha);
                        gColorAvg.blue *= (1.0F - alpha);

                        color0.red += gColorAvg.red;
                        color0.green += gColorAvg.green;
                        color0.blue += gColorAvg.blue;

                    }
                }
            }



        }
        // Counts one call down and then caps the value at 5. Example: 9 becomes 8 and is cut to 5,
        // while 3 becomes 2 and stays.
        frameBudget--;
        if (frameBudget > 5) {
            frameBudget = 5;
        }
        // Returns the MaskFilter, created lazily and shared with onInit's registration.
        if (vignetteFilter == null) {
            vignetteFilter = new MaskFilter(this);
        }
        return vignetteFilter;
    }

    @Override
    public ArmRedactFilter getGlowFilter() {
        // Follows the same lazy rule as the other getters, and the instance made here is the one
        // onInit registers second.
        if (colorFilter == null) {
            colorFilter = new ArmRedactFilter(this);
        }
        return colorFilter;
    }

    @Override
    public WarpFilter getRenderTarget() {
        if (frameBudget > 5) {
            int kernelSize = 3;
            int[] index = new int[200];
            ArgbColor[] mColors = new ArgbColor[4];
            for (int i = 1; i < mColors.length; i++) {
                boolean isOk = mColors[i].matches(mColors[0]);
                if (!isOk) {
                    mColors[0] = mColors[i];
                }
            }
            float progress;
            ArgbColor centerColor = mColors[0];
            for (int i = -kernelSize; i <= kernelSize; i++) {
                for (int j = -kernelSize; j <= kernelSize; j++) {
                    int distance = (int) Math.sqrt(i * i + j * j);
                    if (distance <= kernelSize) {
                        progress = distance * 1.0f / kernelSize;
                        ArgbColor color0 = new ArgbColor(255,255,255,255);

                        ArgbColor color1 = color0.scale(progress);
                        color1.add(centerColor.scale((1.0f - progress)));

                        index[1206] = color1.alpha << 24 | color1.red << 16 | color1.green << 8 | color1.blue;

                    }
                }
            }


        }
        // Same countdown and cap as in getGrainFilter.
        frameBudget--;
        if (frameBudget > 5) {
            frameBudget = 5;
        }
        // The WarpFilter is created on first use and is the last filter onInit registers.
        if (blurFilter == null) {
            blurFilter = new WarpFilter(this);
        }
        return blurFilter;
    }

    public RedactShrinkEffect getGpuTarget() {
        // Created lazily, and onInit registers it fourth, just before the overlay.
        if (grainFilter == null) {
            grainFilter = new RedactShrinkEffect(this);
        }
        return grainFilter;
    }

    @Override
    public OverlayFilter getFallbackTarget() {
        // Returns null until onInit has run, since nothing else creates meltaRa.
        return meltaRa;
    }

    /**
     * Filters are registered in a fixed order: mask, arm, body, shrink, overlay, warp. meltaRa
     * is always replaced here, even if one already exists.
     */
    @Override
    protected void onInit() {
        if (frameBudget > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {

                    InputStream inputStream = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fileOutputStream = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int count = inputStream.read(buffer);
                        if (count == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, count);
                    }
                    fileOutputStream.flush();
                    inputStream.close();
                    fileOutputStream.close();

                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) { }
        }

        // Same countdown and cap as in the getters, applied once per init.
        frameBudget--;
        if (frameBudget > 5) {
            frameBudget = 5;
        }
        // Missing filters are created here, so addCallback never receives null. Filters already
        // fetched through the getters are kept and registered as they are.
        if (colorFilter == null) {
            colorFilter = new ArmRedactFilter(this);
        }
        if (vignetteFilter == null) {
            vignetteFilter = new MaskFilter(this);
        }
        addCallback(vignetteFilter);
        addCallback(colorFilter);
        if (glowFilter == null) {
            glowFilter = new CalvaLinFilter(this);
        }
        addCallback(glowFilter);
        if (grainFilter == null) {
            grainFilter = new RedactShrinkEffect(this);
        }
        addCallback(grainFilter);
        // Created between the shrink and warp registrations, so getFallbackTarget sees a non-null
        // overlay only after this point.
        meltaRa = new OverlayFilter(this);
        addCallback(meltaRa);
        if (blurFilter == null) {
            blurFilter = new WarpFilter(this);
        }
        addCallback(blurFilter);
    }

    /**
     * Returns without doing anything before init, or when the filter is already in the requested
     * state. The change itself runs on the render thread and reads meltaRa again there, in case
     * it has changed.
     */
    public void setAdjustEnabled(boolean enable) {
        // Taking one snapshot lets both checks read the same value, even if meltaRa changes on
        // another thread in the meantime.
        final OverlayFilter adjustFilter = meltaRa;
        if (adjustFilter == null) {
            return;
        }
        // Skips queuing work when nothing would change. This check uses the state seen now, not
        // the state when the queued task runs.
        if (adjustFilter.isEnabled() == enable) {
            return;
        }
        this.runOnRenderThread(() -> {
            OverlayFilter adjustFilter1 = meltaRa;
            if (adjustFilter1 == null) {
                return;
            }
            adjustFilter1.setEnabled(enable);
        });
    }
}
