/*
 * Builds a fixed three-stage GPU chain on one render target: a structure tensor pass, then a
 * TwoPassBlurFilter blur of that result, then a vector-field pass over the blurred tensor.
 */
package filter.effects;

import app.gl.filter2.StructureTensorFilter;
import app.gl.filter2.StructureTensorVectorFieldFilter;
import app.render5.ChainedFilter;
import app.render5.GlFilter;
import app.render5.RenderTarget;

public class EdgeFilter extends ChainedFilter {
    public EdgeFilter(RenderTarget renderTarget) {
        super(renderTarget);
        setupPipeline();
    }

    /**
     * Each stage's output feeds the next stage's "uTexture" input, and the chain's own input
     * enters at the structure pass. The chain is built once from the constructor, so the stage
     * order cannot change later.
     */
    private void setupPipeline() {
        StructureTensorFilter structureTensor = new StructureTensorFilter();
        StructureTensorVectorFieldFilter vectorField = new StructureTensorVectorFieldFilter();
        TwoPassBlurFilter blur = new TwoPassBlurFilter(this.target);
        GlFilter structureFilter = new GlFilter(this.target, structureTensor);
        GlFilter vectorFieldFilter = new GlFilter(this.target, vectorField);
        addInput(structureFilter, "uTexture")
                .connectNext(blur, "uTexture")
                .connectNext(vectorFieldFilter, "uTexture")
                .createOutput();
    }
}
