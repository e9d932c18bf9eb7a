/*
 * Runs the second pass of the two-pass blur with its own raw fragment shader and the same "size"
 * and "sigma" uniforms. It stores sigma and re-sends it, and the size, on initialization, resize
 * and draw. Unlike the first pass, draw does nothing when given no textures.
 */
package filter2;

import android.opengl.GLES20;

import java.util.Map;

import app.gl4.Texture;
import app.gl6.GlUtil;
import app.kernel.KernelHolder;
import app.render5.RenderCompat;
import app.render5.ShaderProgram;

import com.welnolix.perfectme.R;

public class BlurPassTwoFilter extends KernelHolder implements ShaderProgram {
    private float sigma;

    private int sizeLocation;
    private int sigmaLocation;

    public BlurPassTwoFilter() {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", GlUtil.readShaderFromRaw(R.raw.my_blur_2));
    }

    @Override
    public void draw(Map texturePlace, int setIndex, int setCount) {
        // A null or empty map skips the whole draw instead of failing on toArray()[0].
        if (texturePlace != null && texturePlace.size() > 0) {
            // The two int arguments are used as output width and height before the first map value
            // is drawn.
            onOutputSizeChanged(setIndex, setCount);
            setFloat(this.sigmaLocation, this.sigma);
            Texture firstValue = (Texture) texturePlace.values().toArray()[0];
            super.onDraw(firstValue.getId(), GlUtil.quadVertexBuffer, GlUtil.quadTextureBuffer);
        }
    }

    @Override
    public boolean isReady() {
        return RenderCompat.isSupported(this);
    }

    @Override
    public void onInit() {
        super.onInit();
        this.sizeLocation = GLES20.glGetUniformLocation(getProgram(), "size");
        this.sigmaLocation = GLES20.glGetUniformLocation(getProgram(), "sigma");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloatArray(this.sizeLocation, new float[]{this.width, this.height});
        setFloat(this.sigmaLocation, this.sigma);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Sent after the super call so the uniform uses whatever width and height it left.
        setFloatArray(this.sizeLocation, new float[]{this.width, this.height});
    }

    @Override
    public void release() {
        super.destroy();
    }

    public void setSigma(float sigma) {
        this.sigma = sigma;
        setFloat(this.sigmaLocation, sigma);
    }
}
