/*
 * Draws one animation frame from two textures with a fragment shader loaded from the
 * enhance/shader/ assets. The shader receives a ratio, a line width scaled to the frame size and
 * the frame width. The vertex shader passes the position and both texture coordinate sets through
 * unchanged.
 */
package app.gl;

import android.opengl.GLES20;

import app.sticker.layout.BaseGlFilter;
import app.gl4.Texture;
import app.util7.DensityUtil;

public class EnhanceAnimFilter extends BaseGlFilter {

    private float lineWidth = DensityUtil.dpToPx(0.5f);

    public EnhanceAnimFilter() {

        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nattribute vec4 inputTextureCoordinate2;\n\nvarying vec2 textureCoordinate;\nvarying vec2 textureCoordinate2;\n\nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n    textureCoordinate2 = inputTextureCoordinate2.xy;\n}",
                readShaderAsset("enhance/shader/", "enhance_anim.fsh"), true);

    }

    @Override protected void initBuffers(String vertShader, String fragShader) {
        super.initBuffers(vertShader, fragShader);
    }

    /**
     * src is bound to unit 0 and the raw texture id tmp to unit 1. The line width starts as 0.5 dp
     * in pixels, is scaled by frameWidth / 1080 and then divided by width. For example, 2 px with
     * frameWidth 2160 and width 4 gives 2 * 2 / 4 = 1.
     */
    public void render(Texture src, int tmp, float stitch, int frameWidth, float width) {
        float currLineWith = lineWidth * ((float) frameWidth / 1080) / width;
        GLES20.glUseProgram(program);

        this.bindTexture("inputImageTexture", src.getId(), 0);
        this.bindTexture("inputImageTexture2", tmp, 1);

        this.setUniform("ratio", "1f", stitch);
        this.setUniform("lineWidth", "1f", currLineWith);
        this.setUniform("frameWidth", "1f", (float) frameWidth);

        this.draw();
    }
}
