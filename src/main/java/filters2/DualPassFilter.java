/*
 * Runs two blur shader passes in sequence, each wrapped in a GlFilter, with the second taking the
 * first's output. setStrength writes the same sigma to both passes.
 */
package filters2;

import app.render5.ChainedFilter;
import app.render5.GlFilter;
import app.render5.RenderTarget;
import filter2.BlurPassOneFilter;
import filter2.BlurPassTwoFilter;

/**
 * Filter group that chains two blur passes and sets the strength (sigma)
 * of both through setStrength.
 */
public class DualPassFilter extends ChainedFilter {

    private BlurPassOneFilter firstPass;
    private BlurPassTwoFilter secondPass;

    public DualPassFilter(RenderTarget target) {
        super(target);
        setupPasses();
    }

    private void setupPasses() {
        firstPass = new BlurPassOneFilter();
        // Each pass is initialized before it is wrapped and before setStrength can reach it;
        // callers such as BlendFilterGroup set strength right after construction.
        firstPass.init();
        secondPass = new BlurPassTwoFilter();
        secondPass.init();

        GlFilter firstGl = new GlFilter(target, firstPass);
        GlFilter secondGl = new GlFilter(target, secondPass);

        addInput(firstGl, "inputImageTexture").
                connectNext(secondGl, "inputImageTexture").
                createOutput();
    }

    public void setStrength(float sigma) {
        firstPass.setSigma(sigma);
        secondPass.setSigma(sigma);
    }
}
