/*
 * Draws a full-screen quad with the warm_cold_adjust shader pair, feeding it an image, two lookup
 * textures and a skin mask on texture units 0 to 3, plus one alpha. The handles looked up once in
 * fetchLocations are reused by every render call, which draws into the target the caller has
 * bound.
 */
package app.teldetec;

import static android.opengl.GLES20.*;

import app.gl.base.BaseGlFilter;
import app.gl6.GlUtil;

public class WarmColdFilter extends BaseGlFilter {

    private int skinMaskUniform;
    private int imageUniform;
    private int texCoordAttr;
    private int positionAttr;
    private int firstLutUniform;
    private int secondLutUniform;
    private int alphaUniform;

    public WarmColdFilter() {
        super("warm_cold_adjust.vsh", "warm_cold_adjust.fsh");
    }

    public void render(int imageTexId, int firstLutTexId, int secondLutTexId, int skinMaskTexId, float alpha) {
        glClearColor(0, 0, 0, 0);
        glClear(GL_COLOR_BUFFER_BIT);

        program.use();

        glEnableVertexAttribArray(positionAttr);
        // Positions and texture coordinates are two floats per vertex, so the stride is 2 * 4
        // bytes; the four vertices are drawn as a triangle strip.
        glVertexAttribPointer(positionAttr, 2, GL_FLOAT, false, 2 * 4, GlUtil.quadVertexBuffer);

        glEnableVertexAttribArray(texCoordAttr);
        glVertexAttribPointer(texCoordAttr, 2, GL_FLOAT, false, 2 * 4, GlUtil.quadTextureBuffer);

        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, imageTexId);
        glUniform1i(imageUniform, 0);

        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, firstLutTexId);
        glUniform1i(firstLutUniform, 1);

        glActiveTexture(GL_TEXTURE2);
        glBindTexture(GL_TEXTURE_2D, secondLutTexId);
        glUniform1i(secondLutUniform, 2);

        glActiveTexture(GL_TEXTURE3);
        glBindTexture(GL_TEXTURE_2D, skinMaskTexId);
        glUniform1i(skinMaskUniform, 3);

        glUniform1f(alphaUniform, alpha);

        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);

        glDisableVertexAttribArray(positionAttr);
        glDisableVertexAttribArray(texCoordAttr);
        // This unbinds only unit 3, the last one made active.
        glBindTexture(GL_TEXTURE_2D, 0);
        glUseProgram(0);
    }

    @Override
    protected void fetchLocations() {
        super.fetchLocations();

        // These names must match the shader source; a name the shader lacks yields -1, and GL
        // ignores uniform writes to location -1.
        positionAttr = glGetAttribLocation(program.getProgramId(), "position");
        texCoordAttr = glGetAttribLocation(program.getProgramId(), "inputTextureCoordinate");
        imageUniform = glGetUniformLocation(program.getProgramId(), "inputImageTexture");
        firstLutUniform = glGetUniformLocation(program.getProgramId(), "firstLutTexture");
        secondLutUniform = glGetUniformLocation(program.getProgramId(), "secondLutTexture");
        skinMaskUniform = glGetUniformLocation(program.getProgramId(), "skinAndFaceContourTexture");
        alphaUniform = glGetUniformLocation(program.getProgramId(), "alpha");
    }
}
