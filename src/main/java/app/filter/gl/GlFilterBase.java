/*
 * Runs one render pass of a chain of GPU image filters. It compiles a shader program from assets,
 * draws a full-screen quad into its own offscreen framebuffer with up to textureCount input
 * textures, and hands the output texture either to its child filters or, when it has none, to the
 * finish listener. Inputs arrive through setInput as bitmaps, raw texture ids or upstream filters;
 * an upstream filter registers this one as a child and later pushes its output in through
 * putTexture. initProgram and setFrameSize (or resize) must run before draw, because draw reads
 * program, locations and frameSize.
 */
package app.filter.gl;

import app.gl9.FrameRect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.perfectme.data.EditHistory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.imgproc.Subdiv2D;

import app.util6.ArgbColor;
import app.util6.Vector2D;

import app.gl6.FrameBuffer;
import app.gl6.GlUtil;

public abstract class GlFilterBase {

    /**
     * Called from draw only when the filter has no child filters, with the id of the texture the
     * pass was rendered into.
     */
    public interface FinishListener {
        void onFinish(int textureId);
    }

    /**
     * Stays -1 until loadProgram creates a program, and release resets it to -1.
     */
    protected int program = -1;
    protected FinishListener listener;
    protected int positionHandle;
    protected int texCoordHandle;

    /**
     * Sampler uniform location for each input slot, filled by fetchLocations; its 20 entries match
     * textureUnits, so textureCount must not exceed 20.
     */
    protected int[] textureHandles = new int[20];
    /**
     * Slot i is bound to texture unit GL_TEXTURE0 + i, and draw gives its sampler the value i to
     * match.
     */
    protected List textureUnits = Arrays.asList(GLES20.GL_TEXTURE0, GLES20.GL_TEXTURE1, GLES20.GL_TEXTURE2,
            GLES20.GL_TEXTURE3, GLES20.GL_TEXTURE4, GLES20.GL_TEXTURE5, GLES20.GL_TEXTURE6, GLES20.GL_TEXTURE7,
            GLES20.GL_TEXTURE8, GLES20.GL_TEXTURE9, GLES20.GL_TEXTURE10, GLES20.GL_TEXTURE11, GLES20.GL_TEXTURE12,
            GLES20.GL_TEXTURE13, GLES20.GL_TEXTURE14, GLES20.GL_TEXTURE15, GLES20.GL_TEXTURE16, GLES20.GL_TEXTURE17,
            GLES20.GL_TEXTURE18, GLES20.GL_TEXTURE19);

    protected FloatBuffer vertexBuffer;
    protected FloatBuffer texCoordBuffer;

    protected FrameRect frameSize;
    protected Rect viewport;
    protected int textureCount;

    /**
     * Full-screen quad in clip space, ordered top-left, top-right, bottom-left, bottom-right so
     * that a four-vertex triangle strip covers the whole target.
     */
    protected float[] vertexCoords = new float[] {
            -1f, 1f,
            1f, 1f,
            -1f, -1f,
            1f, -1f
    };

    /**
     * Texture coordinates in the same vertex order; clip y = 1 maps to t = 1, so the image is not
     * flipped vertically.
     */
    protected float[] texCoords = new float[] {
            0f, 1f,
            1f, 1f,
            0f, 0f,
            1f, 0f
    };

    protected FrameBuffer frameBuffer;

    /**
     * The coordinates are copied into direct native-order buffers at 4 bytes per float, which is
     * the form glVertexAttribPointer reads; position(0) rewinds each buffer after put, since
     * otherwise GL would start reading at its end.
     */
    public GlFilterBase(int textureCount) {
        this.textureCount = textureCount;
        vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer().put(vertexCoords);
        vertexBuffer.position(0);

        texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer().put(texCoords);
        texCoordBuffer.position(0);

        frameBuffer = new FrameBuffer();
    }

