/*
 * Draws an input image warped by a coordinate map texture. Each edit (brush, soft brush, move,
 * pinch, aspect ratio, mask bytes) stores its parameters in the WarpCoordGenerator and then calls
 * updateWarpTexture. That renders a new map and copies it into this filter's own framebuffer.
 * drawWarp then feeds the input on unit 0 and that copy on unit 1 to the warping fragment shader
 * over a full-screen quad.
 */
package app.reshape2;

import android.graphics.PointF;
import android.opengl.GLES20;

import app.gl6.FrameBuffer;
import app.gl6.GlRenderer;

import com.welnolix.perfectme.manager.DeviceLevelManager;

import java.nio.FloatBuffer;

public class WarpBlendFilter extends WarpFilterBase {
    /**
     * Side of the square warp map: 512 when DeviceLevelManager.isVideoAvailable() is true,
     * otherwise 1024.
     */
    private static final int textureSize;
    /**
     * Time of the last accepted warpMove in milliseconds; its start value of zero lets the first
     * move through.
     */
    long lastMoveTime = 0;
    private FrameBuffer fbo;
    private GlRenderer texture;
    private int[] size;
    private WarpCoordGenerator coordGen;
    /**
     * -1 until the first update; afterwards it holds the id of fbo's texture.
     */
    private int outputTexture = -1;

    static {
        textureSize = DeviceLevelManager.isVideoAvailable() ? 512 : 1024;
    }

    public WarpBlendFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}", app.gl6.GlUtil.loadShaderFromAsset("shader/reshape/reshape_warping_fs.glsl"));
        // The same array is handed to the generator, which keeps the reference, so both share one
        // map size.
        this.size = new int[]{textureSize, textureSize};
        this.coordGen = new WarpCoordGenerator(this.size);
        // Renders an initial map with the generator's reset parameters, so drawWarp has a map
        // texture from the start.
        updateWarpTexture();
    }

    // Regenerates the warp coordinate map and copies it into this filter's framebuffer.
    private void updateWarpTexture() {
        if (this.fbo == null) {
            this.fbo = new FrameBuffer();
        }
        if (this.texture == null) {
            this.texture =new GlRenderer();
        }
        // renderWarp returns whichever of the generator's two buffers was just written, and they
        // swap on every render. Copying into fbo gives drawWarp one stable texture id.
        this.outputTexture = this.coordGen.renderWarp();
        this.fbo.bind(this.size[0], this.size[1]);
        this.texture.render(null, null, this.outputTexture);
        this.fbo.unbind();
        this.outputTexture = this.fbo.getTextureId();
    }

    @Override
    public void release() {
        super.release();
        if (this.coordGen != null) {
            this.coordGen.release();
            this.coordGen = null;
        }
        // The id belongs to fbo, which is released below, so it is only cleared here.
        if (this.outputTexture != -1) {
            this.outputTexture = -1;
        }
        if (this.texture != null) {
            this.texture.release();
            this.texture = null;
        }
        if (this.fbo != null) {
            this.fbo.release();
            this.fbo = null;
        }
    }

    @Override
    public void warpSoft(PointF movePoint, PointF moveDist, float radius) {
        // Same as warpBrush but with degree 0.15 instead of 0.3; the radius is doubled, so 40
        // becomes 80.
        this.coordGen.warpBrush(movePoint, moveDist, radius * 2.0f, 0.15f);
        updateWarpTexture();
    }

    @Override
    public void drawWarp(int texture) {
        GLES20.glUseProgram(this.program);
        setTextureUniform("inputImageTexture", texture, 0);
        setTextureUniform("inputImageTexture2", this.outputTexture, 1);
        setUniform("verticeSize", "1f", Float.valueOf((float) textureSize));
        // Both matrices are identities from initGl. Buffers are rewound because GL reads from
        // their current position.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(this.program, "vertexMatrix"), 1, false, (FloatBuffer) this.identityBuffer.position(0));
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(this.program, "textureMatrix"), 1, false, (FloatBuffer) this.matrixBuffer.position(0));
        int aPositionHandle = GLES20.glGetAttribLocation(this.program, "position");
        GLES20.glVertexAttribPointer(aPositionHandle, 2, GLES20.GL_FLOAT, false, 8, this.vertexBuffer.position(0));
        int mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(this.program, "aTextureCoord");
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 8, this.texCoordBuffer.position(0));
        GLES20.glEnableVertexAttribArray(aPositionHandle);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        // Draws the four-vertex quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Attributes are disabled and the program unbound so later draws do not inherit them.
        GLES20.glDisableVertexAttribArray(aPositionHandle);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glUseProgram(0);
    }

    @Override
    public byte[] getResultBytes() {
        return this.coordGen.readResultBytes();
    }

    @Override
    public void setPinch(PointF center, float scale, float radius) {
        this.coordGen.setPinch(center, scale, radius);
        updateWarpTexture();
    }

    @Override
    public void setAspectRatio(int[] size) {
        // Width over height as floats; {1080, 1920} gives 0.5625, and a zero height gives infinity
        // or NaN.
        this.coordGen.setRatio((((float) size[0]) * 1.0f) / ((float) size[1]));
        updateWarpTexture();
    }

    @Override
    public void setMaskTexture(int maskTexture) {
        // Only stored; it takes effect on the next edit that re-renders the map.
        this.coordGen.setMaskTexture(maskTexture);
    }

    @Override
    public void setMaskBytes(byte[] maskBytes) {
        // The bytes become the generator's previous map and its edit parameters are zeroed. The
        // map is then re-rendered with those bytes as input. Null drops the previous map, so that
        // render starts without input.
        this.coordGen.uploadMask(maskBytes);
        this.coordGen.reset();
        updateWarpTexture();
    }

    @Override
    public void warpMove(PointF movePoint, PointF moveDist, float radius) {
        // Skip updates that arrive less than 10 ms after the previous one.
        long now = System.currentTimeMillis();
        if (now - this.lastMoveTime < 10) {
            return;
        }
        this.lastMoveTime = now;
        // The radius is scaled by 1.2, so 50 becomes 60.
        this.coordGen.warpMove(movePoint, moveDist, (float) (((double) radius) * 1.2d));
        updateWarpTexture();
    }

    @Override
    public void warpBrush(PointF movePoint, PointF moveDist, float radius) {
        this.coordGen.warpBrush(movePoint, moveDist, radius * 2.0f, 0.3f);
        updateWarpTexture();
    }
}
