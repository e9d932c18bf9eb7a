/*
 * Collects static OpenGL ES helpers for the GL thread: shared matrices and quad coordinate buffers
 * built once in the static block, shader compilation and program linking, texture creation and
 * upload, and pixel readback into buffers, byte arrays and bitmaps. Each texture reader wraps a
 * temporary framebuffer around the texture, hands off to the matching reader for the current
 * framebuffer, then restores the caller's framebuffer binding and deletes the temporary one. GL
 * calls act on whatever context is current, so callers must have one, except queryMaxTextureSize
 * with hasContext false, which builds its own. The maximum texture size and driver strings are
 * cached in static state once a nonzero size has been read. Many public members near the end
 * forward to, or share the very same arrays and buffers as, the primary members.
 */
package app.gl6;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import com.welnolix.perfectme.util.BitmapUtil;
import com.prilaren.utils.EncryptShaderUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * GL 公用方法
 */
public abstract class GlUtil {

    //GL 驱动信息。
    public static class GlInfo {
        /**
         * Filled from glGetString by queryMaxTextureSize; all three fields stay null until that
         * query has run.
         */
        public String version;
        public String vendor;
        public String renderer;
    }

    //填充数组
    public static final float[] IDENTITY_MATRIX;
    /**
     * A positive angle about the z axis turns counter-clockwise, so (1,0) maps to (0,1);
     * ROTATE_NEG_90_MATRIX turns the other way, mapping (1,0) to (0,-1).
     */
    public static final float[] ROTATE_90_MATRIX;
    public static final float[] ROTATE_NEG_90_MATRIX;
    /**
     * Maps y to 1 - y, turning texture coordinates in the 0..1 range upside down while leaving x
     * alone.
     */
    public static final float[] FLIP_Y_MATRIX;

    /**
     * Four corners, two floats each, in the order bottom-left, bottom-right, top-left, top-right,
     * which draws a full-screen quad as a four-vertex triangle strip.
     */
    private static final float[] VERTEX_FULL;
    /**
     * Same corner order as VERTEX_FULL but with the top edge at y = 0, so it covers only the lower
     * half of clip space.
     */
    private static final float[] VERTEX_HALF;

    /**
     * TEX_FULL pairs corner for corner with VERTEX_FULL; TEX_FLIPPED below swaps v between 0 and 1
     * for the same corners.
     */
    private static final float[] TEX_FULL;
    private static final float[] TEX_FLIPPED;

    public static final float[] TEX_ROTATE_90;
    /**
     * These three are column-major like android.opengl.Matrix arrays: A maps y to 1 - y (the same
     * effect as FLIP_Y_MATRIX), B maps y to -y, and C maps x to -x.
     */
    public static final float[] CUBE_MATRIX_A;
    public static final float[] CUBE_MATRIX_B;
    public static final float[] CUBE_MATRIX_C;

    //顶点与纹理坐标的buffer
    public static final FloatBuffer VERTEX_BUFFER_FULL;
    public static final FloatBuffer VERTEX_BUFFER_HALF;

    /**
     * Each buffer is a single instance shared by all callers and starts at position 0; a relative
     * get() or put() by one caller moves the position for every other caller.
     */
    public static final FloatBuffer TEX_BUFFER_NORMAL;
    public static final FloatBuffer TEX_BUFFER_MIRROR;
    public static final FloatBuffer TEX_BUFFER_FLIP;
    public static final FloatBuffer TEX_BUFFER_FULL;
    public static final FloatBuffer TEX_BUFFER_FLIPPED;

    /**
     * Built from TexCoords.forRotation for each Rotation value with both flip flags false.
     */
    public static final FloatBuffer TEX_BUFFER_0;
    public static final FloatBuffer TEX_BUFFER_90;
    public static final FloatBuffer TEX_BUFFER_180;
    public static final FloatBuffer TEX_BUFFER_270;

    //gl信息
    public static GlInfo glInfo;
    /**
     * Zero means the size has not been read yet, which is what makes queryMaxTextureSize run its
     * query.
     */
    private static int maxTextureSize;
    /**
     * Scratch array reused by every clearColor call so that no array is allocated per clear.
     */
    private static final float[] tmpColor;

