/*
 * Draws the shared full-screen quad with three textures bound on units 0–2 (source, overlay,
 * mask), plus a rectangle and an opacity passed as uniforms. The shaders are loaded by asset name,
 * and renderMask is the fully opaque case.
 */
package app.face3;

import android.graphics.RectF;
import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;
import app.gl6.GlUtil;

public class RectMaskFilter extends BaseGlFilter {
    public RectMaskFilter() {
        super("base_vsh.glsl", "rect_mask_fsh.glsl");
    }

    public void renderMask(int srcTexture, int overlayTexture, int maskTexture, RectF maskRect) {
        renderMaskWithOpacity(srcTexture, overlayTexture, maskTexture, maskRect, 1.0f);
    }

    public void renderMaskWithOpacity(int srcTexture, int overlayTexture, int maskTexture, RectF maskRect, float opacity) {
        // Clearing does not depend on the bound program, so binding it before the clear is
        // harmless.
        this.program.use();
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        this.program.setTextureId("srcTexture", 0, srcTexture);
        this.program.setTextureId("overlayTexture", 1, overlayTexture);
        this.program.setTextureId("maskTexture", 2, maskTexture);
        // The rectangle is sent as left, top, width, height rather than right and bottom:
        // RectF(0.2, 0.3, 0.6, 0.7) arrives as (0.2, 0.3, 0.4, 0.4).
        this.program.setVec4("maskRect", maskRect.left, maskRect.top, maskRect.width(), maskRect.height());
        this.program.setFloat("opacity", opacity);
        int positionLoc = this.program.attribLocation("position");
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 0, GlUtil.quadVertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLoc);
        int texCoordLoc = this.program.attribLocation("inputTextureCoordinate");
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, GlUtil.quadTextureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
