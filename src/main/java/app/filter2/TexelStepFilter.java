/*
 * A GlFilter constructed with the argument 1 that renders the texel-step fragment shader. Before
 * each draw it uploads a "texelStep" vector built from the output size.
 */
package app.filter2;

import com.welnolix.perfectme.R;
import android.content.Context;
import android.opengl.GLES20;
import app.beauty4.GlFilter;
import app.beauty4.Quad;

public class TexelStepFilter extends GlFilter {

    public TexelStepFilter(Context context, Quad outputSize) {
        super(1);

        int vertexShaderRes = R.raw.base_vs;
        int fragmentShaderRes = R.raw.get_texel_step_fs;

        initLocations(context, vertexShaderRes, fragmentShaderRes);

        super.setOutputSize(outputSize, false);
    }

    @Override
    protected void beforeDraw() {
        super.beforeDraw();

        // The location is looked up on every draw rather than cached. The values are the
        // reciprocals of outputSize.x2 and outputSize.y2, for example 1/720 for 720.
        int texelStepLocation = GLES20.glGetUniformLocation(program, "texelStep");
        GLES20.glUniform2f(texelStepLocation, 1.0f / outputSize.x2, 1.0f / outputSize.y2);
    }
}