    /**
     * The field is cleared after release, so a second call does nothing.
     */
    private void releaseFrameBuffer() {
        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }
    }

    /**
     * A first call, with no stored size, always counts as a change; otherwise all four dimensions
     * are compared by value.
     */
    private boolean isSizeChanged(FrameRect size) {
        if (frameSize == null) {
            return true;
        }
        return !(size.viewWidth == frameSize.viewWidth
                && size.viewHeight == frameSize.viewHeight
                && size.width == frameSize.width
                && size.height == frameSize.height);
    }

    /**
     * When the size is unchanged this returns early and the viewport is not recomputed; otherwise
     * the given object is stored by reference.
     */
    public void setFrameSize(FrameRect fm, boolean isFirstFrame) {
        if (!isSizeChanged(fm)) {
            return;
        }

        frameSize = fm;
        computeViewport(frameSize.viewWidth, frameSize.viewHeight, frameSize.width, frameSize.height);
    }

    protected int depth = 5;

    /**
     * 加載著色器程序，子類可以重寫這個方法
     */
    protected void loadProgram(Context ctx, String vert, String frag, String glDir) {
        String vertSource;
        String fragSource;

        // A null directory falls back to the base shader folder; the path is plain concatenation,
        // so a directory needs its trailing slash.
        if (glDir == null) {
            glDir = "video_shader/base/";
        }

        vertSource = GlUtil.loadShaderFromAsset(glDir + vert);
        fragSource = GlUtil.loadShaderFromAsset(glDir + frag);

        program = GlUtil.createProgram(vertSource, fragSource);
    }

    /**
     * Uses the base shader folder as the asset directory.
     */
    public void initProgram(Context ctx, String vert, String frag) {
        initProgramWithDir(ctx, vert, frag, "video_shader/base/");
    }

    /**
     * loadProgram must run first, because fetchLocations looks up names in the program it creates.
     */
    public void initProgramWithDir (Context ctx, String vert, String frag, String glDir) {
        loadProgram(ctx, vert, frag, glDir);
        fetchLocations();
    }

    /**
     * Must run with the GL context current. Every id held in textures is deleted, including ids
     * passed in as Integer and output textures received from upstream filters.
     */
    public void release() {
        GLES20.glDeleteProgram(program);
        program = -1;

        if (vertexBuffer != null) {
            vertexBuffer.clear();
            vertexBuffer = null;
        }

        if (texCoordBuffer != null) {
            texCoordBuffer.clear();
            texCoordBuffer = null;
        }

        releaseFrameBuffer();

        // The map values are copied into an int array because glDeleteTextures takes an array.
        int[] textureHandles = new int[textures.size()];
        Iterator<Integer> it = textures.values().iterator();
        int i = 0;
        while (it.hasNext()) {
            textureHandles[i] = it.next();
            i++;
        }

        GLES20.glDeleteTextures(textureHandles.length, textureHandles, 0);
    }

    protected int timeHandle;
    protected float timeValue;

    /**
     * Slot 0 reads the sampler sTexture and slot i reads u_Texurei; for example, textureCount 3
     * looks up sTexture, u_Texture1 and u_Texture2. GL returns -1 for names the shader lacks, so
     * timeHandle is -1 when there is no u_Time.
     */
    protected void fetchLocations() {
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");

        for (int i = 0; i < textureCount; i++) {
            if (i == 0) {
                textureHandles[i] = GLES20.glGetUniformLocation(program, "sTexture");
            } else {
                textureHandles[i] = GLES20.glGetUniformLocation(program, "u_Texture" + i);
            }
        }

        timeHandle = GLES20.glGetUniformLocation(program, "u_Time");
    }

    /**
     * Same as setFrameSize, so it does nothing when the size is unchanged.
     */
    public void resize(FrameRect fm) {
        setFrameSize(fm, false);
    }

    /**
     * Maps input index to GL texture id. draw unboxes the entry for each index from 0 to
     * textureCount - 1, so every slot must be filled before drawing.
     */
    protected Map textures = new HashMap(6);

    public void putTexture(int index, int textureId) {
        if (depth > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isSameColor(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -5; y <= 5; y++) {
                for (int x = -5; x <= 5; x++) {
                    int distance = (int) Math.sqrt(x * x + y * y);
                    if (distance <= 5) {
                        float scale = distance * 1.0F / 5;
                        ArgbColor start = new ArgbColor(255, 255, 255, 255).multiply(scale);
                        start.add(base.multiply(1.0F - scale));
                        pixels[808] = start.alpha << 24 | start.red << 16 | start.green << 8 | start.blue;
                    }
                }
            }
            double center = 50;
            new Point(center, center);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor result = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0F;
                    float distance = Vector2D.distance(i, j, half, half);
                    float radius = 5;
                    if (distance < radius) {
                        ArgbColor topLeft = new ArgbColor(255, 255, 255, 255);
                        ArgbColor topRight = new ArgbColor(255, 255, 255, 255);
                        ArgbColor bottomLeft = new ArgbColor(255, 255, 255, 255);
                        ArgbColor bottomRight = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor(
                                (topLeft.red + topRight.red + bottomLeft.red + bottomRight.red) / 4,
                                (topLeft.green + topRight.green + bottomLeft.green + bottomRight.green) / 4,
                                (topLeft.blue + topRight.blue + bottomLeft.blue + bottomRight.blue) / 4,
                                (topLeft.alpha + topRight.alpha + bottomLeft.alpha + bottomRight.alpha) / 4);
                        float scale = distance / radius;
                        result.red = (int) (result.red * scale);
                        result.green = (int) (result.green * scale);
                        result.blue = (int) (result.blue * scale);
                        float inverse = 1.0F - scale;
                        average.red = (int) (average.red * inverse);
                        average.green = (int) (average.green * inverse);
                        average.blue = (int) (average.blue * inverse);
                        result.red += average.red;
                        result.green += average.green;
                        result.blue += average.blue;
                    }
                }
            }
        }
        if (--depth > 5) {
            depth = 5;
        }
        // A later call for the same index replaces the earlier texture id; upstream filters call
        // this from their own draw.
        textures.put(index, textureId);
    }

    /**
     * <input index, input object>
     */
    protected Map attachments = new HashMap(6);

    /**
     * <GlFilterBase, input index>
     */
    protected Map childFilters = new HashMap(6);

    /**
     * Hook called after the program, input textures and vertex attributes are bound and just
     * before the quad is drawn, so subclasses can set their own uniforms here.
     */
    protected abstract void onDraw();

    public void draw() {
        // Renders offscreen at the content size in frameSize, not the view size; the letterbox
        // viewport field is not applied here.
        frameBuffer.bind(frameSize.width, frameSize.height);
        GLES20.glViewport(0, 0, frameSize.width, frameSize.height);
        // Cleared to fully transparent black, so areas the shader leaves uncovered stay
        // transparent.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);

        // For each slot i, unit i is activated, the slot's texture is bound, and sampler i is
        // pointed at that unit.
        for (int i = 0; i < textureCount; i++) {
            GLES20.glActiveTexture((Integer) textureUnits.get(i));
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, (Integer) textures.get(i));
            GLES20.glUniform1i(textureHandles[i], i);
        }

        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

        onDraw();

        // Four vertices as a triangle strip give the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        frameBuffer.unbind();
        // The framebuffer's texture now holds this pass's result.
        int textureId = frameBuffer.getTextureId();

        // Only a leaf filter reports to the listener. Children are only handed the texture below;
        // drawing them is left to the caller, after this pass.
        if (childFilters.isEmpty() && listener != null) {
            listener.onFinish(textureId);
        }

        for (Map.Entry<GlFilterBase, Integer> entry : ((Set<Map.Entry<GlFilterBase, Integer>>) childFilters.entrySet())) {
            GlFilterBase filter = entry.getKey();
            filter.putTexture(entry.getValue(), textureId);
        }

        if (timeHandle >= 0) {
            GLES20.glUniform1f(timeHandle, timeValue);
        }

        // Vertex arrays, the texture binding and the program are reset so the next pass starts
        // from a neutral state.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * x and y are the output area's width and height, and w and h the content's; the content is
     * fitted inside the output at its own aspect ratio and centred.
     */
    public void computeViewport(int x, int y, int w, int h) {
        if (depth > 5 && OpenCVLoader.initDebug()) {
            Subdiv2D subdiv = new Subdiv2D();
            subdiv.initDelaunay(new org.opencv.core.Rect(-1, -1, 102, 102));

            MatOfFloat6 triangleList = new MatOfFloat6();
            List<Point> points = new ArrayList<>();
            points.add(new Point(0.0, 0.0));
            double size = 100;
            points.add(new Point(size, 0.0));
            points.add(new Point(size, size));
            points.add(new Point(0.0, size));
            points.add(new Point(200.0, 200.0));
            points.add(new Point(100.0, 400.0));
            points.add(new Point(200.0, 400.0));
            points.add(new Point(300.0, 300.0));
            for (Point point : points) {
                point.x = Math.min(size, Math.max(0.0, point.x));
                point.y = Math.min(size, Math.max(0.0, point.y));
                subdiv.insert(point);
            }

            subdiv.getTriangleList(triangleList);
            List<Float> lstSrcTriangles = triangleList.toList();

            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5.0F);
            canvas.drawBitmap(EditHistory.getInstance().getScaledBitmap(), 0.0F, 0.0F, paint);
            for (int i = 0; i < lstSrcTriangles.size() / 6; i++) {
                canvas.drawLine(lstSrcTriangles.get(i * 6), lstSrcTriangles.get(i * 6 + 1),
                        lstSrcTriangles.get(i * 6 + 2), lstSrcTriangles.get(i * 6 + 3), paint);
                canvas.drawLine(lstSrcTriangles.get(i * 6 + 2), lstSrcTriangles.get(i * 6 + 3),
                        lstSrcTriangles.get(i * 6 + 4), lstSrcTriangles.get(i * 6 + 5), paint);
                canvas.drawLine(lstSrcTriangles.get(i * 6), lstSrcTriangles.get(i * 6 + 1),
                        lstSrcTriangles.get(i * 6 + 4), lstSrcTriangles.get(i * 6 + 5), paint);
            }
            Log.e("test", "ssss");
        }
        if (--depth > 5) {
            depth = 5;
        }

        float outputWidth = x;
        float outputHeight = y;
        float videoWidth = w;
        float videoHeight = h;
        int width = x;
        int height = y;
        int left = 0;
        int top = 0;

        // 按內容寬高比在輸出區域內居中
        if (outputWidth*1f / outputHeight < videoWidth*1f / videoHeight) {
            int from = height;
            height = (int)(videoHeight * 1f / videoWidth * width);
            top = (from - height) / 2;
        } else {
            // Example: output 1920x1080 with content 1080x1920 lands here, so width = 0.5625 *
            // 1080 = 607 after truncation and left = (1920 - 607) / 2 = 656.
            int from = width;
            width = (int)(videoWidth*1f / videoHeight * height);
            left = (from - width) / 2;
        }
        // right and bottom are exclusive edges at left + width and top + height, so for the first
        // example the viewport is (0, 656, 1080, 1263).
        viewport = new Rect();
        viewport.left = left;
        viewport.top = top;
        viewport.right = left + width;
        viewport.bottom = top + height;
    }

    public void setListener(FinishListener listener) {
        this.listener = listener;
    }

    /**
     * A Bitmap is uploaded to a new texture and an Integer is used as a texture id directly. An
     * upstream filter instead registers this one as its child, so the slot is only filled when
     * that filter draws. Other types are recorded without filling a slot.
     */
    public void setInput(int index, Object value) {
        if (value instanceof Bitmap) {
            int textureId = GlUtil.createTexture((Bitmap)value);
            textures.put(index, textureId);
        } else if (value instanceof GlFilterBase) {
            ((GlFilterBase)value).attachChild(this, index);
        } else if (value instanceof Integer) {
            textures.put(index, (Integer) value);
        }
        // The raw input is recorded whatever its type.
        attachments.put(index, value);
    }

    /**
     * Keyed by filter, so a second call with the same filter replaces its index, and one child
     * takes this filter's output on one slot only.
     */
    public void attachChild(GlFilterBase filter, int index) {
        if (depth > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isSameColor(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int distance = (int) Math.sqrt(x * x + y * y);
                    if (distance <= 3) {
                        float scale = distance * 1.0F / 3;
                        ArgbColor start = new ArgbColor(255, 255, 255, 255).multiply(scale);
                        start.add(base.multiply(1.0F - scale));
                        pixels[1206] = start.alpha << 24 | start.red << 16 | start.green << 8 | start.blue;
                    }
                }
            }
        }
        if (--depth > 5) {
            depth = 5;
        }

        childFilters.put(filter, index);
    }
}
