package app.kernel;

import android.opengl.GLES20;

/**
 * A pass with a second input: the texture given to setSecondTexture is bound to unit 3 as
 * inputImageTexture2 and sampled at the same coordinates as the first.
 */
public class BaseFilter extends KernelHolder {
    private int secondTextureUniform = -1;
    private int secondTextureId = -1;

    public BaseFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after super.onInit has created the program.
        secondTextureUniform = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

    public void setSecondTexture(int textureId) {
        secondTextureId = textureId;
    }

    @Override
    protected void onDrawPrepare() {
        super.onDrawPrepare();
        // -1 means no second input, and then unit 3 and its sampler are left as they were.
        if (secondTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondTextureId);
            GLES20.glUniform1i(secondTextureUniform, 3);
            // Unit 0 is made active again so the unbind after the draw hits the first input.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }
}
