/*
 * Filter that feeds the shader the output size as u_Size and one free float, param, which is set
 * from outside and uploaded on every draw.
 */
package filter;

import android.content.Context;
import android.opengl.GLES20;

import com.welnolix.perfectme.R;

import app.beauty4.GlFilter;
import app.beauty4.Quad;

public class ParamFilter extends GlFilter {
    public ParamFilter(Context context, Quad outputSize) {
        super(3);
        init(context, R.raw.prequel_param_fs);
        setOutputSize(outputSize, true);
    }

    private int sizeLoc;
    private int paramLoc;

    /**
     * Starts at 0 and keeps its last value across draws until setParam changes it. A new value
     * reaches the GPU only at the next draw.
     */
    private float param = 0.f;

    @Override
    protected void beforeDraw() {
        GLES20.glUniform2f(sizeLoc, outputSize.x2, outputSize.y2);
        GLES20.glUniform1f(paramLoc, param);
    }

    @Override
    public void initLocations(Context context, int vsRes, int fsRes) {
        super.initLocations(context, vsRes, fsRes);
        sizeLoc = GLES20.glGetUniformLocation(program, "u_Size");
        paramLoc = GLES20.glGetUniformLocation(program, "param");
    }

    public void setParam(float param) {
        this.param = param;
    }
}
