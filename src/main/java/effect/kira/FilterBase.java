package effect.kira;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;

import app.gl6.FrameBuffer;
import app.gl6.GlUtil;
import app.gl9.FrameRect;

/**
 * A node of the kira effect graph. Each input is either a texture id set from outside or another
 * node, whose output this node reads when it draws. draw() renders the inputs through the node's
 * program into its own framebuffer, sized by setSize, and returns that texture.
 * Shaders use aPosition and aTexCoord; input 0 is the sampler sTexture, input i is u_Texture + i.
 */
public abstract class FilterBase {
    protected int program = -1;
    protected final Rect viewport = new Rect();
    private final FilterBase[] inputFilters;
    private final int[] inputTextures;
    private final int[] samplerLocations;
    private String vertexSource;
    private String fragmentSource;
    private int positionLocation;
    private int texCoordLocation;
    private FrameBuffer frameBuffer;
    private int outputTexture = -1;

    public FilterBase(int inputSize) {
        inputFilters = new FilterBase[inputSize];
        inputTextures = new int[inputSize];
        samplerLocations = new int[inputSize];
        for (int i = 0; i < inputSize; i++) {
            // -1 marks an input with no texture set.
            inputTextures[i] = -1;
        }
    }

    /** Reads dir + name + ".glsl" from the assets for both shaders. */
    protected void loadShaders(Context context, String vertexShader, String fragmentShader, String dir) {
        setShaderSources(GlUtil.loadShaderFromAsset(dir + vertexShader + ".glsl"),
                GlUtil.loadShaderFromAsset(dir + fragmentShader + ".glsl"));
    }

    protected void setShaderSources(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
        // Changing the sources drops the built program, so the next draw() rebuilds it from the
        // new shaders.
        if (program != -1) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
    }

    /** Builds the program; draw() calls it once, on the GL thread. */
    public void onInit() {
        program = GlUtil.createProgram(vertexSource, fragmentSource);
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTexCoord");
        for (int i = 0; i < samplerLocations.length; i++) {
            // For example, with three inputs the samplers are sTexture, u_Texture1 and u_Texture2.
            samplerLocations[i] = GLES20.glGetUniformLocation(program, i == 0 ? "sTexture" : "u_Texture" + i);
        }
    }

    /** Binds the input textures; subclasses add their own uniforms after calling it. */
    protected void bindUniforms() {
        for (int i = 0; i < inputTextures.length; i++) {
            // A node input takes precedence over a texture id. Its last drawn output is read, so
            // that node must draw before this one each frame; otherwise it reads -1.
            int texture = inputFilters[i] != null ? inputFilters[i].outputTexture : inputTextures[i];
            // Input i is bound to texture unit i.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(samplerLocations[i], i);
        }
    }

    public void setSize(FrameRect size) {
        viewport.set(0, 0, size.width, size.height);
    }

    public void setInputTexture(int index, int textureId) {
        // Clears any node input, so this texture id is the one used.
        inputFilters[index] = null;
        inputTextures[index] = textureId;
    }

    public void setInput(int index, FilterBase filter) {
        // The stored texture id is kept but ignored while a node is set for this index.
        inputFilters[index] = filter;
    }

    /** Called once per frame before draw with the frame's time step. */
    public void update(float adv) {
    }

    public int draw() {
        // The program is built lazily on the first draw, which puts the GL calls on the drawing
        // thread.
        if (program == -1) {
            onInit();
        }
        if (frameBuffer == null) {
            frameBuffer = new FrameBuffer();
        }
        // The viewport starts as an empty Rect, so setSize must be called before the first draw or
        // the target is 0x0.
        frameBuffer.bind(viewport.width(), viewport.height());
        GLES20.glViewport(0, 0, viewport.width(), viewport.height());
        GLES20.glUseProgram(program);
        bindUniforms();
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, GlUtil.VERTEX_BUFFER_FULL);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, GlUtil.TEX_BUFFER_FULL);
        // Four vertices drawn as a triangle strip cover the whole target.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        frameBuffer.unbind();
        // Kept so that downstream nodes can read it in bindUniforms.
        outputTexture = frameBuffer.getTextureId();
        return outputTexture;
    }

    /**
     * After release the program is -1, so a later draw() rebuilds both the program and the
     * framebuffer.
     */
    public void release() {
        if (program != -1) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }
    }
}
