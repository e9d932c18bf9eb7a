/*
 * Wraps a CurveFilter. setStrength converts a strength value into a CurveSet through CurveMath and
 * hands it to the processor. processFrame applies that curve at the texture's own size. Until
 * setStrength changes the strength, no curve is given to the processor.
 */
package imagefilter;

import app.curve.CurveFilter;
import app.curve2.CurveMath;
import app.curve3.CurveSet;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.util6.GeometryUtils;

public class HueFilter
{
    private float strength;
    private CurveSet curve;
    private CurveFilter processor = new CurveFilter();

    public void release() {
        if (processor != null)
            processor.release();
    }

    public Texture processFrame(Texture texture, RenderContext context) {
        return processor.applyCurve(texture, context, texture.getWidth(), texture.getHeight());
    }

    public void setStrength(float strength)
    {
        // A value within epsilon of the stored one returns early without rebuilding the curve.
        // Because the field starts at 0, a first call with a value near 0 also does nothing.
        if (GeometryUtils.FloatCompare.equalsEpsilon(this.strength, strength)) {
            return;
        }
        this.strength = strength;
        if (curve == null) {
            // One CurveSet is created on first use and reused for later strengths.
            curve = new CurveSet();
        }
        CurveMath.setStrength(this.curve, this.strength);
        processor.setCurveSource(this.curve);
    }
}
