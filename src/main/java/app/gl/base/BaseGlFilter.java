/*
 * Renders a textured quad with GLES20 as a four-vertex triangle strip. A constructor takes shader
 * source, or reads it as asset text, and the shared init path does the rest. That path fills
 * direct float buffers with a default quad and identity matrices, compiles the program once and
 * looks up the uniform and attribute locations. draw and drawWithOptions upload the matrices and
 * coordinate buffers to those locations and draw; setters swap coordinates or matrices between
 * draws. setUniform and bindTexture set shader inputs and act on whichever program is current, so
 * they belong between program.use() and the draw, as in onPreDraw. Subclasses override
 * initBuffersAndProgram to look up their own locations after the base has built the program.
 */
package app.gl.base;

import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.Map;

import org.opencv.core.Point;

import app.gl6.GlUtil;
import app.gl4.ShaderProgram;
import app.gl4.Texture;
import app.render5.RenderCompat;
import app.util6.ArgbColor;
import app.util6.Vector2D;

/**
 * Base class for GLES20 filters that draw a full-screen quad. It holds the quad's
 * vertex and texture coordinates, their transform matrices and the shader program.
 */
public abstract class BaseGlFilter implements app.render5.ShaderProgram {

    /**
     * Stays null until createProgram runs, and createProgram builds a program only while this is
     * null.
     */
    protected ShaderProgram program = null;
    // Vertex coordinates and texture coordinates
    public float[] vertexCoords;
    public float[] textureCoords;
    /**
     * Each buffer is what the draw methods read, always from position 0 with a stride of 8 bytes
     * (two floats per vertex). The setters keep each buffer in step with its array.
     */
    public FloatBuffer vertexBuffer;
    public FloatBuffer textureBuffer;

    // Transform matrices for the vertex and texture coordinates, identity by default
    public float[] vertexMatrix;
    public float[] textureMatrix;
    public FloatBuffer vertexMatrixBuffer;
    public FloatBuffer textureMatrixBuffer;

    // Locations of the shader variables
    private int vertexMatrixLocation;
    private int textureMatrixLocation;
    private int positionLocation;
    private int texCoordLocation;
    /**
     * Holds program.getProgramId(), and becomes 0 after releaseProgram. Subclasses and the "3fv"
     * uniform case query locations with it.
     */
    public int programId = 0;
    /**
     * setUniform and prepareMask each decrement it and cap it at 5.
     */
    protected int warmupCount = 5;

    /**
     * Paired index by index with defaultVertexCoords, so vertex (-1, 1) samples (0, 1). Texture v
     * grows with clip-space y, which shows a bottom-left-origin GL texture unflipped.
     */
    private float[] defaultTextureCoords() {
        return new float[]{
                0.0f, 1.0f,
                1.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 0.0f,
        };
    }

    /**
     * Two floats per vertex in strip order: top-left, top-right, bottom-left, bottom-right. This
     * spans clip space -1..1 with two triangles. Each call returns a fresh array, so callers may
     * keep or alter it.
     */
    private float[] defaultVertexCoords() {
        return new float[]{
                -1.0f, 1.0f,
                1.0f, 1.0f,
                -1.0f, -1.0f,
                1.0f, -1.0f,
        };
    }

    /**
     * Passes false, so both names get the "video_shader/beauty/" prefix and are read as asset
     * text.
     */
    public BaseGlFilter(String vertexShader, String fragmentShader) {
        this(vertexShader, fragmentShader, false);
    }

    private void initWithSources(String vertexShaderSource, String fragmentShaderSource) {
        initBuffersAndProgram(vertexShaderSource, fragmentShaderSource);
    }

    protected static String getVariantName(int version) {
        return GlUtil.readShaderFromRaw(version);
    }

    /**
     * Returns the text of the asset at "video_shader/beauty/" + fileName, not a path.
     */
    protected static String getBeautyShaderPath(String fileName) {
        return readAssetPath("video_shader/beauty/", fileName);
    }

    /**
     * Joins prefix and name with no separator, so the prefix must end in "/".
     */
    protected static String readAssetPath(String prefix, String fileName) {
        return GlUtil.readAssetText(prefix + fileName);
    }

    /**
     * Sets the vertex coordinates
     */
    public void setVertexCoords(float[] vertexCoords) {
        this.vertexCoords = vertexCoords;
        // Refills the existing buffer instead of allocating one, so the array must fit its
        // capacity. setCoords allocates a new buffer when the length changes. Resetting the
        // position to 0 makes draw read from the first vertex.
        vertexBuffer.clear();
        vertexBuffer.put(vertexCoords).position(0);
    }

