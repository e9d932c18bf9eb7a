/*
 * Renders a texture into an offscreen framebuffer the size of the view. It scales the full-screen
 * quad so the source keeps its aspect ratio and fills the view, and whatever spills past the
 * clip-space edges is cut off. renderToTexture first rewrites the shared vertex buffer through
 * fitVertexCoords, then binds the lazily created framebuffer, draws with a pass-through shader and
 * returns the framebuffer's texture id. release frees the framebuffer before the base class
 * deletes the program.
 */
package app.sticker.layout;

import android.opengl.GLES20;

import app.gl6.FrameBuffer;

public class AspectFitEffect extends BaseGlFilter {
    /**
     * Created on the first renderToTexture call and reused for later ones; release sets it back to
     * null so the next render creates a new one.
     */
    private FrameBuffer fbo;

    public AspectFitEffect() {
        super("attribute vec4 position;\n"
                        + "attribute vec4 inputTextureCoordinate;\n"
                        + "attribute vec4 inputTextureCoordinate2;\n"
                        + "\n"
                        + "varying vec2 textureCoordinate;\n"
                        + "varying vec2 textureCoordinate2;\n"
                        + "\n"
                        + "void main()\n"
                        + "{\n"
                        + "    gl_Position = position;\n"
                        + "    textureCoordinate = inputTextureCoordinate.xy;\n"
                        + "    textureCoordinate2 = inputTextureCoordinate2.xy;\n"
                        + "}", "precision highp float;\n"
                        + "\n"
                        + "varying highp vec2 textureCoordinate;\n"
                        + "\n"
                        + "uniform sampler2D inputImageTexture;\n"
                        + "\n"
                        + "void main()\n"
                        + "{\n"
                        + "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
                        + "\n"
                        + "    gl_FragColor = base;\n"
                        + "}", true);
    }

    /**
     * The vertex buffer must be fitted before draw reads it. The viewport matches the view size,
     * so the enlarged quad is clipped exactly at the view's borders.
     */
    public int renderToTexture(int texture, int srcWidth, int srcHeight, int viewWidth, int viewHeight) {
        fitVertexCoords(srcWidth, srcHeight, viewWidth, viewHeight);
        if (fbo == null) {
            fbo = new FrameBuffer();
        }
        fbo.bind(viewWidth, viewHeight);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glUseProgram(program);
        this.bindTexture("inputImageTexture", texture, 0);
        super.draw();
        fbo.unbind();
        return fbo.getTextureId();
    }

    public void release() {
        if (this.fbo != null) {
            this.fbo.release();
            this.fbo = null;
        }
        super.release();
    }

    public void fitVertexCoords(int imgW, int imgH, int viewW, int viewH) {
        float imgRatio = (float) imgW / (float) imgH;
        float viewRatio = (float) viewW / (float) viewH;
        int newImgW;
        int newImgH;
        // Enlarge the image so it covers the whole view while keeping its aspect ratio
        if (imgRatio >= viewRatio) {
            newImgW = (int) ((float) viewH * imgRatio);
            newImgH = viewH;
        } else {
            newImgW = viewW;
            newImgH = (int) ((float) viewW / imgRatio);
        }

        // Example: a 200x100 image in a 100x100 view has imgRatio 2 ≥ viewRatio 1, so newImgW =
        // 200 and newImgH = 100. That gives ratioW = 50 / 50 = 1 and ratioH = 0, so x runs from -2
        // to 2 and half of the image width falls outside clip space.
        float ratioW = (float) (newImgW - viewW) / 2.0f / ((float) viewW / 2.0f);
        float ratioH = (float) (newImgH - viewH) / 2.0f / ((float) viewH / 2.0f);
        // Corners go top-left, top-right, bottom-right, bottom-left, the same order as the base
        // class's texture coordinates for the triangle fan.
        vertexCoords = new float[]{
                -1.0f - ratioW, 1.0f + ratioH,
                1.0f + ratioW, 1.0f + ratioH,
                1.0f + ratioW, -1.0f - ratioH,
                -1.0f - ratioW, -1.0f - ratioH
        };
        this.setVertexCoords(vertexCoords);
    }
}
