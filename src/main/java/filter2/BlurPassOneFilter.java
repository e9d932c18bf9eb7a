/*
 * Runs one shader pass of a two-pass blur: a pass-through vertex shader paired with a fragment
 * shader read from a raw resource. It feeds two uniforms, "size" (output width and height) and
 * "sigma". Their locations are found in onInit. The stored sigma and size are re-sent in
 * onInitialized, on each output resize and on each draw.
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

public class BlurPassOneFilter extends KernelHolder implements ShaderProgram {
    private float sigma;
    private int sizeLocation;
    private int sigmaLocation;

    public BlurPassOneFilter() {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", GlUtil.readShaderFromRaw(R.raw.my_blur_1));
    }

    @Override
    public void draw(Map texturePlace, int setIndex, int setCount) {
        // The two int arguments are used as output width and height.
        onOutputSizeChanged(setIndex, setCount);
        setFloat(this.sigmaLocation, this.sigma);
        // Only the first texture yielded by the map's values is drawn; an empty map makes
        // toArray()[0] throw ArrayIndexOutOfBoundsException.
        Texture firstValue = (Texture) texturePlace.values().toArray()[0];
        super.onDraw(firstValue.getId(), GlUtil.quadVertexBuffer, GlUtil.quadTextureBuffer);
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
        // Reads this.width and this.height after the super call, so the uniform reflects any
        // change it made.
        setFloatArray(this.sizeLocation, new float[]{this.width, this.height});
    }

    @Override
    public void release() {
        super.destroy();
    }

    /**
     * Stores sigma so onInitialized and draw can re-send it, and uploads it at once as well.
     */
    public void setSigma(float sigma) {
        this.sigma = sigma;
        setFloat(this.sigmaLocation, sigma);
    }

}