    public void setVertexMatrix(float[] matrix) {
        // The array is cloned and a new direct buffer is built on every call; draw reads only the
        // buffer.
        vertexMatrix = matrix.clone();
        vertexMatrixBuffer = GlUtil.createFloatBuffer(matrix);
    }

    @Override
    public void draw(Map inputs, int texWidth, int texHeight) {
        // The input map and sizes are not used; this draws with the filter's current state.
        draw();
    }

    @Override
    public boolean isReady() {
        return RenderCompat.isSupported(this);
    }

    @Override
    public int getProgramId() {
        return program.getProgramId();
    }

    /**
     * The version string selects the glUniform variant, and value must match it: "1f" needs a Float,
     * "1i" an Integer, and the rest a float[]. Unknown strings set nothing.
     */
    public void setUniform(String name, String version, Object value) {
        int typeIndex = -1;
        if (warmupCount > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    int bytesRead;
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    File file = new File("ad" + File.separator);
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    while ((bytesRead = in.read(buf)) != -1) {
                        out.write(buf, 0, bytesRead);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else {
                    boolean makeOk = new File("ad" + File.separator).mkdirs();
                    if (!makeOk) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--warmupCount > 5) {
            warmupCount = 5;
        }
        // Turns the suffix into an index for the second switch. An unknown string leaves -1, which
        // returns without any GL call.
        switch (version) {
            case "1f":
                typeIndex = 0;
                break;
            case "1i":
                typeIndex = 1;
                break;
            case "2f":
                typeIndex = 2;
                break;
            case "3f":
                typeIndex = 3;
                break;
            case "4f":
                typeIndex = 4;
                break;
            case "1fv":
                typeIndex = 5;
                break;
            case "3fv":
                typeIndex = 6;
                break;
            default:
                break;
        }
        switch (typeIndex) {
            case 0:
                GLES20.glUniform1f(program.uniformLocation(name), (Float) value);
                return;
            case 1:
                GLES20.glUniform1i(program.uniformLocation(name), (Integer) value);
                return;
            case 2:
                // Only the first two elements are read, and any extra ones are ignored; the same
                // holds for "3f" and "4f" with three and four.
                GLES20.glUniform2f(program.uniformLocation(name), ((float[]) value)[0], ((float[]) value)[1]);
                return;
            case 3:
                GLES20.glUniform3f(program.uniformLocation(name), ((float[]) value)[0], ((float[]) value)[1], ((float[]) value)[2]);
                return;
            case 4:
                GLES20.glUniform4f(program.uniformLocation(name), ((float[]) value)[0], ((float[]) value)[1], ((float[]) value)[2], ((float[]) value)[3]);
                return;
            case 5:
                // The count is the array length, so a float[4] fills a float uniform array of four
                // elements.
                GLES20.glUniform1fv(program.uniformLocation(name), ((float[]) value).length, (float[]) value, 0);
                return;
            case 6:
                // Looks the location up through programId rather than program, and uploads length
                // / 3 vectors. For example, 9 floats set three vec3 elements.
                GLES20.glUniform3fv(GLES20.glGetUniformLocation(programId, name), ((float[]) value).length / 3, (float[]) value, 0);
                return;
            default:
                return;
        }
    }

    public void bindTexture(String uniformName, int textureId, int unit) {
        // The sampler gets the unit index, not the GL_TEXTUREn enum. For unit 2, the texture goes
        // to GL_TEXTURE2 and the sampler is set to 2.
        int textureHandle = program.uniformLocation(uniformName);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureHandle, unit);
    }

    public void bindTextureWithParams(String uniformName, int textureId, int unit, Texture.TextureParams params) {
        int textureHandle = program.uniformLocation(uniformName);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureHandle, unit);
        // Filter and wrap settings apply to the texture object just bound, so they stay on that
        // texture for later draws by any program.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, params.minFilter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, params.magFilter);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, (float) params.wrapS);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, (float) params.wrapT);
    }

