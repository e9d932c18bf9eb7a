/*
 * Blends two textures in one draw, weighted by a strength value that goes to a fragment shader
 * loaded from a raw resource, while the vertex shader transforms positions by vertexMatrix and
 * texture coordinates by textureMatrix.
 */
package app.sticker.layout;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;
import app.gl6.GlUtil;
import com.welnolix.perfectme.R;

public class BlendStrengthFilter extends BaseGlFilter {
    public BlendStrengthFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}", GlUtil.readShaderFromRaw(R.raw.nomo_blend_strength_fs), true);
    }

    /**
     * The program must be current before bindTexture and setUniform run, which is why glUseProgram
     * comes first.
     */
    public void renderBlend(int textureId, int textureId2, float strength) {
        GLES20.glUseProgram(this.programId);
        bindTexture("inputImageTexture", textureId, 0);
        bindTexture("inputImageTexture2", textureId2, 1);
        setUniform("strength", "1f", strength);
        super.draw();
    }
}
