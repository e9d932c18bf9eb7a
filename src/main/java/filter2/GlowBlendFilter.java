/*
 * Draws an input texture together with a second texture through a fragment shader loaded once per
 * class from a raw resource. It has three uniforms: power, a reserve-alpha flag stored as 1 or 0,
 * and an RGBA color. Each setter stores its value and uploads it only once onInit has found a
 * valid location. onInitialized then re-uploads all three stored values, so settings made before
 * the program exists still take effect.
 */
package filter2;

import android.opengl.GLES20;
import android.util.Log;

import app.gl6.GlUtil;
import app.kernel.BaseFilter;

import com.welnolix.perfectme.R;

public class GlowBlendFilter extends BaseFilter {
    private static final String label = GlUtil.readShaderFromRaw(R.raw.glow_blend);
    protected float power;
    protected float reserveAlpha;
    protected int color;

    private int powerLocation;
    private int reserveAlphaLocation;
    private int colorLocation;

    public GlowBlendFilter() {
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
        this.power = 0.5f;
        this.reserveAlpha = 1f;
        // -1 has all 32 bits set, which as a packed ARGB color is opaque white.
        this.color = -1;
        // -1 means no usable location; glGetUniformLocation also returns -1 for an absent uniform,
        // and then the setters only store values.
        this.powerLocation = -1;
        this.reserveAlphaLocation = -1;
        this.colorLocation = -1;
    }

    public void setColor(int color) {
        this.color = color;
        if (this.colorLocation > -1) {
            float[] components = new float[4];
            // Unpacks the color int into four floats for the vec4 upload.
            GlUtil.colorToFloats(components, color);
            setVec4(this.colorLocation, components);
        }
    }

    public void setPower(float power) {
        this.power = power;
        if (this.powerLocation > -1) {
            setFloat(this.powerLocation, power);
        }
        Log.e("GPUImageGlowBlendFilter", "setPower: power = " + power);
    }

    public void setReserveAlpha(boolean reserve) {
        this.reserveAlpha = reserve ? 1.0f : 0.0f;
        if (this.reserveAlphaLocation > -1) {
            setFloat(this.reserveAlphaLocation, this.reserveAlpha);
        }
        Log.e("GPUImageGlowBlendFilter", "setReserveAlpha: uReserveAlpha = " + this.reserveAlpha);
    }

    @Override
    public void onInit() {
        super.onInit();
        this.powerLocation = GLES20.glGetUniformLocation(getProgram(), "uPower");
        this.reserveAlphaLocation = GLES20.glGetUniformLocation(getProgram(), "uReserveAlpha");
        this.colorLocation = GLES20.glGetUniformLocation(getProgram(), "uColor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setPower(this.power);
        // Turns the stored 1 or 0 back into a boolean so the setter derives and uploads the same
        // value.
        setReserveAlpha(this.reserveAlpha > 0.0f);
        setColor(this.color);
    }
}
