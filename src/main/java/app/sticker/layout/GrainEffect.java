/*
 * Grain pass using the tone shader assets. It binds the input on unit 0, sends params as the float
 * array "uParams", advances phase by 0.01, wrapping to 0 once it passes 1, and draws.
 */
package app.sticker.layout;

import android.opengl.GLES20;

public class GrainEffect extends ToneEffect {

    private float phase = 0.0f;

    public GrainEffect() {
        super("grain_vs", "grain_fs");
    }

    private void advancePhase() {
        phase += 0.01f;
        phase = (phase > 1.0f) ? 0.0f : phase;
    }

    @Override
    public void applyEffect(int textureId, float[] params, int width, int height) {
        GLES20.glUseProgram(program);
        bindTexture("inputImageTexture", textureId, 0);
        setUniform("uParams", "1fv", params);
        advancePhase();
        super.draw();
    }
}
