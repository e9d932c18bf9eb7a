/*
 * Builds a two-input filter stage around a ClarityFilter. The input image feeds the clarity shader
 * directly and also through a DualPassFilter blur at strength 2.2, whose output is wired to the
 * shader's inputImageTexture2. setIntensity adjusts the clarity strength.
 */
package filters2;

import adjust.ClarityFilter;
import app.gl4.Texture;
import app.render5.ChainedFilter;
import app.render5.GlFilter;
import app.render5.RenderTarget;

public class BlendFilterGroup extends ChainedFilter {

    private ClarityFilter innerFilter;

    public BlendFilterGroup(RenderTarget target){
        super(target);
        setupFilters();
    }

    private void setupFilters() {
        DualPassFilter dualPass = new DualPassFilter(target);
        dualPass.setStrength(2.2f);
        innerFilter = new ClarityFilter();
        GlFilter clarityGl = new GlFilter(target, innerFilter);
        addInput(clarityGl, "inputImageTexture").
                addInput(dualPass, "inputImageTexture").
                connectNext(clarityGl, "inputImageTexture2").
                createOutput();
    }

    @Override
    public void accept(String s, Texture texture) {
        super.accept(s, texture);
    }

    /**
     * innerFilter is set by setupFilters during construction, so this works on any constructed
     * instance.
     */
    public void setIntensity(float intensity){
        innerFilter.setStrength(intensity);
    }
}
