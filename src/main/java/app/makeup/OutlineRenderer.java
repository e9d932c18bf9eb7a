/*
 * Draws a set of coloured points over a copy of a texture. render() first copies the input into a
 * pooled target through a lazily created ShowFilter2. It then binds the same target again and
 * calls draw(), which renders the points with the hole shader at lineSize in the set colour.
 * setPoints must run before draw(), because draw reads the points it stored.
 */
package app.makeup;

import android.graphics.Color;
import android.opengl.GLES20;

import app.gl.ShowFilter2;
import app.gl4.RenderContext;
import app.gl4.ShaderProgram;
import app.gl4.Texture;
import app.gl6.GlUtil;

import java.nio.FloatBuffer;
import com.welnolix.perfectme.R;

public class OutlineRenderer {
    private FloatBuffer vertexBuffer;
    /**
     * An ARGB colour int. Its alpha is ignored, because colorArray sets alpha to 1.
     */
    private int color = Color.RED;
    private float[] points;
    private float lineSize = 16.0f;
    private ShaderProgram shader;
    private ShowFilter2 glowRenderer;

    private float[] colorArray() {
        // Example: 0xFFFF8000 becomes (1.0, 0.502, 0.0, 1.0).
        return new float[]{Color.red(color) / 255.0f, Color.green(color) / 255.0f, Color.blue(color) / 255.0f, 1.0f};
    }

    private void ensureShader() {
        if (shader == null) {
            shader = new ShaderProgram(GlUtil.readShaderFromRaw(R.raw.hole_v), GlUtil.readShaderFromRaw(R.raw.hole_f));
        }
    }

    public void release() {
        ShaderProgram program = shader;
        if (program != null) {
            program.delete();
            shader = null;
        }
        ShowFilter2 glow = glowRenderer;
        if (glow != null) {
            glow.release();
            glowRenderer = null;
        }
    }

    public Texture render(Texture texture, RenderContext renderContext) {
        Texture output = renderContext.obtainCompact(texture.getWidth(), texture.getHeight());
        renderContext.bindTarget(output);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (glowRenderer == null) {
            glowRenderer = new ShowFilter2();
        }
        glowRenderer.draw(texture.getId(), null, null);
        renderContext.unbind();
        // draw() writes into whatever target is bound, so the output is bound again to draw the
        // points over the copied pixels.
        renderContext.bindTarget(output);
        draw();
        renderContext.unbind();
        return output;
    }

    public void draw() {
        ensureShader();
        ShaderProgram shaderProgram = shader;
        shaderProgram.use();
        shaderProgram.setFloat("size", lineSize);
        shaderProgram.setVec4Array("color", 1, colorArray(), 0);
        // A new FloatBuffer is built from points on each draw. It throws if setPoints has not been
        // called.
        vertexBuffer = GlUtil.createFloatBuffer(points);
        int attrib = shader.attribLocation("aPosition");
        GLES20.glVertexAttribPointer(attrib, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(attrib);
        // One point per x,y pair, sized by lineSize.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, points.length / 2);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineSize(float size) {
        lineSize = size;
    }

    /** Converts normalized [0,1] points to clip space, optionally flipping y. */
    public void setPoints(float[] normalized, boolean flipY) {
        // Maps [0,1] to [-1,1]. For example, (0.25, 0.75) becomes (-0.5, 0.5), or (-0.5, -0.5)
        // with flipY. With an odd length, the trailing value stays 0.
        points = new float[normalized.length];
        for (int index = 0; index < normalized.length / 2; index++) {
            int x = index * 2;
            points[x] = (normalized[x] * 2.0f) - 1.0f;
            int y = x + 1;
            int sign = flipY ? -1 : 1;
            points[y] = ((float) sign) * ((normalized[y] * 2.0f) - 1.0f);
        }
    }
}
