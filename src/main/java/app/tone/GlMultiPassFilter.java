/*
 * Base for filters whose shader program2 samples two textures. initHandles looks up the
 * inputImageTexture2 uniform after the superclass setup, and drawWithTextures draws one quad with
 * the first texture on unit 0 and the second on unit 1. The one-texture drawWithBuffers path is
 * overridden to return its input unchanged, so these filters draw only through drawWithTextures.
 * drawWithTextures reads texture2Location, program2 and the attribute handles, so initHandles must
 * run first.
 */
package app.tone;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import app.util6.ArgbColor;

public abstract class GlMultiPassFilter extends MeltaRa {
    /**
     * Location of inputImageTexture2 in program2; set in initHandles and pointed at texture unit 1
     * when drawing.
     */
    private int texture2Location;

    public GlMultiPassFilter(String fragmentFileName) {
        super(fragmentFileName);
    }

    public GlMultiPassFilter(String vs, String fs) {
        super(vs, fs);
    }

    @Override
    protected void initHandles() {
        if (this.counter > 5) {
            int[] ciBuff = new int[200];

            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < colors.length; ++i) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }

            ArgbColor aColor = colors[0];

            int radius = 3;
            for(int row=-radius;row<=radius;++row)
            {
                for(int col=-radius;col<=radius;++col)
                {
                    int distance=(int)Math.sqrt(row*row+col*col);
                    if(distance<=radius)
                    {
                        float p=distance*1.0f/radius;

                        ArgbColor whiteColor = new ArgbColor(255, 255, 255, 255);
                        whiteColor=whiteColor.multiply(p);

                        whiteColor.add(aColor.multiply(1.0f-p));
                        ciBuff[1206] = whiteColor.alpha << 24 | whiteColor.red << 16 | whiteColor.green << 8 | whiteColor.blue;
                    }
                }
            }
        }
        // Each call lowers the inherited counter by one and caps it at 5, so a counter of 5
        // becomes 4 and one of 3 becomes 2.
        --this.counter;
        if (this.counter > 5) {
            this.counter = 5;
        }

        super.initHandles();

        // Queried after the superclass setup has run, from program2 rather than program.
        texture2Location = GLES20.glGetUniformLocation(this.program2, "inputImageTexture2");
    }

    @Override
    public int drawWithBuffers(int texture, FloatBuffer mVertexBuffer, FloatBuffer mTextureBuffer) {
        // Returns the input texture without drawing anything.
        return texture;
    }

    public void drawWithTextures(int texture, int texture2, FloatBuffer mVertexBuffer,
                                 FloatBuffer mTextureBuffer) {
        // The target is cleared to opaque black before the quad is drawn.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(this.program2);
        // Subclass uniforms are set after glUseProgram because glUniform calls apply to the
        // program currently in use.
        applyUniforms();
        // Both buffers are read as tightly packed two-float vectors (stride 0).
        GLES20.glVertexAttribPointer(this.positionHandle, 2,
                GLES20.GL_FLOAT, false,
                0, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(this.positionHandle);

        GLES20.glVertexAttribPointer(this.texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
        GLES20.glEnableVertexAttribArray(this.texCoordHandle);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(this.textureHandle, 0);

        // The second input goes on unit 1 and its sampler is set to 1, matching unit 0 and sampler
        // value 0 for the first texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2);
        GLES20.glUniform1i(texture2Location, 1);

        // Four vertices drawn as a triangle strip make one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Attribute arrays are turned off after the draw; the unbind below acts on the active
        // unit, unit 1, so unit 0 keeps its texture.
        GLES20.glDisableVertexAttribArray(this.positionHandle);
        GLES20.glDisableVertexAttribArray(this.texCoordHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

}
