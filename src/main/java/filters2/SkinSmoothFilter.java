/*
 * Builds a smoothing graph from a base smoothing shader, a strength-7 blur and a shape-mask group.
 * These are combined through four OpacityFilter stages whose BlendPrograms come from
 * EffectResourceManager. The constructor wires the graph, then applies the default amounts.
 * Changing smoothAmount or opacity reapplies all four stage opacities.
 */
package filters2;

import adjust.BaseSmoothFilter;
import app.render5.ChainedFilter;
import app.render5.GlFilter;
import app.render5.RenderTarget;
import app.gl.effect2.BlendProgram;
import texture.EffectResourceManager;

public class SkinSmoothFilter extends ChainedFilter {

    private BaseSmoothFilter baseFilter;
    private OpacityFilter smoothStageA;
    private OpacityFilter smoothStageB;
    private OpacityFilter smoothStageC;
    private OpacityFilter smoothStageD;

    private final EffectResourceManager sourceParams;
    private ShapeFilterGroup glowStage;

    /**
     * The defaults give stages A, B and D an opacity of 0.55 and stage C 0.275.
     */
    private float smoothAmount = 0.55f;
    private float opacity = 1f;

    public SkinSmoothFilter(RenderTarget target, EffectResourceManager sourceParams) {
        super(target);
        this.sourceParams = sourceParams;
        setupPipeline();
        applySmoothing();
    }

    private void setupPipeline() {
        baseFilter = new BaseSmoothFilter();
        GlFilter baseWrapper = new GlFilter(target, baseFilter);

        DualPassFilter dualFilter = new DualPassFilter(target);
        dualFilter.setStrength(7f);

        BlendProgram smoothBlend = sourceParams.getTexture(9);
        // A and B share one BlendProgram; OpacityStage sets the opacity uniform before each draw,
        // so each still uses its own value.
        smoothStageA = new OpacityFilter(target, smoothBlend);
        smoothStageB = new OpacityFilter(target, smoothBlend);

        BlendProgram secondaryBlend = sourceParams.getTexture(10);
        smoothStageC = new OpacityFilter(target, secondaryBlend);

        BlendProgram mixCurve = sourceParams.getTexture(3);
        smoothStageD = new OpacityFilter(target, mixCurve);

        glowStage = new ShapeFilterGroup(target);
        // Mode 2 with edge level 0.25 gives the group a blur sigma of 2.
        glowStage.setMode(2);
        glowStage.setEdgeLevel(0.25f);

        // Wiring: base to blur to A's second input, with the group input as A's first. A feeds B's
        // first input and the blur B's second, and B feeds C's first input. Base goes through the
        // glow group into C's second input, C feeds D's first and glow D's second, and D is the
        // output. setNextFilter chooses which filter the following connectNext links from.
        addInput(baseWrapper, "inputImageTexture").
                connectNext(dualFilter, "inputImageTexture").
                connectNext(smoothStageA, "inputImageTexture2").
                addInput(smoothStageA, "inputImageTexture").
                connectNext(smoothStageB, "inputImageTexture").
                setNextFilter(dualFilter).
                connectNext(smoothStageB, "inputImageTexture2").
                connectNext(smoothStageC, "inputImageTexture").
                setNextFilter(baseWrapper).
                connectNext(glowStage, "inputImageTexture").
                connectNext(smoothStageC, "inputImageTexture2").
                connectNext(smoothStageD, "inputImageTexture").
                setNextFilter(glowStage).
                connectNext(smoothStageD, "inputImageTexture2").
                createOutput();
    }

    private void applySmoothing() {
        // opacity scales only A and B, while C and D depend on smoothAmount alone: smoothAmount
        // 0.8 with opacity 0.5 gives A and B 0.4, C 0.4 and D 0.8.
        smoothStageA.setOpacity(opacity * smoothAmount);
        smoothStageB.setOpacity(opacity * smoothAmount);
        smoothStageC.setOpacity(smoothAmount * 0.5f);
        smoothStageD.setOpacity(smoothAmount);
    }

    public void setBaseLevel(float level){
        baseFilter.setLevel(level);
    }

    public void setOpacity(float opacity){
        this.opacity = opacity;
        applySmoothing();
    }

    public void setGlowOffset(float offset){
        // Negated before the shape group multiplies by 2π, so an offset of 0.25 turns the mask by
        // -π/2.
        glowStage.setRotation(-offset);
    }

    public void setGlowLevel(float level){
        // Multiplied by 4 before reaching the mask: level 0.5 sets 2.
        glowStage.setShapeLevel(level * 4f);
    }

    public void setSmoothAmount(float smoothAmount){
        this.smoothAmount = smoothAmount;
        applySmoothing();
    }
}
