/*
 * Draws a source texture through a raw-resource tint shader, passing the stored colour, a strength
 * and a protect flag; the colour starts as 0, so the default vector is opaque black (0, 0, 0, 1).
 */
package app.mask;

import android.graphics.Color;
import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;
import app.gl6.GlUtil;
import com.welnolix.perfectme.R;

public class TintFilter extends BaseGlFilter {
    private int colorValue;
    private float[] colorVector;


    public TintFilter() {
        super("precision highp float;\n" +
                "attribute vec4 position;\n" +
                "attribute vec2 aTextureCoord;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform mat4 vertexMatrix;\n" +
                "uniform mat4 textureMatrix;\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = vertexMatrix * position;\n" +
                "    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;" +
                "}", GlUtil.readShaderFromRaw(R.raw.tint), true);

        initDefaults();
    }



    private void initDefaults() {
        setColor(0);
    }


    public void apply(int sourceTexture, float alpha, boolean preserveLuminance) {
        GLES20.glUseProgram(programId);

        bindTexture("inputImageTexture", sourceTexture, 0);

        setUniform("strength", "1f", alpha);

        setUniform("color", "4f", colorVector);

        setUniform("protect", "1f", preserveLuminance ? 1.0f : 0.0f);

        super.draw();
    }

    public void setColor(int color) {
        colorValue = color;
        // Channels of the packed int are scaled to 0..1, and the colour's own alpha is replaced by
        // 1; for example, 0xFF8000 gives (1, 0.502, 0, 1).
        float[] rgb = new float[]{
                Color.red(color) / 255f,
                Color.green(color) / 255f,
                Color.blue(color) / 255f,
                1f
        };
        setColorVector(rgb);
    }

    public void setColorVector(float[] rgba) {
        // Keeps the caller's array, not a copy, so later changes to it affect the next apply.
        colorVector = rgba;
    }
}
