/*
 * Rotates each pixel's hue by a stored angle in degrees. setStrength keeps the degrees and sends
 * them to the shader as radians. onInitialized looks up the uniform and sends the stored value
 * again, so a strength set before the program existed still takes effect.
 */
package app.gpuimage.filter;

import android.opengl.GLES20;

/**
 * Rotates the hue of each pixel in YIQ space; the strength is the rotation in degrees (0 leaves
 * the colours unchanged). Used by BitmapProcessor for the sticker hue slider.
 */
public class HueRotateFilter extends ImageFilter {

    private static final String HUE_FRAGMENT_SHADER = "precision highp float;\nvarying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform mediump float hueAdjust;\nconst highp vec4 kRGBToYPrime = vec4(0.299, 0.587, 0.114, 0.0);\nconst highp vec4 kRGBToI = vec4(0.595716, -0.274453, -0.321263, 0.0);\nconst highp vec4 kRGBToQ = vec4(0.211456, -0.522591, 0.31135, 0.0);\nconst highp vec4 kYIQToR = vec4(1.0, 0.9563, 0.6210, 0.0);\nconst highp vec4 kYIQToG = vec4(1.0, -0.2721, -0.6474, 0.0);\nconst highp vec4 kYIQToB = vec4(1.0, -1.1070, 1.7046, 0.0);\nvoid main()\n{\n    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n    highp float yPrime = dot(color, kRGBToYPrime);\n    highp float i = dot(color, kRGBToI);\n    highp float q = dot(color, kRGBToQ);\n    highp float hue = atan(q, i) - hueAdjust;\n    highp float chroma = sqrt(i * i + q * q);\n    highp vec4 yiq = vec4(yPrime, chroma * cos(hue), chroma * sin(hue), 0.0);\n    gl_FragColor = vec4(dot(yiq, kYIQToR), dot(yiq, kYIQToG), dot(yiq, kYIQToB), color.a);\n}";

    private int hueUniform = -1;
    private float hue;

    public HueRotateFilter() {
        super(VERTEX_SHADER, HUE_FRAGMENT_SHADER, false);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        hueUniform = GLES20.glGetUniformLocation(program, "hueAdjust");
        // Until the lookup above, hueUniform is -1, which GL ignores, so a value set earlier
        // reaches the program only through this resend.
        setStrength(hue);
    }

    public void setStrength(float degrees) {
        hue = degrees;
        // Java's % keeps the sign, so 370 becomes 10 (about 0.1745 rad) and -30 stays -30; the
        // shader subtracts this from each pixel's hue angle.
        setFloat(hueUniform, (float) Math.toRadians(degrees % 360f));
    }
}
