/*
 * A GL filter built from the base vertex shader and a raw fragment resource; it is constructed
 * with the argument 2. On every draw it uploads one float uniform, "eps", which starts at 0.01 and
 * can be changed with setEpsilon.
 */
package app.filter2;

import com.welnolix.perfectme.R;
import android.content.Context;
import android.opengl.GLES20;
import app.beauty4.GlFilter;
import app.beauty4.Quad;

public class EpsilonFilter extends GlFilter {
    // 着色器中定义的 uniform 变量
    private int epsLocation;

    // eps 参数，默认为 0.01
    private float epsilon = 0.01f;

    public EpsilonFilter(Context context, Quad outputSize) {
        super(2);

        int vertexShaderRes = R.raw.base_vs;
        int fragmentShaderRes = R.raw.build_gree;

        initLocations(context, vertexShaderRes, fragmentShaderRes);

        // Called after initLocations, so the program and the eps location already exist when the
        // output size is set.
        super.setOutputSize(outputSize, false);
    }

    @Override
    protected void beforeDraw() {
        super.beforeDraw();

        // Uploaded on each draw, so a setEpsilon call takes effect on the next frame.
        GLES20.glUniform1f(epsLocation, epsilon);
    }

    @Override
    public void initLocations(Context context, int vertexShaderRes, int fragmentShaderRes) {
        super.initLocations(context, vertexShaderRes, fragmentShaderRes);

        // Looked up after the superclass has built the program that this lookup queries.
        epsLocation = GLES20.glGetUniformLocation(program, "eps");
    }

    /**
     * 设置 eps 参数
     *
     * @param value eps 值
     */
    public void setEpsilon(float value) {
        this.epsilon = value;
    }
}
