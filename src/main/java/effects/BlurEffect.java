/*
 * Builds a blur-and-sharpen GPU filter graph and renders it with radii recomputed from intensity,
 * sharpness and the aspect ratios. The constructor wires the haze output into input 1 of the
 * two-pass filter, then that output through two soft blurs into input 1 of a sharpen filter, which
 * becomes the chain's result. Setters only store values, and render pushes them into the filters
 * before running the chain, so changes take effect on the next render.
 */
package effects;

import app.beauty4.GlFilter;
import app.beauty4.Quad;
import filter.HazeBlurFilter;
import filter.SharpenBlurFilter;
import filter.SoftBlurFilter;
import filter.TwoPassBlurFilter;

import android.content.Context;
import android.graphics.Bitmap;

public class BlurEffect extends AspectEffect {

    private TwoPassBlurFilter twoPassFilter;
    private HazeBlurFilter hazeFilter;
    private SoftBlurFilter verticalBlur;
    private SoftBlurFilter horizontalBlur;
    private SharpenBlurFilter sharpenFilter;

    private float scaleFactor = 1.0f;

    float baseRadius;
    float sharpRadius;

    private float intensity = 1.0f;
    private float sharpness = 1.0f;
    private float opacity = 0.3f;
    private float strength = 1.0f;

    private Bitmap mask;
    private int colorIndex = -1;
    private Context context;
    private Quad renderSize;

    public BlurEffect(Context context, Quad quad, Bitmap bitmap) {
        super(context, quad, bitmap);
        this.context = context;
        this.renderSize = quad;
        // Before setRatios runs, both ratios are 0, so the min term is 0 and each radius clamps to
        // 1.
        baseRadius = Math.max(1.0f, Math.max(1.0f, intensity)
                * Math.min(quad.y2 * widthRatio, quad.x2 * heightRatio) / 1080f);
        sharpRadius = Math.max(1.0f, Math.max(1.0f, (intensity * sharpness))
                * Math.min(quad.y2 * widthRatio, quad.x2 * heightRatio) / 1080f);

        hazeFilter = new HazeBlurFilter(context, quad);
        twoPassFilter = new TwoPassBlurFilter(context, quad);
        verticalBlur = new SoftBlurFilter(context, quad);
        horizontalBlur = new SoftBlurFilter(context, quad);
        sharpenFilter = new SharpenBlurFilter(context, quad);

        hazeFilter.setBlurWidth(0.0f);
        hazeFilter.setBlurHeight(baseRadius);
        twoPassFilter.setBlurWidth(baseRadius);
        twoPassFilter.setBlurHeight(0.0f);
        verticalBlur.setBlurWidth(0.0f);
        verticalBlur.setBlurHeight(baseRadius * scaleFactor);
        horizontalBlur.setBlurWidth(baseRadius * scaleFactor);
        horizontalBlur.setBlurHeight(0.0f);

        chain.beginChain(twoPassFilter);
        chain.beginChain(hazeFilter)
                .appendAt(twoPassFilter, 1);
        chain.beginChain(sharpenFilter);
        chain.beginChain(twoPassFilter)
                .append(verticalBlur)
                .append(horizontalBlur)
                .appendAt(sharpenFilter, 1);
        // Input 2 of the sharpen filter takes the color texture index only when it is above 0, so
        // the default -1 and 0 fall through to the mask branch.
        if (this.colorIndex > 0) {
            sharpenFilter.setInputCached(2, this.colorIndex, true);
        } else if (this.mask != null) {
            sharpenFilter.setInputCached(2, this.mask, true);
        }
        sharpenFilter.setOffsetScale(sharpRadius);
        sharpenFilter.setSharpen(opacity);
        sharpenFilter.setBlurAlpha(strength);
        chain.setCurrent(sharpenFilter);
    }

    public void render(GlFilter.FinishListener listener) {
        // The radius is the smaller of y2 times widthRatio and x2 times heightRatio, divided by
        // 1080 and scaled by intensity floored at 1, then floored at 1 again. With y2 2160, x2
        // 1440, both ratios 1 and intensity 1.5, this gives 1440/1080 times 1.5, which is 2.0.
        baseRadius = Math.max(1.0f, Math.max(1.0f, intensity)
                * Math.min(renderSize.y2 * widthRatio, renderSize.x2 * heightRatio) / 1080f);
        // Same formula using intensity times sharpness; intensity 2 with sharpness 0.4 gives 0.8,
        // which is floored to 1.
        sharpRadius = Math.max(1.0f, Math.max(1.0f, (intensity * sharpness))
                * Math.min(renderSize.y2 * widthRatio, renderSize.x2 * heightRatio) / 1080f);
        hazeFilter.setBlurWidth(0.0f);
        hazeFilter.setBlurHeight(baseRadius);
        twoPassFilter.setBlurWidth(baseRadius);
        twoPassFilter.setBlurHeight(0.0f);
        verticalBlur.setBlurWidth(0.0f);
        verticalBlur.setBlurHeight(baseRadius * scaleFactor);
        horizontalBlur.setBlurWidth(baseRadius * scaleFactor);
        horizontalBlur.setBlurHeight(0.0f);
        if (this.colorIndex > 0) {
            sharpenFilter.setInputCached(2, this.colorIndex, true);
        } else if (this.mask != null) {
            sharpenFilter.setInputCached(2, this.mask, true);
        }
        sharpenFilter.setOffsetScale(sharpRadius);
        sharpenFilter.setSharpen(opacity);
        sharpenFilter.setBlurAlpha(strength);
        // The finish listener goes on the current filter, which is the sharpen filter set in the
        // constructor.
        chain.current.setFinishListener(listener);
        chain.applyAll(1000.0f);
    }


    public void setIntensity(float newValue) {
        this.intensity = newValue;
    }

    public void setColorIndex(int newIndex) {
        this.colorIndex = newIndex;
    }

    /**
     * Binds the source texture as input 0 of the three filters that begin chains; the soft blurs
     * take theirs from the chain links.
     */
    public void setIndex(int index, boolean cache) {
        this.twoPassFilter.setInputCached(0, index, cache);
        this.hazeFilter.setInputCached(0, index, cache);
        this.sharpenFilter.setInputCached(0, index, cache);
    }

    public void setSharpness(float newValue) {
        this.sharpness = newValue;
    }
}
