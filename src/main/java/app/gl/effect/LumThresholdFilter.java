/*
 * Star effect that sends two thresholds and ten circular sample offsets, d0 to d9, to its shader.
 * The offsets are scaled to texture units by dividing by the frame size.
 */
package app.gl.effect;

import android.opengl.GLES20;

public class LumThresholdFilter extends StarEffect {

    private int threshold1Location;
    private int threshold2Location;
    private int[] dotLocations;

    public LumThresholdFilter() {
        super("tjh_pq_default_vs.glsl", "tjh_pq_lumthresold_fsh.glsl");

        threshold1Location = GLES20.glGetUniformLocation(program, "threshold1");
        threshold2Location = GLES20.glGetUniformLocation(program, "threshold2");

        dotLocations = new int[10];
        for (int i = 0; i < 10; i++) {
            dotLocations[i] = GLES20.glGetUniformLocation(program, "d" + i);
        }
    }

    @Override
    protected void setUniforms(int[] textures, int width, int height, float[] params) {
        super.setUniforms(textures, width, height, params);

        float threshold1 = params[0];
        float dotSize = params[1];
        // Eases the third parameter as 1 - (1 - p)^2; for example, p = 0.5 gives 0.75, while 0 and
        // 1 map to themselves.
        float threshold2 = 1 - (float) Math.pow(1 - params[2], 2);

        // The first threshold is sent inverted, so params[0] = 0.2 reaches the shader as 0.8.
        GLES20.glUniform1f(threshold1Location, 1 - threshold1);
        GLES20.glUniform1f(threshold2Location, threshold2);

        float texOffsetX = 1f / width;
        float texOffsetY = 1f / height;
        final int count = 10;
        // Sample offsets spread evenly around a circle, in texel units
        for (int i = 0; i < count; i++) {
            // Offset i lies at angle 2πi/10, so the offsets are 36 degrees apart. Sine drives x
            // and cosine drives y, and the radius is the dot size in pixels.
            double angle = 2.0f * ((float) Math.PI) * i / count;
            float sin = (float) Math.sin(angle);
            float cos = (float) Math.cos(angle);
            float dotR = dotSize;
            if (i % 1 != 0) {
                dotR *= 1.5f;
            }
            GLES20.glUniform2f(dotLocations[i], sin * dotR * texOffsetX, cos * dotR * texOffsetY);
        }
    }
}
