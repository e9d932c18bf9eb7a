/*
 * Draws one full-screen quad with the colour_map shader pair, combining an image, a lookup texture
 * and a mask on texture units 0 to 2 with a blend alpha and a 512 flag. fetchLocations caches the
 * shader's attribute and uniform handles, which render reuses each time it draws into whatever
 * target the caller has bound.
 */
package app.teldetec;

import static android.opengl.GLES20.*;

import app.gl.base.BaseGlFilter;
import app.gl6.GlUtil;

public class ColorMapFilter extends BaseGlFilter {
    private int is512Uniform;
    private int alphaUniform;
    private int maskUniform;
    private int lutUniform;
    private int imageUniform;
    private int texCoordAttr;
    private int positionAttr;

    public ColorMapFilter() {
        super("color_map.vsh", "color_map.fsh");
    }

    public void render(int imageTexId, int lutTexId, int maskTexId, float alpha, boolean is512) {
        // Clears the bound target to transparent black before drawing.
        glClearColor(0, 0, 0, 0);
        glClear(GL_COLOR_BUFFER_BIT);

        program.use();

        glEnableVertexAttribArray(positionAttr);
        // Each vertex is two floats, so the stride is 2 * 4 bytes; the four vertices are drawn as
        // a triangle strip that covers the target.
        glVertexAttribPointer(positionAttr, 2, GL_FLOAT, false, 2 * 4, GlUtil.quadVertexBuffer);

        glEnableVertexAttribArray(texCoordAttr);
        glVertexAttribPointer(texCoordAttr, 2, GL_FLOAT, false, 2 * 4, GlUtil.quadTextureBuffer);

        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, imageTexId);
        glUniform1i(imageUniform, 0);

        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, lutTexId);
        glUniform1i(lutUniform, 1);

        glActiveTexture(GL_TEXTURE2);
        glBindTexture(GL_TEXTURE_2D, maskTexId);
        glUniform1i(maskUniform, 2);

        glUniform1f(alphaUniform, alpha);
        // The flag reaches the shader as a float: 1.0 for true and 0.0 for false.
        glUniform1f(is512Uniform, is512 ? 1.0f : 0.0f);

        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);

        glDisableVertexAttribArray(positionAttr);
        glDisableVertexAttribArray(texCoordAttr);
        // Only the active unit, texture 2, is unbound here; units 0 and 1 keep their textures
        // until something rebinds them.
        glBindTexture(GL_TEXTURE_2D, 0);
        glUseProgram(0);
    }

    @Override
    protected void fetchLocations() {
        super.fetchLocations();

        positionAttr = glGetAttribLocation(program.getProgramId(), "position");
        texCoordAttr = glGetAttribLocation(program.getProgramId(), "inputTextureCoordinate");
        imageUniform = glGetUniformLocation(program.getProgramId(), "inputImageTexture");
        lutUniform = glGetUniformLocation(program.getProgramId(), "lutImageTexture");
        maskUniform = glGetUniformLocation(program.getProgramId(), "skinAndFaceContourMaskTexture");
        alphaUniform = glGetUniformLocation(program.getProgramId(), "alpha");
        is512Uniform = glGetUniformLocation(program.getProgramId(), "is512Mapy");
    }
}
