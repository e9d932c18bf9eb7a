/*
 * Tone filter that sends a "saturation" factor to its fragment shader. The base constructor loads
 * the saturation shader and calls initHandles, which adds this uniform's location. setSaturation
 * maps a 0..1 slider value onto 0.5..1.5, so the slider's middle gives 1.0, the same as the
 * default. applyUniforms uploads the stored factor on every draw, and drawWithBuffers only
 * delegates to the base draw.
 */
package app.tone;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.Arrays;

import app.util6.ArgbColor;

public class SaturationFilter extends MeltaRa {
    private int saturationLocation;
    /**
     * Starts at 1.0, which is also what setSaturation(0.5) produces.
     */
    private float saturation = 1.0F;

    public SaturationFilter() {
        super("toning_saturation_fs.glsl");
    }

    @Override
    protected void initHandles() {
        super.initHandles();
        this.saturationLocation = GLES20.glGetUniformLocation(this.program, "saturation");
    }

    @Override
    protected void applyUniforms() {
        setFloat(this.saturationLocation, this.saturation);
    }

    /**
     * Adds nothing to the base draw; clearing, texture binding and the quad draw all happen there.
     */
    @Override
    public int drawWithBuffers(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        return super.drawWithBuffers(texture, vertexBuffer, textureBuffer);
    }

    public void setSaturation(float value) {
        if (this.counter > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            Arrays.fill(colors, new ArgbColor(255, 255, 255, 255));
            for (int i = 1; i < 4; ++i) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }

            ArgbColor light = colors[0];

            for (int y = -3; y <= 3; ++y) {
                for (int x = -3; x <= 3; ++x) {
                    int distance = (int) Math.sqrt(x * x + y * y);

                    if (distance <= 3) {
                        float value2 = distance * 1.0F / 3;
                        ArgbColor dark = new ArgbColor(255, 255, 255, 255).scale(value2);
                        ArgbColor light2 = light.scale(1.0F - value2);

                        dark.add(light2);
                        pixels[(y + 3) * 7 + (x + 3)] = dark.alpha << 24 | dark.red << 16 | dark.green << 8 | dark.blue;
                    }
                }
            }
        }

        // Lowers the counter and caps it at 5 before the new value is mapped.
        counter--;
        if (counter > 5) {
            counter = 5;
        }
        // Linear map: 0 gives 0.5, 0.25 gives 0.75 and 1 gives 1.5. The result is not clamped.
        this.saturation = lerp(value, 0.5F, 1.5F);
    }
}