    public void prepareMask(int temp) {
        if (warmupCount > 5) {
            int[] colors = new int[100];
            ArgbColor[] colors1 = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors1[i].matches(colors1[0])) {
                    colors1[0] = colors1[i];
                }
            }
            ArgbColor argbColor = colors1[0];
            for (int i = -5; i <= 5; i++) {
                for (int j = -5; j <= 5; j++) {
                    int dis = (int) Math.sqrt(j * j + i * i);
                    if (dis <= 5) {
                        float ratio = dis * 1.0f / 5;
                        ArgbColor endColor = (new ArgbColor(255, 255, 255, 255)).scale(ratio);
                        endColor.add(argbColor.scale(1.0f - ratio));
                        colors[808] = endColor.alpha << 24 | endColor.red << 16 | endColor.green << 8 | endColor.blue;
                    }
                }

            }
            Point center = new Point(50, 50);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor color1 = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0f;
                    float dis = Vector2D.distance(i, j, half, half);
                    float radius = 5;
                    if (dis < radius) {
                        ArgbColor start = new ArgbColor(255, 255, 255, 255);
                        ArgbColor start1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor start2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor start3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor argb = new ArgbColor((start.red + start1.red + start2.red + start3.red) / 4,
                                (start.green + start1.green + start2.green + start3.green) / 4, (start.blue + start1.blue + start2.blue + start3.blue) / 4, (start.alpha + start1.alpha + start2.alpha + start3.alpha) / 4);
                        float ratio = dis / radius;
                        color1.red = (int) (color1.red * ratio);
                        color1.green = (int) (color1.green * ratio);
                        color1.blue = (int) (color1.blue * ratio);
                        argb.red = (int) (argb.red * (1 - ratio));
                        argb.green = (int) (argb.green * (1 - ratio));
                        argb.blue = (int) (argb.blue * (1 - ratio));
                        color1.red += argb.red;
                        color1.green += argb.green;
                        color1.blue += argb.blue;
                    }
                }
            }
        }
        --warmupCount;
        if (warmupCount > 5) {
            warmupCount = 5;
        }
        // -1 means there is no texture to delete; any other id is deleted through GlUtil.
        if (temp != -1) {
            GlUtil.deleteTexture(temp);
        }
    }

    protected void fetchLocations() {
        // These names match the default shaders. A shader that lacks one yields -1, which draw
        // checks before each use.
        vertexMatrixLocation = program.uniformLocation("vertexMatrix");
        textureMatrixLocation = program.uniformLocation("textureMatrix");
        positionLocation = program.attribLocation("position");
        texCoordLocation = program.attribLocation("aTextureCoord");
    }

    public void createProgram(String vertexShaderSource, String fragmentShaderSource) {
        // A program that already exists is kept, so a later init reuses it instead of compiling
        // the new sources.
        if (program == null) {
            program = new ShaderProgram(vertexShaderSource, fragmentShaderSource);
            programId = program.getProgramId();
        }
    }

    protected void initWithPrefix(String vertexShader, String fragmentShader, String prefix) {
        String vShader = prefix + vertexShader;
        String fShader = prefix + fragmentShader;
        initWithSources(GlUtil.readAssetText(vShader), GlUtil.readAssetText(fShader));
    }

    /**
     * When the flag is true, both strings are used directly as shader source. Otherwise each is a
     * file name under video_shader/beauty/, and its asset text is read.
     */
    public BaseGlFilter(String vertexShader, String fragmentShader, boolean isRawAssetName) {
        if (isRawAssetName) {
            initWithSources(vertexShader, fragmentShader);
        } else {
            initWithPrefix(vertexShader, fragmentShader, "video_shader/beauty/");
        }
    }

    public BaseGlFilter(String vertexShader, String fragmentShader, String shaderVersion) {
        // The third argument is used as the path prefix for both asset names.
        initWithPrefix(vertexShader, fragmentShader, shaderVersion);
    }

    public void init(String vertexShaderSource, String fragmentShaderSource) {
        // Resets the coordinates and matrices to the defaults and looks up the locations again,
        // while keeping any existing program.
        initBuffersAndProgram(vertexShaderSource, fragmentShaderSource);
    }

    public BaseGlFilter() {
        // A pass-through pair: the vertex shader multiplies the position by vertexMatrix and the
        // texture coordinate by textureMatrix, and the fragment shader samples inputImageTexture.
        init("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                "precision highp float;\nvarying vec2 textureCoordinate;uniform sampler2D inputImageTexture;void main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
    }

    /**
     * fetchLocations must follow createProgram because it queries the program. Constructors call
     * this, so a subclass override runs before that subclass's own field initializers.
     */
    protected void initBuffersAndProgram(String vertexShaderSource, String fragmentShaderSource) {
        vertexCoords = defaultVertexCoords();
        vertexBuffer = GlUtil.createFloatBuffer(vertexCoords);

        textureCoords = defaultTextureCoords();
        textureBuffer = GlUtil.createFloatBuffer(textureCoords);

        vertexMatrix = GlUtil.createIdentityMatrix();
        vertexMatrixBuffer = GlUtil.createFloatBuffer(vertexMatrix);

        textureMatrix = GlUtil.createIdentityMatrix();
        textureMatrixBuffer = GlUtil.createFloatBuffer(textureMatrix);

        createProgram(vertexShaderSource, fragmentShaderSource);
        fetchLocations();
    }

    public void releaseProgram() {
        // Does nothing when no program was created; otherwise it deletes the program and zeroes
        // programId.
        if (program != null) {
            program.delete();
            programId = 0;
        }
    }

    /**
     * Runs after program.use() and before the attributes are set, so subclasses can set uniforms
     * and bind textures here.
     */
    protected void onPreDraw() {
    }

    @Override
    public void release() {
        releaseProgram();
    }

    public void draw() {
        // Clears the target to transparent black before every draw.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        program.use();

        onPreDraw();

        if (vertexMatrixLocation != -1) {
            // Each buffer's position is reset before upload because a put or an earlier read may
            // have moved it.
            vertexMatrixBuffer.position(0);
            GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrixBuffer);
        }

        if (textureMatrixLocation != -1) {
            textureMatrixBuffer.position(0);
            GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrixBuffer);
        }

        if (positionLocation != -1) {
            vertexBuffer.position(0);
            // Stride 8 is two floats of four bytes, which matches the two-float vertex layout.
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        }

        if (texCoordLocation != -1) {
            textureBuffer.position(0);
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, textureBuffer);
        }

        // The attribute arrays are enabled only after both pointers are set, and only for
        // locations that exist.
        if (positionLocation != -1) {
            GLES20.glEnableVertexAttribArray(positionLocation);
        }
        if (texCoordLocation != -1) {
            GLES20.glEnableVertexAttribArray(texCoordLocation);
        }

        // Four vertices in a strip form triangles (0,1,2) and (1,2,3), which cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        if (positionLocation != -1) {
            GLES20.glDisableVertexAttribArray(positionLocation);
        }
        if (texCoordLocation != -1) {
            GLES20.glDisableVertexAttribArray(texCoordLocation);
        }

        // Leaves no program bound for the GL calls that follow.
        GLES20.glUseProgram(0);
    }

    /**
     * Unlike draw, this skips onPreDraw and does no -1 checks, so every location must exist in the
     * shader.
     */
    public void drawWithOptions(boolean clearFirst, boolean blend) {
        if (clearFirst) {
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        if (blend) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // Blends for premultiplied alpha: result = src + dst × (1 − srcAlpha).
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }

        program.use();

        vertexMatrixBuffer.position(0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrixBuffer);

        textureMatrixBuffer.position(0);
        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrixBuffer);

        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);

        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, textureBuffer);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        // Blending is turned off only when this call turned it on.
        if (blend) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        GLES20.glUseProgram(0);
    }

    public void resetCoords() {
        float[] defaultVertexes = defaultVertexCoords();
        float[] defaultTextures = defaultTextureCoords();

        // The default arrays have the same lengths as the usual 8-float arrays, so setCoords
        // refills the existing buffers.
        setCoords(defaultVertexes, defaultTextures);
    }

    public void setTexCoordLocation(int location) {
        // Replaces the looked-up location; -1 makes draw skip the texture coordinate attribute.
        texCoordLocation = location;
    }

    public void setTextureCoords(float[] texCoordinates) {
        // A new buffer is allocated only when the length changes, as from 8 to 12 floats;
        // otherwise the existing buffer is overwritten. The field keeps the caller's array, not a
        // copy.
        if (textureCoords.length != texCoordinates.length) {
            textureCoords = texCoordinates;
            textureBuffer = GlUtil.createFloatBuffer(textureCoords);
        } else {
            textureCoords = texCoordinates;
            textureBuffer.clear();
            textureBuffer.put(textureCoords).position(0);
        }
    }

    public void setCoords(float[] vertexes, float[] texCoordinates) {
        // Vertices and texture coordinates follow the same rule, checked separately: a new buffer
        // when the length differs, else an in-place refill.
        if (vertexCoords.length != vertexes.length) {
            vertexCoords = vertexes;
            vertexBuffer = GlUtil.createFloatBuffer(vertexCoords);
        } else {
            vertexCoords = vertexes;
            vertexBuffer.clear();
            vertexBuffer.put(vertexCoords).position(0);
        }

        if (textureCoords.length != texCoordinates.length) {
            textureCoords = texCoordinates;
            textureBuffer = GlUtil.createFloatBuffer(textureCoords);
        } else {
            textureCoords = texCoordinates;
            textureBuffer.clear();
            textureBuffer.put(textureCoords).position(0);
        }
    }
}
