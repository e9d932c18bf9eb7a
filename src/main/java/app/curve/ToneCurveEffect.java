/*
 * Renders an image through a shader that applies contrast and a grey tone curve read from a 256x1
 * texture. setAmount derives shadow, mid and high curve levels and a contrast factor from one
 * amount. apply rebuilds the lookup bytes only when the amount has changed since the last rebuild,
 * uploads them to texture unit 4, and draws a full quad into a texture obtained from frameBuffer.
 * frameBuffer must be assigned before apply is called.
 */
package app.curve;

import app.asset.BitmapDecoder;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.gl4.RenderContext;
import app.gl4.ShaderProgram;
import app.gl4.Texture;

import app.util6.GeometryUtils;

import app.gl6.GlUtil;

public class ToneCurveEffect {
    private ByteBuffer curveBuffer;
    private float curveShadowLevel;
    private float contrast;
    private float curveHighLevel;
    private float curveAmount;
    private float lastAmount;
    private float curveMidLevel;
    private final ShaderProgram program;
    private final CurveSpline curveSpline = new CurveSpline();
    /**
     * Stays -1 until the first apply creates the texture; after that the stored GL name is
     * rebound.
     */
    private int curveTexture = -1;
    public RenderContext frameBuffer;

    public ToneCurveEffect() {
        this.program = new ShaderProgram(BitmapDecoder.loadTempPath("7c229d33b747bb29e0e600a65ec881bd"), BitmapDecoder.loadTempPath("efc8e54590c600663f046a2d6098c635"));
        // Starts far from any amount set through setAmount, so the first apply builds the lookup
        // table.
        this.lastAmount = -1000.0f;
        this.curveAmount = 0.0f;
    }

    public Texture apply(Texture input) {
        Texture texture = this.frameBuffer.obtainCompact(input.getWidth(), input.getHeight());
        this.frameBuffer.bindTarget(texture);
        this.program.use();
        this.program.setTextureId("inputImageTexture", 0, input.getId());
        this.program.setFloat("contrast", this.contrast);
        if (!GeometryUtils.nearlyEqual(this.lastAmount, this.curveAmount)) {
            this.lastAmount = this.curveAmount;
            this.curveSpline.setControlPoints(new PointF[]{new PointF(0.0f, this.curveShadowLevel), new PointF(0.5f, this.curveMidLevel), new PointF(1.0f, this.curveHighLevel)});
            Float[] points = this.curveSpline.getPoints();
            ByteBuffer lutBuffer = ByteBuffer.allocateDirect(1024).order(ByteOrder.nativeOrder());
            lutBuffer.position(0);
            // Grey lookup table: the default curve followed by the adjusted curve
            if (points.length >= 256) {
                Float[] defaultCurve = CurveSpline.getDefaultCurve();
                for (short i = 0; i < 256; i = (short) (i + 1)) {
                    // With amount 1 the shadow level 0.311828 scales to about 79.5, so level 0
                    // maps to byte 79; with amount 0 the curve runs through 0, 0.5 and 1 and each
                    // level maps to about itself.
                    int mid = ((int) Math.min(Math.max(i + defaultCurve[i].floatValue(), 0.0f), 255.0f)) & 255;
                    byte mapped = (byte) ((int) Math.min(Math.max(mid + points[mid].floatValue(), 0.0f), 255.0f));
                    lutBuffer.put(mapped);
                    lutBuffer.put(mapped);
                    lutBuffer.put(mapped);
                    // Alpha byte 0xFF.
                    lutBuffer.put((byte) -1);
                }
            }
            this.curveBuffer = lutBuffer;
        }
        // Selects unit 4 before binding, so the curve texture does not replace the input bound to
        // unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        int textureId = this.curveTexture;
        if (textureId == -1) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            this.curveTexture = textures[0];
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        }
        // The puts moved the position to the end, so rewinding lets glTexImage2D read from the
        // first byte; the table is uploaded on every call, changed or not.
        this.curveBuffer.position(0);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, this.curveBuffer);
        this.program.setTextureId("toneCurveTexture", 4, this.curveTexture);
        this.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, GlUtil.quadVertexBuffer);
        this.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, GlUtil.quadTextureBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        this.frameBuffer.unbind();
        return texture;
    }

    public void setAmount(float amount) {
        this.curveAmount = amount;
        // Amount 0 gives shadow 0, mid 0.5, high 1 and contrast 1; amount 1 gives 0.311828,
        // 0.53046602, 0.887097 and 1.37634397.
        this.curveShadowLevel = 0.311828f * amount;
        this.curveMidLevel = (amount * 0.03046602f) + 0.5f;
        this.curveHighLevel = 1.0f - (amount * 0.112903f);
        this.contrast = 1.0f + (amount * 0.37634397f);
    }
}