    static {
        // Java runs static initialisers in textual order, so this block fills the arrays and
        // buffers before the alias fields declared below it are assigned from them.
        IDENTITY_MATRIX = new float[16];
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
        ROTATE_90_MATRIX = new float[16];
        Matrix.setIdentityM(ROTATE_90_MATRIX, 0);
        Matrix.rotateM(ROTATE_90_MATRIX, 0, 90.0f, 0.0f, 0.0f, 1.0f);
        ROTATE_NEG_90_MATRIX = new float[16];
        Matrix.setIdentityM(ROTATE_NEG_90_MATRIX, 0);
        Matrix.rotateM(ROTATE_NEG_90_MATRIX, 0, -90.0f, 0.0f, 0.0f, 1.0f);
        FLIP_Y_MATRIX = new float[16];
        Matrix.setIdentityM(FLIP_Y_MATRIX, 0);
        // android.opengl.Matrix multiplies each new transform on the right, so a vector is scaled
        // first and translated second: y = 0.25 becomes -0.25 and then 0.75.
        Matrix.translateM(FLIP_Y_MATRIX, 0, 0.0f, 1.0f, 0.0f);
        Matrix.scaleM(FLIP_Y_MATRIX, 0, 1.0f, -1.0f, 1.0f);
        VERTEX_FULL = new float[]{-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
        VERTEX_HALF = new float[]{-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 0.0f, 1.0f, 0.0f};
        TEX_FULL = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
        TEX_FLIPPED = new float[]{0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};
        TEX_ROTATE_90 = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f};
        CUBE_MATRIX_A = new float[]{1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};
        CUBE_MATRIX_B = new float[]{1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        CUBE_MATRIX_C = new float[]{-1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        // createFloatBuffer copies the array contents into new native memory here, so later writes
        // to a source array do not reach its buffer.
        VERTEX_BUFFER_FULL = createFloatBuffer(VERTEX_FULL);
        VERTEX_BUFFER_HALF = createFloatBuffer(VERTEX_HALF);
        TEX_BUFFER_NORMAL = createFloatBuffer(TexCoords.TEXTURE_NORMAL);
        TEX_BUFFER_MIRROR = createFloatBuffer(TexCoords.TEXTURE_MIRROR);
        TEX_BUFFER_FLIP = createFloatBuffer(TexCoords.TEXTURE_FLIP);
        TEX_BUFFER_FULL = createFloatBuffer(TEX_FULL);
        TEX_BUFFER_FLIPPED = createFloatBuffer(TEX_FLIPPED);
        TEX_BUFFER_0 = createFloatBuffer(TexCoords.forRotation(Rotation.NORMAL, false, false));
        TEX_BUFFER_90 = createFloatBuffer(TexCoords.forRotation(Rotation.ROTATION_90, false, false));
        TEX_BUFFER_180 = createFloatBuffer(TexCoords.forRotation(Rotation.ROTATION_180, false, false));
        TEX_BUFFER_270 = createFloatBuffer(TexCoords.forRotation(Rotation.ROTATION_270, false, false));
        GlUtil.glInfo = new GlInfo();
        GlUtil.maxTextureSize = 0;
        tmpColor = new float[4];
    }

    // The same constants under the other names the callers use.
    public static final int NO_TEXTURE = -1;
    /**
     * These names hold the same references as the fields above, not copies, so writing into
     * TEXTURE_MATRIX or vertexMatrix also changes IDENTITY_MATRIX and every other alias of it.
     */
    public static final float[] identityMatrix = IDENTITY_MATRIX;
    public static final float[] flipYMatrix = FLIP_Y_MATRIX;
    public static final float[] TEXTURE_MATRIX = IDENTITY_MATRIX;
    public static final float[] VERTEX_MATRIX = IDENTITY_MATRIX;
    public static final float[] MVP_MATRIX = IDENTITY_MATRIX;
    public static final float[] textureMatrix = IDENTITY_MATRIX;
    public static final float[] vertexMatrix = IDENTITY_MATRIX;
    public static final float[] quadVertices = VERTEX_FULL;
    public static final float[] quadTextureCoords = TEX_FULL;
    public static final FloatBuffer quadVertexBuffer = VERTEX_BUFFER_FULL;
    public static final FloatBuffer quadTextureBuffer = TEX_BUFFER_FULL;
    public static final FloatBuffer cubeBuffer = VERTEX_BUFFER_FULL;

    public static void fetchCurrentProgram(final int[] array) {
        // The array must hold at least one int, and 0 is written when no program is in use.
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, array, 0);
    }

    /**
     * Returns a byte buffer containing the pixels of a texture
     */
    //从opengl texture 中获取buffer。
    public static ByteBuffer readTextureBuffer(final int texture, final int x, final int y, final int width, final int height) {
        // The texture is attached as GL_TEXTURE_2D level 0, so it must be an ordinary 2D texture;
        // x and y are measured from its bottom-left corner in GL's convention.
        final int fboId[] = new int[1];
        GLES20.glGenFramebuffers(1, fboId, 0);
        final int[] array = {0};
        // The caller's framebuffer is saved here so it can be
        // rebound after the temporary one is deleted, leaving the caller's render target
        // unchanged.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, array, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        final ByteBuffer pixelsBuffer = readPixelsBuffer(x, y, width, height);
        // Detaching the texture before the framebuffer is deleted leaves no attachment behind when
        // the temporary framebuffer goes away.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, array[0]);
        GLES20.glDeleteFramebuffers(1, fboId, 0);
        return pixelsBuffer;
    }

    //根据偏移量读取。
    public static ByteBuffer readPixelsBuffer(final int x, final int y, final int width, final int height) {
        // RGBA with unsigned bytes gives 4 bytes per pixel, so a 100x50 region needs 20000 bytes.
        // The default pack alignment of 4 always fits this row size. A heap buffer, so that callers can read it
        // through array() (a direct buffer has a backing array on Android only; GL reads into either).
        final ByteBuffer buffer = ByteBuffer.allocate(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        return buffer;
    }

    //获取某点的像素，argb格式。
    public static int readPixelColor(final int x, final int y) {
        // GL hands back the pixel as four bytes in R, G, B, A order; they are reordered below into
        // an Android ARGB int.
        final ByteBuffer buffer = ByteBuffer.allocateDirect(4);
        buffer.order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(x, y, 1, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        final byte[] b = new byte[4];
        buffer.get(b);
        // Each byte is masked after shifting to undo sign extension; bytes R=255, G=128, B=0,
        // A=255 give 0xFFFF8000.
        return ((b[3] << 24 & 0xFF000000) | (b[2] & 0xFF | (b[1] << 8 & 0xFF00) | (b[0] << 16 & 0xFF0000)));
    }

    /**
     * Returns a bitmap containing the pixels of a texture
     */
    //获取opengl中的bitmap。
    public static Bitmap readTextureBitmap(final int texture, final int x, final int y, final int width, final int height) {
        // Same temporary-framebuffer steps as readTextureBuffer, but the region is returned as an
        // ARGB_8888 bitmap through readPixelsBitmap.
        final int fboId[] = new int[1];
        GLES20.glGenFramebuffers(1, fboId, 0);
        final int[] array = {0};
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, array, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        final Bitmap pixelsBitmap = readPixelsBitmap(x, y, width, height);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, array[0]);
        GLES20.glDeleteFramebuffers(1, fboId, 0);
        return pixelsBitmap;
    }

    /**
     * glReadPixels returns rows bottom-up while a Bitmap stores rows top-down, so the raw result
     * is upside down; flip true turns it right way up, and the unflipped bitmap is then recycled.
     */
    public static Bitmap readTextureBitmapFlipped(final int texture, final int x, final int y, final int width, final int height, final boolean flip) {
        final int fboId[] = new int[1];
        GLES20.glGenFramebuffers(1, fboId, 0);
        final int[] array = {0};
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, array, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        Bitmap bitmap = readPixelsBitmap(x, y, width, height);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, array[0]);
        GLES20.glDeleteFramebuffers(1, fboId, 0);
        if (flip) {
            bitmap = flipBitmapVertically(bitmap);
        }
        return bitmap;
    }

    /**
     * Reads only the red channel and returns it as an ALPHA_8 bitmap, so the red value of each
     * pixel becomes that pixel's alpha; flip works as in readTextureBitmapFlipped.
     */
    public static Bitmap readTextureAlpha8Bitmap(final int texture, final int x, final int y, final int width, final int height, final boolean flip) {
        final int fboId[] = new int[1];
        GLES20.glGenFramebuffers(1, fboId, 0);
        final int[] array = {0};
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, array, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        // One byte per pixel, so rows are only width bytes long. The pack alignment is set to 1 below
        // so rows that are not a multiple of 4 wide are not padded past the buffer.
        final ByteBuffer buffer = ByteBuffer.allocateDirect(width * height);
        buffer.order(ByteOrder.nativeOrder());
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1);
        // 单通道（红色）读取
        GLES20.glReadPixels(x, y, width, height, GLES30.GL_RED, GLES20.GL_UNSIGNED_BYTE, buffer);
        // Puts the pack alignment back to 4, the GL default, which the RGBA readers in this class
        // assume.
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 4);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, array[0]);
        GLES20.glDeleteFramebuffers(1, fboId, 0);
        // ALPHA_8 holds one byte per pixel, matching the width * height bytes read above, so
        // copyPixelsFromBuffer consumes the whole buffer.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        bitmap.copyPixelsFromBuffer(buffer);
        if (flip) {
            bitmap = flipBitmapVertically(bitmap);
        }
        return bitmap;
    }

    public static Bitmap readPixelsBitmap(final int x, final int y, final int width, final int height) {
        // RGBA unsigned bytes match the byte layout of an ARGB_8888 bitmap, so the buffer is
        // copied straight in; rows come out bottom-up, so the bitmap is vertically flipped
        // relative to the GL image.
        final ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);

        return bitmap;
    }

    /**
     * The source bitmap is recycled once the flipped copy exists, so callers must keep only the
     * returned bitmap.
     */
    private static Bitmap flipBitmapVertically(final Bitmap bitmap) {
        final android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setScale(1.0f, -1.0f);
        final Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return flipped;
    }

    //检查gl error。
    public static void checkGlError(final String op) {
        // glGetError returns and clears one error flag per call, so only the first pending error
        // is logged here and any others stay set for later calls.
        final int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("GlUtil", op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    //清空画面，颜色设为0.9453125，1
    public static void clearScreen() {
        GLES20.glClearColor(0.9453125f, 0.9453125f, 0.9453125f, 1.0f);
        //用上述颜色清空当前的颜色缓冲区
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public static void clearColor(final int color) {
        // Goes through the shared tmpColor array, so an ARGB int such as 0xFF000000 clears to
        // opaque black.
        colorToFloats(tmpColor, color);
        GLES20.glClearColor(tmpColor[0], tmpColor[1], tmpColor[2], tmpColor[3]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public static void colorToFloats(final float[] array, final int color) {
        // Splits an ARGB int into R, G, B, A floats in the 0..1 range; 0x80FF0000 gives 1, 0, 0
        // and 128/255, about 0.502.
        array[0] = (color >> 16 & 0xFF) / 255.0f;
        array[1] = (color >> 8 & 0xFF) / 255.0f;
        array[2] = (color & 0xFF) / 255.0f;
        array[3] = (color >> 24 & 0xFF) / 255.0f;
    }

    public static FloatBuffer createFloatBuffer(final float[] array) {
        // Four bytes per float in native byte order, with the position reset to 0 so GL reads from
        // the first element; calling position through Buffer avoids depending on the covariant
        // FloatBuffer override.
        return (FloatBuffer) ((Buffer) ByteBuffer.allocateDirect(array.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(array)).position(0);
    }

    /**
     * Same pattern as createFloatBuffer with one byte per element and no view buffer.
     */
    public static ByteBuffer createByteBuffer(byte[] bytes) {
        return (ByteBuffer) ((Buffer) ByteBuffer.allocateDirect(bytes.length)
                .order(ByteOrder.nativeOrder())
                .put(bytes))
                .position(0);
    }

    //创建矩阵。
    public static float[] createIdentityMatrix() {
        final float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        return matrix;
    }

    /**
     * Four bytes per int; createShortBuffer below uses two bytes per short in the same way.
     */
    public static IntBuffer createIntBuffer(final int[] array) {
        return (IntBuffer) ((Buffer) ByteBuffer.allocateDirect(array.length * 4).order(ByteOrder.nativeOrder()).asIntBuffer().put(array)).position(0);
    }

    //创建program根据vertex shader、fragment shader string
    public static int createProgram(final String vertexSource, final String fragmentSource) {
        // Any failure returns -1 rather than 0, so callers check for -1.
        final int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return -1;
        }
        final int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            return -1;
        }
        final int program = GLES20.glCreateProgram();
        checkGlError("glCreateProgram");
        if (program == 0) {
            Log.e("GlUtil", "Could not create program");
        }
        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");
        GLES20.glAttachShader(program, fragmentShader);
        checkGlError("glAttachShader");
        // Linking happens only once both shaders have compiled, because either compile failure has
        // already returned -1.
        GLES20.glLinkProgram(program);
        final int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // A failed link logs the driver's info log and deletes the program, so the caller gets -1
        // and no program name.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e("GlUtil", "Could not link program: ");
            Log.e("GlUtil", GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return -1;
        }
        return program;
    }

    public static ShortBuffer createShortBuffer(final short[] array) {
        return (ShortBuffer) ((Buffer) ByteBuffer.allocateDirect(array.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer().put(array)).position(0);
    }

    //删除texture
    public static void deleteTexture(final int texture) {
        // GL ignores a name of 0 and names that are not textures, so passing NO_TEXTURE's value or
        // an already deleted id does nothing.
        GLES20.glDeleteTextures(1, new int[]{texture}, 0);
    }

    public static int createTexture(final boolean external) {
        // The texture uses linear min and mag filtering and clamp-to-edge wrapping. External
        // textures do not allow repeat wrapping.
        final int target = external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        final int id[] = new int[1];
        GLES20.glGenTextures(1, id, 0);
        GLES20.glBindTexture(target, id[0]);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Reads and discards any pending error flag, so a later checkGlError does not report an
        // error raised by this setup.
        GLES20.glGetError();
        // The new texture is left bound to its target on the active texture unit.
        return id[0];
    }

    /**
     * Returns an external OES texture, the kind needed for SurfaceTexture camera or video frames.
     */
    public static int createOesTexture() {
        return createTexture(true);
    }

    /**
     * Reads from the framebuffer currently bound, starting at its origin; flip true corrects the
     * bottom-up row order and recycles the unflipped bitmap.
     */
    public static Bitmap readScreenBitmap(final int width, final int height, final boolean flip) {
        final ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        ((Buffer) buffer).clear();
        if (flip) {
            return flipBitmapVertically(bitmap);
        }
        return bitmap;
    }

    public static byte[] readPixelBytes(final int x, final int y, final int width, final int height) {
        // Four bytes per pixel in R, G, B, A order; glReadPixels leaves the buffer position at 0,
        // so the get() copies every byte into the array.
        final byte[] array = new byte[width * height * 4];
        final ByteBuffer buffer = ByteBuffer.allocate(array.length);
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.get(array);
        return array;
    }

    /**
     * Same temporary-framebuffer steps as readTextureBuffer, returning the region as a plain RGBA
     * byte array.
     */
    public static byte[] readTexturePixelBytes(final int texture, final int x, final int y, final int width, final int height) {
        final int fboId[] = new int[1];
        GLES20.glGenFramebuffers(1, fboId, 0);
        final int[] array = {0};
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, array, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        final byte[] pixelBytes = readPixelBytes(x, y, width, height);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, array[0]);
        GLES20.glDeleteFramebuffers(1, fboId, 0);
        return pixelBytes;
    }

    public static Rect aspectFitRect(final int width, final int height, final float aspect) {
        // With zero tolerance only an exact ratio match returns the full rect; any other ratio is
        // cropped.
        return aspectFitRectWithTolerance(width, height, aspect, 0.0f);
    }

    public static Rect aspectFitRectWithTolerance(final int width, final int height, final float aspect, final float tolerance) {
        // This is the width-to-height ratio. When the source is taller than the target ratio aspect,
        // the full width is kept and the rect is centred vertically; when it is wider, the full
        // height is kept and the rect is centred horizontally. For example 1000x1000 with aspect = 2
        // gives height 500 and top 250, so the rect is (0,250,1000,750).
        final float sourceAspect = 1.0f * width / height;
        // The tolerance lets a near match keep the full frame: 1920x1080 has ratio about 1.7778,
        // so with aspect 1.78 and tolerance 0.01 the whole rect is returned.
        if (Math.abs(sourceAspect - aspect) <= tolerance) {
            return new Rect(0, 0, width, height);
        }
        if (sourceAspect < aspect) {
            // The sizes are truncated to int: 1000x1000 with aspect 3 gives height 333 and top
            // 333, so the rect is (0,333,1000,666).
            final int fitHeight = (int) (width / aspect);
            final int top = (int) ((height - fitHeight) / 2.0f);
            return new Rect(0, top, width, top + fitHeight);
        } else if (sourceAspect > aspect) {
            final int fitWidth = (int) (height * aspect);
            final int left = (int) ((width - fitWidth) / 2.0f);
            return new Rect(left, 0, left + fitWidth, height);
        } else {
            return new Rect(0, 0, width, height);
        }
    }

    /**
     * Returns the shared glInfo object, whose strings are filled only by the first query that
     * reads a nonzero size.
     */
    public static GlInfo queryGlInfo(final boolean hasContext) {
        queryMaxTextureSize(hasContext);
        return GlUtil.glInfo;
    }

    public static synchronized int queryMaxTextureSize(final boolean hasContext) {
        // Synchronized, so only one thread runs the query at a time; once a nonzero size has been
        // stored, later calls return it without touching GL.
        if (GlUtil.maxTextureSize == 0) {
            EglCore eglCore = null;
            EGLSurface eglSurface = null;
            // 没有现成的GL环境时，临时创建一个离屏环境来查询
            if (!hasContext) {
                // With hasContext false there is no current context, so a 2x2 offscreen one is made current
                // just for these queries and torn down afterwards.
                eglCore = new EglCore();
                eglSurface = eglCore.createOffscreenSurface(2, 2);
                eglCore.makeCurrent(eglSurface);
            }
            final int[] array = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, array, 0);
            GlUtil.maxTextureSize = array[0];
            GlUtil.glInfo.renderer = GLES20.glGetString(GLES20.GL_RENDERER);
            GlUtil.glInfo.vendor = GLES20.glGetString(GLES20.GL_VENDOR);
            GlUtil.glInfo.version = GLES20.glGetString(GLES20.GL_VERSION);
            // The temporary context is released before its surface and core are destroyed, leaving
            // no context current on this thread.
            if (!hasContext) {
                eglCore.makeNothingCurrent();
                eglCore.releaseSurface(eglSurface);
                eglCore.release();
            }
        }
        return GlUtil.maxTextureSize;
    }

    //获取texture的最大值。
    public static int getMaxTextureSize() {
        // Unlike queryMaxTextureSize this is not cached and needs a current context on every call.
        final int[] array = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, array, 0);
        return array[0];
    }

    //读取shader
    public static String readShaderFromRaw(final int resId) {
        return EncryptShaderUtil.instance.getShaderStringFromRaw(resId);
    }

    //编译shader。
    public static int compileShader(final int shaderType, final String source) {
        // A failed compile logs the shader type and the driver's info log, deletes the shader and
        // returns 0.
        final int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        final int[] compileStatus = new int[1];
        // A failed shader is deleted and 0 is returned, which
        // createProgram checks for.
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] == GLES20.GL_FALSE) {
            Log.e("GlUtil", "Could not compile shader " + shaderType + ":");
            Log.e("GlUtil", " " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Uploads the bitmap as a GL_TEXTURE_2D with linear filtering and clamp-to-edge wrapping,
     * leaving the texture bound; a name of 0 or any exception thrown here results in 0.
     */
    public static int loadTexture(final Bitmap bitmap) {
        try {
            final int[] id = new int[1];
            GLES20.glGenTextures(1, id, 0);
            final int texture = id[0];
            if (texture != 0) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            }
            // Zero means glGenTextures gave no name, so the pending GL error is logged.
            if (id[0] == 0) {
                checkGlError("Error loading texture");
            }
            return id[0];
        } catch (Exception ex) {
        }
        return 0;
    }

    /**
     * Returns the texture now holding the bitmap; a null bitmap returns the given texture
     * unchanged without recycling anything.
     */
    public static int updateTexture(final Bitmap bitmap, final int texture, final boolean recycle) {
        if (bitmap == null) {
            return texture;
        }
        int[] id = null;

        // -1 matches NO_TEXTURE, so a new texture is generated and allocated at the bitmap's size;
        // any other value is treated as an existing texture name.
        if (texture == -1) {
            id = new int[1];
            GLES20.glGenTextures(1, id, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // texSubImage2D writes at offset 0,0 into the existing storage without resizing it, so
            // the bitmap must fit within the texture's current size or GL rejects the upload.
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            id = new int[]{texture};
        }
        // When recycle is true, the bitmap is recycled after the upload and the caller must not reuse
        // it.
        if (recycle) {
            BitmapUtil.recycleIfValid(bitmap);
        }
        return id[0];
    }

    /**
     * Returns 0 when no program is in use.
     */
    public static int getCurrentProgram() {
        final int[] array = {0};
        fetchCurrentProgram(array);
        return array[0];
    }

    // The same calls under the other names the callers use.

    public static String loadShaderFromAsset(String asset) {
        // loadShaderFromAsset and readAssetText make the same call on the shared EncryptShaderUtil
        // instance.
        return EncryptShaderUtil.instance.getShaderStringFromAsset(asset);
    }

    public static String readAssetText(String asset) {
        return EncryptShaderUtil.instance.getShaderStringFromAsset(asset);
    }

    /**
     * loadBitmapTexture, createTexture(Bitmap), uploadBitmap and bitmapToTexture all forward to
     * loadTexture and share its 0-on-failure result.
     */
    public static int loadBitmapTexture(Bitmap bitmap) {
        return loadTexture(bitmap);
    }

    public static int createTexture(Bitmap bitmap) {
        return loadTexture(bitmap);
    }

    public static int uploadBitmap(Bitmap bitmap) {
        return loadTexture(bitmap);
    }

    public static int bitmapToTexture(Bitmap bitmap) {
        return loadTexture(bitmap);
    }

    /** An external (OES) texture with linear filtering, for camera or video frames. */
    public static int createLinearTexture() {
        // Makes the same call as createOesTexture.
        return createTexture(true);
    }

    public static Rect computeCropRect(int width, int height, float aspect, float tolerance) {
        return aspectFitRectWithTolerance(width, height, aspect, tolerance);
    }

    /**
     * Only switches GL_BLEND on or off; the blend function stays whatever was set before.
     */
    public static void setBlendEnabled(boolean enabled) {
        if (enabled) {
            GLES20.glEnable(GLES20.GL_BLEND);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    public static ByteBuffer readPixelBuffer(int x, int y, int width, int height) {
        return readPixelsBuffer(x, y, width, height);
    }

    public static int readPixel(int x, int y) {
        return readPixelColor(x, y);
    }

    public static Bitmap readFramebuffer(int x, int y, int width, int height) {
        return readPixelsBitmap(x, y, width, height);
    }

    public static Bitmap readBitmapFromPixels(int x, int y, int width, int height) {
        return readPixelsBitmap(x, y, width, height);
    }

    /**
     * readTexture, cropBitmap and readBitmap with a texture argument all read a region of the
     * texture through a temporary framebuffer; none of them takes a Bitmap to crop.
     */
    public static Bitmap readTexture(int texture, int x, int y, int width, int height) {
        return readTextureBitmap(texture, x, y, width, height);
    }

    public static Bitmap cropBitmap(int texture, int x, int y, int width, int height) {
        return readTextureBitmap(texture, x, y, width, height);
    }

    public static Bitmap readBitmap(int texture, int x, int y, int width, int height) {
        return readTextureBitmap(texture, x, y, width, height);
    }

    /**
     * This overload reads the currently bound framebuffer from its origin instead of a texture.
     */
    public static Bitmap readBitmap(int width, int height, boolean flip) {
        return readScreenBitmap(width, height, flip);
    }

    public static Bitmap captureBitmap(int width, int height, boolean flip) {
        return readScreenBitmap(width, height, flip);
    }

    /**
     * Always flips, so the bitmap comes back with its rows top-down.
     */
    public static Bitmap readFlippedBitmap(int width, int height) {
        return readScreenBitmap(width, height, true);
    }
}
