/*
 * Runs a shader pass with two float uniforms, uTi and uTa, which default to 0.4 and 1.0. The
 * setters only store values. onDrawPrepare uploads both on every draw, so a change takes effect on
 * the next draw even if it was made before the program existed.
 */
package filter2;

import android.opengl.GLES20;

import app.gl6.GlUtil;
import app.kernel.KernelHolder;

import com.welnolix.perfectme.R;

public class TwoParamFilter extends KernelHolder {
    private static final String label = GlUtil.readShaderFromRaw(R.raw.two_param);
    protected float ta;
    protected float ti;

    private int taLocation;
    private int tiLocation;

    public TwoParamFilter() {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", label);
        this.ti = 0.4f;
        this.ta = 1.0f;
    }

    @Override
    protected void onDrawPrepare() {
        super.onDrawPrepare();
        // glUniform1f writes to whichever program is current, so the uploads come after the
        // superclass preparation step.
        GLES20.glUniform1f(this.tiLocation, this.ti);
        GLES20.glUniform1f(this.taLocation, this.ta);
    }

    @Override
    public void onInit() {
        super.onInit();
        this.tiLocation = GLES20.glGetUniformLocation(getProgram(), "uTi");
        this.taLocation = GLES20.glGetUniformLocation(getProgram(), "uTa");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setTi(this.ti);
        setTa(this.ta);
    }

    public void setTa(float ta) {
        this.ta = ta;
    }

    public void setTi(float ti) {
        this.ti = ti;
    }
}
