/*
 * Runs one pass of a chain of GL render passes. Each filter owns a shader program and a
 * FrameBuffer, reads inputCount textures keyed by channel, and renders a full-screen quad into its
 * framebuffer. The calls go in order: construct with an input count, call init or initLocations to
 * build the program and look up locations, call setOutputSize to create the framebuffer, set each
 * channel with setInput, then call draw. Linking a filter as input registers this filter as its
 * target, so the upstream draw pushes its result texture into this filter's texture map. release
 * and destroy free the program, the buffers, the framebuffer and any texture not marked as kept.
 */
package app.beauty4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.gl6.FrameBuffer;
import app.util6.GlShaderUtils;

public class GlFilter {
    /**
     * Sampler uniform locations, indexed by input number. It has 20 slots, like textureUnits, so
     * inputCount must stay at or below 20.
     */
    protected int[] textureLocs = new int[20];
    protected FinishListener finishListener;
    protected FrameBuffer frameBuffer;
    protected Quad outputSize;
    protected int program;
    protected int texCoordLoc;
    protected int positionLoc;
    protected Rect viewport;
    protected float time;
    protected int timeLoc;

    /**
     * Texture ids that release must not delete, because something other than this filter owns
     * them.
     */
    protected Set keepTextures = new HashSet();
    /**
     * GL_TEXTURE0 through GL_TEXTURE19 as int constants. draw binds input i to unit i.
     */
    protected List textureUnits = Arrays.asList(33984, 33985, 33986, 33987, 33988, 33989, 33990, 33991, 33992, 33993,
            33994, 33995, 33996, 33997, 33998, 33999, 34000, 34001, 34002, 34003);
    /**
     * Full-screen quad in triangle-strip order: top-left, top-right, bottom-left, bottom-right.
     */
    protected float[] vertexCoords = {-1.0F, 1.0F, 1.0F, 1.0F, -1.0F, -1.0F, 1.0F, -1.0F};
    /**
     * Maps the top of the quad to t=1. The flipped array below maps it to t=0.
     */
    protected float[] textureCoords = {0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F};
    protected float[] flippedTextureCoords = {0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F};

    protected FloatBuffer vertexBuffer;
    protected FloatBuffer texCoordBuffer;
    protected FloatBuffer flippedTexCoordBuffer;

    /**
     * Maps a channel index to the GL texture id that draw binds for that channel.
     */
    protected Map textures = new HashMap();
    /**
     * Maps a channel to the object that was handed to setInput: a Bitmap, a filter or a texture
     * id.
     */
    protected Map inputs = new HashMap();
    /**
     * Maps a downstream filter to the channel on which it receives this filter's output.
     */
    protected Map targetFilters = new HashMap();

    protected int inputCount;
    /**
     * Deletes the program, drops the three direct buffers and releases the framebuffer. So release
     * with only withResources set also frees the framebuffer.
     */
    private void releaseResources() {
        GLES20.glDeleteProgram(this.program);
        this.program = 0;

        if (this.vertexBuffer != null) {
            this.vertexBuffer.clear();
            this.vertexBuffer = null;
        }

        if (this.flippedTexCoordBuffer != null) {
            this.flippedTexCoordBuffer.clear();
            this.flippedTexCoordBuffer = null;
        }

        if (this.texCoordBuffer != null) {
            this.texCoordBuffer.clear();
            this.texCoordBuffer = null;
        }

        if (this.frameBuffer != null) {
            this.frameBuffer.release();
        }
    }

