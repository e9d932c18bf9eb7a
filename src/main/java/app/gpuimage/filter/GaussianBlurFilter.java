/*
 * Blurs a texture in four steps. It draws the texture into a framebuffer shrunk by blurSize, runs
 * a horizontal and then a vertical blur pass at full size, and copies the result into a
 * framebuffer of output size, whose texture it returns. The two passes are inner ImageFilters
 * built from raw fragment shaders and share the outer size array. onOutputSizeChanged and
 * setProgress must therefore both run before drawFrame. setProgress maps 0 to 100 onto a blur size
 * from 1 to maxBlurSize, and that value sets both the downscale factor and the passes' stride
 * uniform.
 */
package app.gpuimage.filter;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

import app.gl6.FrameBuffer;
import app.gl6.GlUtil;

public class GaussianBlurFilter extends ImageFilter {

    private BlurPassFilter horizontalPass;
    private BlurPassFilter verticalPass;

    private FrameBuffer downFrameBuffer;
    private FrameBuffer hFrameBuffer;
    private FrameBuffer vFrameBuffer;

    private final float baseSize = 1f;
    private float maxBlurSize = 10f;
    private float blurSize;

    private float[] size = new float[2];

    public GaussianBlurFilter() {
        horizontalPass = new BlurPassFilter(GlUtil.readShaderFromRaw(2131820590));
        verticalPass = new BlurPassFilter(GlUtil.readShaderFromRaw(2131820591));

        hFrameBuffer = new FrameBuffer();
        vFrameBuffer = new FrameBuffer();
        downFrameBuffer = new FrameBuffer();

        // The String constructor leaves disabled true, which makes ImageFilter.drawFrame return -1
        // without drawing, so all three filters are enabled here.
        horizontalPass.disabled = false;
        verticalPass.disabled = false;
        disabled = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hFrameBuffer != null) hFrameBuffer.release();
        if (vFrameBuffer != null) vFrameBuffer.release();
        if (downFrameBuffer != null) downFrameBuffer.release();

        if (horizontalPass != null) horizontalPass.destroy();
        if (verticalPass != null) verticalPass.destroy();
    }

    @Override
    public int drawFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // With blurSize 10 from progress 100, a 1000x500 output is first drawn into a 100x50
        // target. setProgress must already have run so blurSize is non-zero.
        int downW = (int) (size[0] / blurSize);
        int downH = (int) (size[1] / blurSize);
        downFrameBuffer.bind(downW, downH);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, downW, downH);
        super.drawFrame(textureId, vertexBuffer, textureBuffer);
        downFrameBuffer.unbind();
        int downTextureId = downFrameBuffer.getTextureId();

        int width = (int) (size[0]);
        int height = (int) (size[1]);
        Log.w("GaussianBlurFilter","width: "+width+" height: "+height);
        // The passes render at full size and stretch the downscaled texture back up as they sample
        // it.
        hFrameBuffer.bind(width, height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0,0, width, height);
        horizontalPass.drawFrame(downTextureId, vertexBuffer, textureBuffer);
        hFrameBuffer.unbind();
        int horizontalTex = hFrameBuffer.getTextureId();

        vFrameBuffer.bind(width, height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, width, height);
        verticalPass.drawFrame(horizontalTex, vertexBuffer, textureBuffer);
        vFrameBuffer.unbind();
        int verticalTex = vFrameBuffer.getTextureId();

        // downFrameBuffer is bound again at output size for the final copy. Its downscaled
        // contents are only needed until the horizontal pass has read them.
        downFrameBuffer.bind(getOutputWidth(),getOutputHeight());
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0,0, getOutputWidth(),getOutputHeight());
        super.drawFrame(verticalTex, vertexBuffer, textureBuffer);
        downFrameBuffer.unbind();

        return downFrameBuffer.getTextureId();
    }

    @Override
    public void onInit() {
        super.onInit();
        horizontalPass.init();
        verticalPass.init();
    }


    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        size[0] = width;
        size[1] = height;

        horizontalPass.onOutputSizeChanged(width, height);
        verticalPass.onOutputSizeChanged(width, height);
    }

    @Override
    public void setProgress(int newProgress) {
        super.setProgress(newProgress);
        // mapRange(p, 1, 10) = p*9/100 + 1, so progress 0 gives 1, 50 gives 5.5 and 100 gives 10.
        blurSize = mapRange(newProgress, 1f, maxBlurSize);
        horizontalPass.setBlurSize(blurSize);
        verticalPass.setBlurSize(blurSize);
    }

    class BlurPassFilter extends ImageFilter {
        private int strideLocation;
        private int resolutionLocation;

        public BlurPassFilter(String fs) {
            super(VERTEX_SHADER, fs);
        }

        @Override
        public void onInit() {
            super.onInit();
            strideLocation = GLES20.glGetUniformLocation(program, "stride");
            resolutionLocation = GLES20.glGetUniformLocation(program, "iResolution");
        }

        public void setBlurSize(float blurSize) {
            // Runs at the pass's next draw. There the queued setFloat and setFloatVec2 calls
            // enqueue further tasks, and the same drain loop runs those too. size is passed by
            // reference, so the latest onOutputSizeChanged values are uploaded.
            runOnDraw(() -> {
                setFloat(strideLocation, blurSize);
                setFloatVec2(resolutionLocation, size);
            });
        }

    }

}
