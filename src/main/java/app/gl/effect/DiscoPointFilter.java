/*
 * Draws points as point sprites, one per 2D vertex, each with its own brightness, in place of the
 * base full-screen quad. The constructor looks up the extra attribute and uniforms, then builds
 * direct buffers from four default corner vertices and four brightness values; setVertices and
 * setColors can replace them later. Each draw clears the target, turns on blending, sets uniforms
 * through the base hook plus size, scale and angle, and binds textures. It then issues one
 * GL_POINTS call and restores the blend and program state.
 */
package app.gl.effect;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class DiscoPointFilter extends StarEffect {

    private int sizeLocation;
    private int scaleLocation;
    private int angleLocation;
    private int brightnessLocation;

    /**
     * Last scale and angle read from params; both are overwritten on every draw.
     */
    private float scale = 0.3f;
    private float angle = 0f;

    /**
     * The shader reads one brightness float per vertex, so this array's length should match the
     * vertex count; the four defaults pair with the four corners.
     */
    private float[] color = {1f, 1f, 1f, 1f};
    private float[] vertices = {
            -1f, 1f,
            1f, 1f,
            -1f, -1f,
            1f, -1f,
    };

    protected FloatBuffer vertexBuffer;
    protected FloatBuffer colorBuffer;

    public DiscoPointFilter() {
        super("tjh_pq_disco_point_vsh.glsl", "tjh_pq_disco_point_fsh.glsl");

        // brightness is a per-vertex attribute rather than a uniform, so it is fed from
        // colorBuffer.
        brightnessLocation = GLES20.glGetAttribLocation(program, "brightness");
        sizeLocation = GLES20.glGetUniformLocation(program, "u_Size");
        scaleLocation = GLES20.glGetUniformLocation(program, "scale");
        angleLocation = GLES20.glGetUniformLocation(program, "angle");

        // Both buffers must exist before the first draw, because draw passes them straight to
        // glVertexAttribPointer.
        setVertices(vertices);
        setColors(color);
    }

    /**
     * Skips negative locations, which GL returns for names the program does not expose.
     */
    private void disableAttribute(int location) {
        if (location >= 0) {
            GLES20.glDisableVertexAttribArray(location);
        }
    }

    @Override
    protected void setUniforms(int[] textures, int width, int height, float[] params) {
        super.setUniforms(textures, width, height, params);
        // params needs at least two entries: [0] is the scale and [1] is the angle.
        scale = params[0];
        angle = params[1];
        GLES20.glUniform2f(sizeLocation, width, height);
        GLES20.glUniform1f(scaleLocation, scale);
        GLES20.glUniform1f(angleLocation, angle);
    }

    @Override
    public void draw(int[] textures, int width, int height, float[] params) {
        // Clearing to transparent black wipes the target first, so the output holds only the
        // points.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);

        GLES20.glEnable(GLES20.GL_BLEND);
        // The source is added in full and the destination is scaled by one minus the source color,
        // so overlapping points brighten toward white.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_COLOR);

        setUniforms(textures, width, height, params);

        for (int i = 0; i < textures.length; i++) {
            int texture = textures[i];
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // Unit 0 goes to sTexture and any later unit i goes to u_Texture plus i, e.g. unit 2
            // to u_Texture2; uniforms the shader lacks are skipped.
            String uniformName = "u_Texture" + (i == 0 ? "" : i);
            if (i == 0) {
                uniformName = "sTexture";
            }
            int uniformLocation = GLES20.glGetUniformLocation(program, uniformName);
            if (uniformLocation >= 0) {
                GLES20.glUniform1i(uniformLocation, i);
            }
        }

        GLES20.glEnableVertexAttribArray(this.positionLocation);
        // A stride of 0 means tightly packed data, two floats per vertex from vertexBuffer.
        GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glEnableVertexAttribArray(brightnessLocation);
        GLES20.glVertexAttribPointer(brightnessLocation, 1, GLES20.GL_FLOAT, false, 0, colorBuffer);

        // Each vertex is drawn as a single point sprite
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, vertices.length / 2);

        // The arrays are switched off again so that later draws sharing these attribute slots do
        // not read these buffers.
        disableAttribute(positionLocation);
        disableAttribute(texCoordLocation);
        disableAttribute(brightnessLocation);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        // Restores the default replace blend function before blending is disabled, so the next
        // filter starts from default blend state.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glUseProgram(0);

    }

    /**
     * Keeps the array and copies it into a new native-order direct buffer of four bytes per float.
     * The position is rewound to 0 so GL reads from the start.
     */
    public void setColors(float[] colors) {
        this.color = colors;
        this.colorBuffer = ByteBuffer.allocateDirect(this.color.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
                .put(this.color);
        this.colorBuffer.position(0);
    }

    /**
     * Builds the buffer the same way as setColors. The point count drawn is vertices.length / 2,
     * so eight floats give four points.
     */
    public void setVertices(float[] vertices) {
        this.vertices = vertices;
        this.vertexBuffer = ByteBuffer.allocateDirect(this.vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
                .put(this.vertices);
        this.vertexBuffer.position(0);
    }
}
