/*
 * Builds a fixed multi-pass GPU filter graph over a TransformChain and runs it either to a
 * listener or with a progress value. Eight haze blurs, a texel-step entry filter, three full-size
 * passes around an epsilon filter, a quarter-size pass and two intensity-blur masks all lead into
 * a blend filter and a tail filter. The tail filter's output is the chain's result. setProgress
 * binds a caller number as input 0 of the entry and blend filters, and setListener or
 * applyProgress then runs the whole chain.
 */
package effects;

import app.beauty4.GlFilter;
import app.beauty4.Quad;
import app.beauty4.TransformChain;
import app.filter2.EpsilonFilter;
import app.filter2.IntensityBlurFilter;
import app.filter2.PassFilterOne;
import app.filter2.PassFilterThree;
import app.filter2.PassFilterTwo;
import app.filter2.TexelStepFilter;
import com.welnolix.perfectme.R;
import filter.HazeBlurFilter;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class FilterPipeline extends EffectProcessor {

    private List blurFilters = new ArrayList(10);
    private List longFilters = new ArrayList(5);
    private List shortFilters = new ArrayList(2);
    /**
     * Holds the last state reported to the finish listener in applyProgress; it is -1 until one
     * arrives.
     */
    private int currentIndex = -1;
    private GlFilter mBlendFilter;
    private TexelStepFilter mProgressFilter;
    private IntensityBlurFilter highMaskFilter;
    private IntensityBlurFilter lowMaskFilter;
    private GlFilter mTailFilter;

    public FilterPipeline(Context context, Quad quad, Bitmap bitmap) {
        super(context, quad, bitmap);
        buildPipeline(quad);
    }

    private void buildPipeline(Quad quad) {
        // Define quad sizes for processing
        Quad quarterQuad = new Quad(quad, 0.25f);
        Quad maskQuad = new Quad(quad, 0.3f);
        Quad eighthQuad = new Quad(quad, 0.125f);

        // Create the blur filters and add them to the list
        HazeBlurFilter filter1 = new HazeBlurFilter(null, eighthQuad, R.raw.sep_hazeblur2_v, R.raw.sep_hazeblur2_h);
        HazeBlurFilter filter2 = new HazeBlurFilter(null, eighthQuad, R.raw.sep_hazeblur2_v, R.raw.sep_hazeblur2_h);
        HazeBlurFilter filter3 = new HazeBlurFilter(null, eighthQuad, R.raw.sep_hazeblur2_v, R.raw.sep_hazeblur2_h);
        HazeBlurFilter filter4 = new HazeBlurFilter(null, eighthQuad, R.raw.sep_hazeblur2_v, R.raw.sep_hazeblur2_h);
        HazeBlurFilter filter5 = new HazeBlurFilter(null, eighthQuad, R.raw.sep_hazeblur2_v, R.raw.sep_hazeblur2_h);
        HazeBlurFilter filter6 = new HazeBlurFilter(null, eighthQuad, R.raw.sep_hazeblur2_v, R.raw.sep_hazeblur2_h);
        HazeBlurFilter filter7 = new HazeBlurFilter(null, eighthQuad, R.raw.sep_hazeblur2_v, R.raw.sep_hazeblur2_h);
        HazeBlurFilter filter8 = new HazeBlurFilter(null, eighthQuad, R.raw.sep_hazeblur2_v, R.raw.sep_hazeblur2_h);
        this.blurFilters.add(filter1);
        this.blurFilters.add(filter2);
        this.blurFilters.add(filter3);
        this.blurFilters.add(filter4);
        this.blurFilters.add(filter5);
        this.blurFilters.add(filter6);
        this.blurFilters.add(filter7);
        this.blurFilters.add(filter8);
        // Must run after all eight blurs are in the list, because it reads the first one's output
        // size and walks the list by index.
        normalizeSizes();

        this.mProgressFilter = new TexelStepFilter(null, quarterQuad);

        // Add long filters
        PassFilterOne passFilter1 = new PassFilterOne(null, quad);
        EpsilonFilter epsilonFilter = new EpsilonFilter(null, quad);
        epsilonFilter.setEpsilon(0.015f);
        PassFilterTwo passFilter2 = new PassFilterTwo(null, quad);
        this.longFilters.add(passFilter1);
        this.longFilters.add(epsilonFilter);
        this.longFilters.add(passFilter2);

        // Add short filter, new sized quad
        PassFilterThree passFilter3 = new PassFilterThree(null, quarterQuad);
        this.shortFilters.add(passFilter3);

        // Create Blend Filter
        this.mBlendFilter = new GlFilter(2);
        this.mBlendFilter.initLocations(null, R.raw.sep_blend, R.raw.sep_ordered_dither);
        this.mBlendFilter.setOutputSize(quad, false);
        // Create TailBlendFilter
        this.mTailFilter = new GlFilter(3);
        this.mTailFilter.initLocations(null, R.raw.sep_blend, R.raw.sep_blend1);
        this.mTailFilter.setOutputSize(quad, false);

        // Create mask filters
        this.highMaskFilter = new IntensityBlurFilter(null, maskQuad);
        // Both mask filters share maskQuad size and differ only in intensity, 100 against 50.
        this.highMaskFilter.setIntensity(100.0f);
        this.lowMaskFilter = new IntensityBlurFilter(null, maskQuad);
        this.lowMaskFilter.setIntensity(50.0f);

        // Create filter chain
        TexelStepFilter texStepFilter = this.mProgressFilter;
        // Wiring: texStep feeds blur 4 then blur 3 into epsilon input 0, and blur 3 also feeds
        // pass2 input 0. texStep also runs through pass1 and blurs 2 and 1 into epsilon input 1,
        // and epsilon feeds pass2 input 1.
        TransformChain chain = this.chain;
        // Blur the input into the first epsilon filter input
        chain.beginChain(texStepFilter)
                .append(filter4)
                .append(filter3)
                .appendAt(epsilonFilter, 0);
        // Append blur filters to pass2 filter
        chain.beginChain(filter3)
                .appendAt(passFilter2, 0);
        // Pass the input through pass1 and blur into the second epsilon filter input
        chain.beginChain(texStepFilter)
                .append(passFilter1)
                .append(filter2)
                .append(filter1)
                .appendAt(epsilonFilter, 1);
        // Append epsilon filter to pass2 filter
        chain.beginChain(epsilonFilter)
                .appendAt(passFilter2, 1);
        // Feed the short filter
        chain.beginChain(texStepFilter)
                .appendAt(passFilter3, 0);
        // Pass3 takes texStep on input 0, the epsilon output blurred by 6 then 5 on input 1, and
        // the pass2 output blurred by 8 then 7 on input 2.
        chain.beginChain(epsilonFilter)
                .append(filter6)
                .append(filter5)
                .appendAt(passFilter3, 1);
        chain.beginChain(passFilter2)
                .append(filter8)
                .append(filter7)
                .appendAt(passFilter3, 2);
        // Set BlendFilter inputs
        chain.beginChain(passFilter3)
                .appendAt(this.mBlendFilter, 1);
        // Feed the mask filters from the blend filter
        chain.beginChain(this.mBlendFilter)
                .append(this.highMaskFilter);
        // Each mask reads the blend output, and the tail filter gets the blend, high mask and low
        // mask outputs on inputs 0, 1 and 2.
        chain.beginChain(this.mBlendFilter)
                .append(this.lowMaskFilter);
        // Join blend filter + mask filters to TailBlendFilter
        chain.beginChain(this.mBlendFilter)
                .appendAt(this.mTailFilter, 0);
        chain.beginChain(this.highMaskFilter)
                .appendAt(this.mTailFilter, 1);
        chain.beginChain(this.lowMaskFilter)
                .appendAt(this.mTailFilter, 2);

        // The entry filter also starts a chain from the source texture, and the tail filter is set
        // as current, so listeners and the result attach there.
        chain.beginChainWithTexture(texStepFilter);
        chain.setCurrent(this.mTailFilter);
    }

    // Scales the blur step by the output resolution, alternating width and height
    private void normalizeSizes() {
        if (!blurFilters.isEmpty()) {
            filter.HazeBlurFilter filter = (HazeBlurFilter)blurFilters.get(0);
            Quad quad = filter.getOutputSize();
            // Width steps use y2 and height steps use x2, each taken as a floored multiple of 720,
            // halved, then floored at 1. A y2 of 2880 gives 4, halved to 2; a y2 of 1000 gives 1,
            // halved to 0.5, then raised to 1.
            float mod1 = (float)Math.floor(((quad.y2 * 1.0f) / 720));
            float mod2 = (float)Math.floor(((quad.x2 * 1.0f) / 720));
            mod1 /= 2.0f;
            mod2 /= 2.0f;
            mod1 = Math.max(mod1, 1.0f);
            mod2 = Math.max(mod2, 1.0f);

            for (int i = 0; i < blurFilters.size(); i++) {
                // Even indices set only the width step and odd indices only the height. Filters 1,
                // 3, 5 and 7 therefore blur across width and filters 2, 4, 6 and 8 across height,
                // so each wired pair, such as 4 then 3, runs height then width.
                if (i % 2 == 0) {
                    ((HazeBlurFilter)blurFilters.get(i)).setBlurWidth(mod1);
                } else {
                    ((HazeBlurFilter)blurFilters.get(i)).setBlurHeight(mod2);
                }
            }
        }
    }

    public void setListener(GlFilter.FinishListener listener) {
        // Runs the chain once with the listener on the tail filter; unlike applyProgress, it binds
        // no progress value.
        this.chain.current.setFinishListener(listener);
        this.chain.applyAll(1000.0f);
    }

    public int applyProgress(int progress) {
        setProgress(progress);
        // Replaces any listener set by setListener. The returned value is whatever the listener
        // stored by the time applyAll returns, or else the previous value, which starts at -1.
        this.chain.current.setFinishListener(state -> {
            this.currentIndex = state;
        });
        this.chain.applyAll(0.0f);
        return this.currentIndex;
    }

    public void setProgress(int num) {
        GlFilter blendFilter = this.mBlendFilter;
        if (blendFilter != null) {
            // Input 0 of the blend and entry filters is the same cached value; blend input 1 comes
            // from pass3.
            blendFilter.setInputCached(0, num,true);
        }
        GlFilter progressFilter = this.mProgressFilter;
        if (progressFilter != null) {
            progressFilter.setInputCached(0, num, true);
        }
    }
}
