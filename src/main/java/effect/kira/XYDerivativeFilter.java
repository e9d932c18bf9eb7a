/*
 * Supplies the kira xyderivative shaders with a texel width and height from the viewport and an
 * edge strength held at 1.0. Locations are found in onProgramReady and the values are set in
 * bindUniforms.
 */
package effect.kira;

import android.opengl.GLES20;

public class XYDerivativeFilter extends KiraBaseFilter {

    private int texelWidthLocation;
    private int texelHeightLocation;
    private int edgeStrengthLocation;
    private float edgeStrength = 1.0f;

    public XYDerivativeFilter() {
        super(1, "kira_xyderivative_vs", "kira_xyderivative_fs");
    }

    @Override
    protected void bindUniforms() {
        super.bindUniforms();
        // These are one-texel steps in texture coordinates; for example, a 1280-high viewport
        // gives texelHeight 1/1280 ≈ 0.00078.
        GLES20.glUniform1f(texelWidthLocation, 1.0f / viewport.width());
        GLES20.glUniform1f(texelHeightLocation, 1.0f / viewport.height());
        GLES20.glUniform1f(edgeStrengthLocation, edgeStrength);
    }

    @Override
    protected void onProgramReady() {
        super.onProgramReady();
        texelWidthLocation = GLES20.glGetUniformLocation(program, "texelWidth");
        texelHeightLocation = GLES20.glGetUniformLocation(program, "texelHeight");
        edgeStrengthLocation = GLES20.glGetUniformLocation(program, "edgeStrength");
    }

}
