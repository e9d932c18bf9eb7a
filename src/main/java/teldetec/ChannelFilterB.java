package teldetec;

import app.gl.base.BaseGlFilter;

/**
 * The second pass of the colour-dispersion effect: shifts the colour channels apart by spread,
 * mixed in by strength.
 */
public class ChannelFilterB extends BaseGlFilter {
    private float strength;
    private float spread = 1f;

    public ChannelFilterB() {
        super("vertex.glsl", "dispersion_b_fs.glsl");
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public void setSpread(float spread) {
        this.spread = spread;
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setUniform("strength", "1f", strength);
        setUniform("spread", "1f", spread);
    }
}