    /**
     * Rebuilds the vertex and texcoord buffers from the current arrays at 4 bytes per float. Only
     * these two buffers are rebuilt; the flipped buffer keeps its constructor contents.
     */
    private void updateBuffers() {
        this.vertexBuffer = ByteBuffer.allocateDirect(this.vertexCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(this.vertexCoords);
        // Rewinds after put, so glVertexAttribPointer reads from the first float.
        this.vertexBuffer.position(0);

        this.texCoordBuffer = ByteBuffer.allocateDirect(this.textureCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(this.textureCoords);
        this.texCoordBuffer.position(0);
    }

    /**
     * Hook that runs after the program and attributes are bound and just before glDrawArrays.
     * Subclasses can set extra uniforms here.
     */
    protected void beforeDraw() {
    }

    public void destroy() {
        release(true, true, true);
    }

    public void release(boolean withOriginalTextures, boolean withFilterTextures, boolean withResources) {
        if (withResources) {
            releaseResources();
        }

        if (withFilterTextures) {
            releaseFrameBuffer();
        }

        if (withOriginalTextures) {
            // Sized to every entry, but ids that are kept or equal to -1 are skipped, and count
            // tracks how many are filled. Example: textures {0:5, 1:7, 2:-1} with keep {7} deletes
            // only texture 5.
            int[] tex = new int[this.textures.size()];
            int count = 0;

            Iterator iterator = this.textures.values().iterator();

            while (iterator.hasNext()) {
                Integer texId = (Integer) iterator.next();
                if (!this.keepTextures.contains(texId)) {
                    if (texId != -1) {
                        tex[count++] = texId;
                    }
                }
            }

            if (count > 0) {
                GLES20.glDeleteTextures(count, tex, 0);
            }

            // Both maps are cleared, kept ids included, so every channel must be set again before
            // the next draw.
            this.textures.clear();
            this.keepTextures.clear();
        }
    }

    public void releaseFrameBuffer() {
        FrameBuffer fb = this.frameBuffer;
        if (fb != null) {
            fb.release();
        }
    }

    public Quad getOutputSize() {
        return this.outputSize;
    }

    public void init(Context context, int fragShaderResId) {
        // Uses a fixed vertex shader resource, so callers pick only the fragment shader.
        initLocations(context, 2131820722, fragShaderResId);
    }

    public void initLocations(Context context, int varShaderResId, int fragShaderResId) {
        createProgram(context, varShaderResId, fragShaderResId);

        this.positionLoc = GLES20.glGetAttribLocation(this.program, "aPosition");
        this.texCoordLoc = GLES20.glGetAttribLocation(this.program, "aTexCoord");

        // Input 0 reads the sampler "sTexture" and the others read "u_Texture" plus their index.
        // For inputCount 3 that gives sTexture, u_Texture1 and u_Texture2.
        for (int i = 0; i < this.inputCount; i++) {
            if (i == 0) {
                this.textureLocs[i] = GLES20.glGetUniformLocation(this.program, "sTexture");
            } else {
                this.textureLocs[i] = GLES20.glGetUniformLocation(this.program, "u_Texture" + i);
            }
        }

        this.timeLoc = GLES20.glGetUniformLocation(this.program, "u_Time");
    }

    public void setOutputSize(Quad outputSize, boolean flipTexture) {
        // The Quad's x1,y1 act as the texture size and x2,y2 as the surface size for the viewport,
        // while draw sizes the framebuffer by x2,y2. Each call replaces the framebuffer reference
        // with a new one.
        this.outputSize = outputSize;
        computeViewport(outputSize.x1, outputSize.y1, outputSize.x2, outputSize.y2);

        this.frameBuffer = new FrameBuffer();
    }

    public void createProgram(Context context, int varShaderResId, int fragShaderResId) {
        String varShader = GlShaderUtils.loadRawShader(context, varShaderResId);
        String fragShader = GlShaderUtils.loadRawShader(context, fragShaderResId);
        this.program = GlShaderUtils.createProgram(varShader, fragShader);
    }

    public void addTexture(int index, int texture) {
        addTextureTracked(index, texture, true);
    }

    public void addTextureTracked(int index, int texture, boolean cached) {
        this.textures.put(index, texture);
        if (cached) {
            this.keepTextures.add(texture);
        }
    }

    /**
     * Renders into the framebuffer at outputSize.x2 by y2, cleared to transparent black. Each
     * input i is bound to unit i with its sampler set to i, and the quad is drawn as a 4-vertex
     * strip. The result texture then goes to the listener or to the target filters. Any exception,
     * such as a channel with no texture failing to unbox, ends the pass silently through the catch
     * below.
     */
    public void draw() {
        try {
            this.frameBuffer.bind(this.outputSize.x2, this.outputSize.y2);
            GLES20.glViewport(0, 0, this.outputSize.x2, this.outputSize.y2);

            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glUseProgram(this.program);

            for (int i = 0; i < this.inputCount; i++) {
                GLES20.glActiveTexture((Integer) this.textureUnits.get(i));
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, (Integer) this.textures.get(i));
                GLES20.glUniform1i(this.textureLocs[i], i);
            }

            GLES20.glEnableVertexAttribArray(this.positionLoc);
            GLES20.glVertexAttribPointer(this.positionLoc, 2, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);

            GLES20.glEnableVertexAttribArray(this.texCoordLoc);
            GLES20.glVertexAttribPointer(this.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer);

            beforeDraw();
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            this.frameBuffer.unbind();
            int texture = this.frameBuffer.getTextureId();

            // The listener fires only when no filter takes this output, so only the last filter in
            // a chain reports its texture.
            if (this.targetFilters.isEmpty() && this.finishListener != null) {
                this.finishListener.onFinish(texture);
            }

            // addTexture marks the texture as kept in each target, so releasing a target never
            // deletes a texture that lives in this filter's framebuffer.
            for (Map.Entry entry : (Set<Map.Entry>) this.targetFilters.entrySet()) {
                ((GlFilter) entry.getKey()).addTexture((Integer) entry.getValue(), texture);
            }

            GLES20.glUniform1f(this.timeLoc, this.time);

            GLES20.glDisableVertexAttribArray(this.positionLoc);
            GLES20.glDisableVertexAttribArray(this.texCoordLoc);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glUseProgram(0);
        } catch (Exception ignored) {
        }
    }

    // Fits the texture into the surface's aspect ratio, centered
    public void computeViewport(int textureWidth, int textureHeight, int surfaceWidth, int surfaceHeight) {
        int x0;
        int y0;
        int width;
        int height;

        // Example: a 1000x1000 texture on a 1080x1920 surface gives surfaceRatio 0.5625 and
        // textureRatio 1.0, so the else branch runs: width 562, x0 (1000-562)/2 = 219, and the
        // rect is (219,0,781,1000). A 1000x2000 texture on a 1000x1000 surface takes the first
        // branch instead: height 1000, y0 500, rect (0,500,1000,1500).
        float surfaceRatio = (surfaceWidth * 1.0F) / surfaceHeight;
        float textureRatio = (textureWidth * 1.0F) / textureHeight;

        if (textureRatio < surfaceRatio) {
            width = textureWidth;
            height = (int) ((surfaceHeight * 1.0F / surfaceWidth) * textureWidth);
            y0 = (textureHeight - height) / 2;
            x0 = 0 / 2;
        } else {
            width = (int) (surfaceRatio * textureHeight);
            height = textureHeight;
            x0 = (textureWidth - width) / 2;
            y0 = 0 / 2;
        }

        Rect newViewport = new Rect();
        this.viewport = newViewport;
        newViewport.left = x0;
        this.viewport.top = y0;
        this.viewport.right = x0 + width;
        this.viewport.bottom = y0 + height;
    }

    public void setFinishListener(FinishListener listener) {
        this.finishListener = listener;
    }

    /**
     * A Bitmap is uploaded to a new texture that is not kept, so release deletes it. A filter is
     * linked upstream, and its texture arrives when it draws. An Integer is used as a texture id
     * as given. Every value, of any type, is recorded in inputs.
     */
    public void setInput(int channel, Object bitmapOrFilter) {
        if (bitmapOrFilter instanceof Bitmap) {
            int texture = GlShaderUtils.createTexture((Bitmap) bitmapOrFilter);
            this.textures.put(channel, texture);
        } else if (bitmapOrFilter instanceof GlFilter) {
            GlFilter prevFilter = (GlFilter) bitmapOrFilter;
            prevFilter.addTarget(this, channel);
        } else if (bitmapOrFilter instanceof Integer) {
            this.textures.put(channel, (Integer) bitmapOrFilter);
        }

        this.inputs.put(channel, bitmapOrFilter);
    }

    /**
     * Works like setInput, but with recycle set the texture id goes into keepTextures and release
     * leaves it alive. A Bitmap is uploaded first and then passed on as an Integer. For a filter
     * the flag has no effect.
     */
    public void setInputCached(int channel, Object bitmapOrFilter, boolean recycle) {
        if (bitmapOrFilter instanceof Bitmap) {
            int texture = GlShaderUtils.createTexture((Bitmap) bitmapOrFilter);
            // The uploaded texture id is passed as the input for the channel.
            setInput(channel, texture);
            if (recycle) {
                this.keepTextures.add(texture);
            }
        } else if (bitmapOrFilter instanceof GlFilter) {
            setInput(channel, bitmapOrFilter);
        } else if (bitmapOrFilter instanceof Integer) {
            setInput(channel, bitmapOrFilter);
            if (recycle) {
                this.keepTextures.add((Integer) bitmapOrFilter);
            }
        }
    }

    /**
     * The map is keyed by filter, so adding the same target twice keeps only the last channel.
     */
    public void addTarget(GlFilter targetFilter, int channel) {
        this.targetFilters.put(targetFilter, channel);
    }

    public void setTextureCoords(float[] vertexCoords, float[] textureCoords) {
        // The arrays are stored by reference and then turned into fresh direct buffers. draw uses
        // the new geometry from then on.
        this.vertexCoords = vertexCoords;
        this.textureCoords = textureCoords;
        updateBuffers();
    }

    public GlFilter() {
        this(1);
    }

    public GlFilter(int inputCount) {
        // inputCount sets how many channels initLocations looks up and draw binds. The buffers are
        // built here so draw works without ever calling setTextureCoords.
        this.inputCount = inputCount;

        this.vertexBuffer = ByteBuffer.allocateDirect(this.vertexCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(this.vertexCoords);
        this.vertexBuffer.position(0);

        this.flippedTexCoordBuffer = ByteBuffer.allocateDirect(this.flippedTextureCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(this.flippedTextureCoords);
        this.flippedTexCoordBuffer.position(0);

        this.texCoordBuffer = ByteBuffer.allocateDirect(this.textureCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(this.textureCoords);
        this.texCoordBuffer.position(0);
    }

    /**
     * Receives the output texture id of a filter that has no targets.
     */
    public interface FinishListener {
        void onFinish(int textureId);
    }
}
