/*
 * A GL blur filter on its own vertex and fragment shaders. On every draw it uploads an intensity
 * value plus fixed horizontal and vertical texel offsets.
 */
package app.filter2;

import com.welnolix.perfectme.R;
import android.content.Context;
import android.opengl.GLES20;
import app.beauty4.GlFilter;
import app.beauty4.Quad;

public class IntensityBlurFilter extends GlFilter {
    // 着色器中定义的 uniform 变量
    private int intensityLocation = -1;
    /**
     * The locations start at -1 until initLocations fills them; GL silently ignores uniform writes
     * to location -1.
     */
    private int texelWidthLocation = -1;
    private int texelHeightLocation = -1;

    // 模糊强度，默认为 0.0
    private float intensity = 0f;

    public IntensityBlurFilter(Context context, Quad outputSize) {
        super();

        int vertexShaderRes = R.raw.hazy_blurv_vs;
        int fragmentShaderRes = R.raw.hazy_blurv_fs;

        initLocations(context, vertexShaderRes, fragmentShaderRes);

        super.setOutputSize(outputSize, false);
    }

    @Override
    protected void beforeDraw() {
        super.beforeDraw();

        // 纹素偏移固定按 720x1280 计算
        GLES20.glUniform1f(texelWidthLocation, 1.0f / 720.0f);
        // These offsets ignore outputSize, so on a 1080-wide target each horizontal step spans 1.5
        // pixels (1080/720).
        GLES20.glUniform1f(texelHeightLocation, 1.0f / 1280.0f);

        // Stays 0 until setIntensity is called.
        GLES20.glUniform1f(intensityLocation, intensity);
    }

    @Override
    public void initLocations(Context context, int vertexShaderRes, int fragmentShaderRes) {
        super.initLocations(context, vertexShaderRes, fragmentShaderRes);

        // 获取 uniform 变量的位置
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
        // The names must match the fragment shader's uniforms; a mismatch yields -1 and the value
        // is silently dropped.
        texelWidthLocation = GLES20.glGetUniformLocation(program, "texelWidthOffset");
        texelHeightLocation = GLES20.glGetUniformLocation(program, "texelHeightOffset");
    }

    /**
     * 设置模糊强度
     *
     * @param intensity 强度值
     */
    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
