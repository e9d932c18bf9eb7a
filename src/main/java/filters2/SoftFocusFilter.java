/*
 * Builds a soft-focus graph from a base smoothing shader, a strength-7 blur, a shape-mask group
 * and three OpacityFilter stages. setFocusLevel sets all three opacities, which stay 0 until it is
 * called. The shape setters scale their input before passing it on.
 */
package filters2;

import adjust.BaseSmoothFilter;
import app.render5.ChainedFilter;
import app.render5.GlFilter;
import app.render5.RenderTarget;
import app.gl.effect2.BlendProgram;
import texture.EffectResourceManager;

public class SoftFocusFilter extends ChainedFilter {

    private OpacityFilter focusStageA;
    private OpacityFilter focusStageB;
    private OpacityFilter focusStageC;
    private final EffectResourceManager sourceParams;

    private ShapeFilterGroup shapeStage;

    public SoftFocusFilter(RenderTarget target, EffectResourceManager sourceParams) {
        super(target);
        this.sourceParams = sourceParams;
        setupFocus();
    }

    private void setupFocus() {
        // baseFilter is local here, so no setter can change its level after construction.
        BaseSmoothFilter baseFilter = new BaseSmoothFilter();
        GlFilter baseWrapper = new GlFilter(target, baseFilter);

        DualPassFilter dualPass = new DualPassFilter(target);
        dualPass.setStrength(7f);

        BlendProgram primaryBlend = sourceParams.getTexture(9);
        focusStageA = new OpacityFilter(target, primaryBlend);

        BlendProgram secondaryBlend = sourceParams.getTexture(4);
        focusStageB = new OpacityFilter(target, secondaryBlend);
        BlendProgram mixCurve = sourceParams.getTexture(3);
        focusStageC = new OpacityFilter(target, mixCurve);

        shapeStage = new ShapeFilterGroup(target);
        // Edge level 0.5 gives the shape group a blur sigma of about 3.67, with mode 1.
        shapeStage.setEdgeLevel(0.5f);
        shapeStage.setMode(1);

        // Wiring: base to blur to A's second input, with the group input as A's first. A passes
        // through the shape group into B's second input and directly into B's first. B feeds C's
        // first input and the shape group C's second, and C is the output.
        addInput(baseWrapper, "inputImageTexture").
                connectNext(dualPass, "inputImageTexture").
                connectNext(focusStageA, "inputImageTexture2").
                addInput(focusStageA, "inputImageTexture").
                connectNext(shapeStage, "inputImageTexture").
                connectNext(focusStageB, "inputImageTexture2").
                setNextFilter(focusStageA).
                connectNext(focusStageB,"inputImageTexture").
                connectNext(focusStageC, "inputImageTexture").
                setNextFilter(shapeStage).
                connectNext(focusStageC, "inputImageTexture2").
                createOutput();
    }

    public void setFocusLevel(float level){
        focusStageA.setOpacity(level);
        focusStageB.setOpacity(level);
        // C gets 60 percent of the level: 0.5 gives A and B 0.5 and C 0.3.
        focusStageC.setOpacity(level*0.6f);
    }

    public void setShapeRotation(float rotation){
        // Rotation is a fraction of a turn here, since the shape group multiplies it by 2π.
        shapeStage.setRotation(rotation);
    }

    public void setShapeStrength(float strength){
        // Maps strength s to 2s + 0.5: 0 gives 0.5 and 0.25 gives 1.
        shapeStage.setShapeLevel(strength*2f + 0.5f);
    }
}
